/* Stand-in for the ArcGIS runtime (a renderer that cannot be had here): a text label. */
package com.esri.core.symbol;

public class TextSymbol implements Symbol {
    private final int size;
    private final String text;
    private final int color;

    public TextSymbol(int size, String text, int color) {
        this.size = size;
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }
}
