package com.garnofen.ecj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture file at about a requested size.
 */
public class BitmapSampler {

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least the requested
	 * size; null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// For a 4000x3000 file and a 1000x1000 request: 2000x1500 fits, so the sample becomes 2;
		// 1000x750 is too short, so it stays 2.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		// The second pass decodes the pixels at the chosen sample size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
