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

    /** The label in the named font; the stand-in keeps only its text and colour. */
    public TextSymbol(String font, String text, int color) {
        this(0, text, color);
    }

    /**
     * The size, alignment and decoration setters keep nothing, unlike in ArcGIS.
     */
    public void setSize(float size) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(VerticalAlignment alignment) {
    }

    public void setFontDecoration(FontDecoration decoration) {
    }

    public enum HorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum VerticalAlignment { TOP, MIDDLE, BOTTOM }

    public String getText() {
        return text;
    }
}
