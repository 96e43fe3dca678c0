package com.garnofen.ecj.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.garnofen.ecj.application.NxtApp;

/**
 * Keeps the battery level in percent in NxtApp.batteryLevel, which the camera checks before a shot.
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// A missing scale defaults to 100, so the level is then read as a percentage.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A missing level (-1) or a zero scale keeps the previous value. Integer division: level
		// 45 of scale 50 gives 90.
		if (level >= 0 && scale > 0) {
			NxtApp.instance.batteryLevel = level * 100 / scale;
		}
	}
}
