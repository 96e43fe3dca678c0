/* Stand-in for the ArcGIS runtime (a renderer that cannot be had here): a line's colour and width. */
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
    private final int color;
    private final float width;

    public SimpleLineSymbol(int color, float width) {
        this.color = color;
        this.width = width;
    }

    /**
     * The style is dropped, unlike in ArcGIS.
     */
    public SimpleLineSymbol(int color, float width, STYLE style) {
        this(color, width);
    }

    public enum STYLE { SOLID, DASH, DOT, NULL }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
