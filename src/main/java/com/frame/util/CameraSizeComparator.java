/*
 * Orders camera sizes by height, tallest first; sizes of equal height compare as equal whatever
 * their width, e.g. 1280x720 and 960x720.
 */
package com.frame.util;

import android.hardware.Camera.Size;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Size> {
	
	@Override
	public int compare(Size lhs, Size rhs) {
		return compareHeights(lhs, rhs);
	}

	public int compareHeights(Size lhs, Size rhs){
		if (lhs.height == rhs.height) {
			return 0;
		} else if (lhs.height > rhs.height) {
			return -1;
		} else {
			return 1;
		}
	}
}
