package com.garnofen.bxltcamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap and JPEG conversions of the camera.
 */
public class ImageUtils {

    /** A mutable bitmap of the JPEG bytes. */
    public static Bitmap decodeBitmap(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A mutable bitmap can be drawn on. decodeByteArray gives null for bytes that are not an
        // image.
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /** The bitmap as JPEG bytes at full quality. */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, but the decoded JPEG is still compressed again.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so this can be called more than once.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
