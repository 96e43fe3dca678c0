package com.garnofen.ecj.tool;

import android.graphics.Bitmap;
import android.os.Binder;

/**
 * Hands a bitmap to a fragment in the same process through its arguments.
 */
public class BitmapBinder extends Binder {
    /**
     * Handed over by reference within the process, so the receiver gets this same Bitmap object.
     */
    private final Bitmap bitmap;

    public BitmapBinder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
