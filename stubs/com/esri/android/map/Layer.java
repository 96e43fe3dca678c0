/* Stand-in for the ArcGIS runtime (a renderer that cannot be had here): a layer of a MapView. */
package com.esri.android.map;

public abstract class Layer {
}
