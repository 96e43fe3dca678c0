/* Stand-in for the ArcGIS runtime (a renderer that cannot be had here): a text symbol's decoration. */
package com.esri.core.symbol;

public enum FontDecoration { NONE, UNDERLINE, LINE_THROUGH }
