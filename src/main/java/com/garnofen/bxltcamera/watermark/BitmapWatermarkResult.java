/*
 * Wraps a finished watermark bitmap so callers read it through the WatermarkResult interface.
 */
package com.garnofen.bxltcamera.watermark;

import android.graphics.Bitmap;

public class BitmapWatermarkResult implements WatermarkResult {
    Bitmap bitmap;

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    BitmapWatermarkResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
