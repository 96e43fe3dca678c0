/*
 * Holds the shared mid-gray color used for the gray watermark text lines.
 */
package com.garnofen.bxltcamera.layout;

import android.graphics.Color;

public class Colors {
    public static final int grayColor = Color.parseColor("#666666");
}
