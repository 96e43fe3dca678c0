/*
 * Wraps the composer in a fluent builder. Set the layout first, then the raw bitmap. Each add call
 * then draws its logo or text straight onto the composed result, and build hands that result back.
 * Because setting the bitmap composes at once, the order of layout then bitmap matters, and add
 * calls throw until both are set. Null arguments to any add call are ignored and leave the image
 * unchanged.
 */
package com.garnofen.bxltcamera.watermark;

import android.graphics.Bitmap;

import com.garnofen.bxltcamera.layout.WatermarkLayout;

/**
 * 自定义水印
 * Add the Watermark on raw bitmap
 */
public class WatermarkBuilder extends WatermarkComposer {

    private Bitmap logo;

    private String line1;

    private String line2;

    private String line3;

    private String line4;

    private String line5;

    private String line6;

    @Override
    public WatermarkComposer setSourceBitmap(Bitmap bitmap) {
        return this.withBitmap(bitmap);
    }

    @Override
    public WatermarkComposer setLayout(WatermarkLayout layout) {
        return this.withLayout(layout);
    }

    public WatermarkBuilder withLayout(WatermarkLayout layout) {
        super.setLayout(layout);
        return this;
    }

    /**
     * @param bitmap the raw bitmap
     */
    public WatermarkBuilder withBitmap(Bitmap bitmap) {
        super.setSourceBitmap(bitmap);
        return this;
    }

    /**
     * Add a top right logo on the watermark
     *
     * @param logo the logo bitmap
     */
    public WatermarkBuilder addLogo(Bitmap logo) {
        // Drawing happens immediately, so later add calls paint over earlier ones where they
        // overlap; call order sets stacking.
        if(logo == null) return this;

        this.logo = logo;
        checkState();
        this.drawLogo(result, logo);

        return this;
    }

    public WatermarkBuilder addLine1(String line1) {
        if(line1 == null) return this;

        this.line1 = line1;
        checkState();
        this.drawLine1(result, line1);

        return this;
    }

    public WatermarkBuilder addLine2(String line2) {
        if(line2 == null) return this;

        this.line2 = line2;
        checkState();
        this.drawLine2(result, line2);

        return this;
    }

    public WatermarkBuilder addLine3(String line3) {
        if(line3 == null) return this;

        this.line3 = line3;
        checkState();
        this.drawLine3(result, line3);

        return this;
    }

    public WatermarkBuilder addLine4(String line4) {
        if(line4 == null) return this;

        this.line4 = line4;
        checkState();
        this.drawLine4(result, line4);

        return this;
    }

    public WatermarkBuilder addLine5(String line5) {
        if(line5 == null) return this;

        this.line5 = line5;
        checkState();
        this.drawLine5(result, line5);

        return this;
    }

    public WatermarkBuilder addLine6(String line6) {
        if(line6 == null) return this;

        this.line6 = line6;
        checkState();
        this.drawLine6(result, line6);

        return this;
    }


    /**
     * Guards the draw calls, which read result and layout; result is created when the source
     * bitmap is set with a layout present.
     */
    private void checkState() {
        if (this.sourceBitmap == null) {
            throw new IllegalStateException("Builder need a raw bitmap");
        }
        if (layout == null) {
            throw new IllegalStateException("Build need a SizeConfig to create watermark");
        }
    }


    /**
     * Create the final bitmap
     */
    @Override
    public WatermarkResult build() {
        // The result is a separate bitmap built by composeWatermark, so the source is recycled
        // here and the caller must not use it afterwards; the isRecycled check skips recycling on
        // a repeated build.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        return super.build();
    }

}
