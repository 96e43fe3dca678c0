package com.garnofen.ecj.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Whether the screen shows no navigation bar, so the camera tools can lie over the preview.
 */
public class ScreenChecker {

	public static boolean isImmersiveScreen(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		// An id of 0 means the system resource does not exist, which counts as no navigation bar.
		return id == 0 || !resources.getBoolean(id);
	}
}
