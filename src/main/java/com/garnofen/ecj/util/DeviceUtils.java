package com.garnofen.ecj.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Device facts sent to the server with the login and the activation request.
 */
public class DeviceUtils {

	public static String getRamSize(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return AppUpdater.formatSize(info.totalMem);
	}

	public static String getRomSize() {
		return AppUpdater.formatSize(Environment.getDataDirectory().getTotalSpace());
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "无" : info.getTypeName();
	}

	public static String getDeviceParam(Context context) {
		return "CPU指令集:" + Build.CPU_ABI + " RAM容量:" + getRamSize(context) + " ROM容量:" + getRomSize()
				+ " 主屏分辨率:" + getScreenResolution(context) + " 网络类型:" + getNetworkType(context);
	}
}
