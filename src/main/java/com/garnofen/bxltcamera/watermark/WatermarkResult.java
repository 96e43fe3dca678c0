package com.garnofen.bxltcamera.watermark;

import android.graphics.Bitmap;

/**
 * Holds the finished watermarked image.
 */
public interface WatermarkResult {
    /**
     * get the watermark bitmap
     */
    Bitmap getBitmap();
}
