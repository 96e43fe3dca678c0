/* Stand-in for the ArcGIS runtime (a renderer that cannot be had here): how a graphic is drawn. */
package com.esri.core.symbol;

public interface Symbol {
}
