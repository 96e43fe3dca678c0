/*
 * Computes pixel sizes, positions and paint metrics for the watermark from the current preview
 * size, by scaling values tuned for a 640x480 frame. The composed image stacks a top band, the
 * preview and a bottom band, each band one sixth of the preview height. The top-line Y values fall
 * inside the top band. Line3Y and Line4Y add the preview and top-band heights so they land in the
 * bottom band. setPreviewSize should run before any drawing, otherwise the 640x480 base is used.
 */
package com.garnofen.bxltcamera.layout;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.google.android.cameraview.Size;

public class WatermarkLayout {

    private static final Size baseSize = new Size(640, 480);
    /**
     * 80 of 480 base pixels, so each band is one sixth of the preview height; a 960-pixel-high
     * preview gives 160-pixel bands.
     */
    private final static double topScale = 80.0 / baseSize.getHeight();
    private final static double bottomScale = 80.0 / baseSize.getHeight();
    /**
     * Offset in pixels: getBottomY subtracts it unscaled, while getLine3Y multiplies it by the
     * scale.
     */
    private float baseTextSize = 36;
    /**
     * Logo box in 640x480 base coordinates; getCornerRect scales every edge by the height ratio
     * only.
     */
    private final Rect cornerRect = new Rect(510, 19, 607, 61);
    private final int shadowColor = Color.parseColor("#000000");
    private Size previewSize = baseSize;

    /**
     * Shared by all layouts; when non-null the composer applies it to each text paint, otherwise
     * paints keep their default typeface.
     */
    public static Typeface typeface;

    public WatermarkLayout() {
        
    }

    public void setPreviewSize(int width, int height) {
        previewSize = new Size(width, height);
    }

    public Size getTopSize() {
        return new Size(previewSize.getWidth(), (int)(previewSize.getHeight() * topScale));
    }

    public Size getBottomSize() {
        return new Size(previewSize.getWidth(), (int) (previewSize.getHeight() * bottomScale));
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getTitleTextSize() {
        return (int) (getScale() * 24);
    }

    public float getTitleX() {
        return (float) (getScale() * 20);
    }

    public float getTitleY() {
        // Offset by the top band height so the title baseline sits inside the preview area; at
        // scale 2 this is 72 + 160 = 232.
        return (float) (getScale() * 36) + getTopSize().getHeight();
    }

    public float getTimeX() {
        return (float) (getScale() * 20);
    }

    public float getBottomY() {
        // Baseline 36 pixels above the preview's bottom edge in the composed image; for a 480-high
        // preview that is 480 + 80 - 36 = 524.
        return previewSize.getHeight() + getTopSize().getHeight() - baseTextSize;
    }

    private double getScale() {
        // Ratio of preview height to 480, so width never affects scaling; a 1280x960 preview gives
        // 2.0.
        return previewSize.getHeight() * 1.0 / baseSize.getHeight();
    }

    public float getLeftX() {
        return (float) (getScale() * 20);
    }

    public float getLineHeight() {
        return (float) (getScale() * 36);
    }

    public float getLineX() {
        return (float) (getScale() * 20);
    }

    public float getLine2Y() {
        // Second top-band baseline; at scale 1 it sits 12 pixels above the 80-pixel band's lower
        // edge.
        return (float) (getScale() * 68);
    }

    public float getLine3X() {
        return (float) (getScale() * 20);
    }

    public float getLine3Y() {
        // Measured from the top of the bottom band, which is the preview height plus the top band
        // height, then 36 scaled pixels into the band.
        return (float) (getScale() * baseTextSize + previewSize.getHeight() + getTopSize().getHeight());
    }

    public float getLine4X() {
        return (float) (getScale() * 20);
    }

    public float getLine4Y() {
        return (float) (getScale() * 68 + previewSize.getHeight() + getTopSize().getHeight());
    }

    public int getStrokeWidth() {
        return (int) (getScale() * 3);
    }

    public Rect getCornerRect() {
        // Returns a scaled copy so the base rect stays unchanged; at scale 2 it becomes 1020, 38,
        // 1214, 122.
        Rect rect = new Rect();
        rect.left = (int) (getScale() * cornerRect.left);
        rect.top = (int) (getScale() * cornerRect.top);
        rect.right = (int) (getScale() * cornerRect.right);
        rect.bottom = (int) (getScale() * cornerRect.bottom);
        return rect;
    }

    public int getLargeTextSize() {
        return (int) (getScale() * 30);
    }

    public float getShadowRadius() {
        return (float) (getScale() * 1);
    }

    public float getShadowDx() {
        return (float) (getScale() * 2);
    }

    public float getShadowDy() {
        return (float) (getScale() * 1);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getSmallTextSize() {
        return (float) (getScale() * 26);
    }
}
