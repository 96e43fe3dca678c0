package com.garnofen.ecj.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * Device facts sent to the server with the login and the activation request.
 */
public class DeviceUtils {

	public static String getRamSize(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// totalMem is the device's total RAM in bytes.
		return AppUpdater.formatSize(info.totalMem);
	}

	public static String getRomSize() {
		// The total size of the data partition, not its free space.
		return AppUpdater.formatSize(Environment.getDataDirectory().getTotalSpace());
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels in the current orientation, such as "1080*2340".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network this gives 无; otherwise the type name, such as "WIFI" or
		// "MOBILE".
		return info == null ? "无" : info.getTypeName();
	}

	public static String getDeviceParam(Context context) {
		return "CPU指令集:" + Build.CPU_ABI + " RAM容量:" + getRamSize(context) + " ROM容量:" + getRomSize()
				+ " 主屏分辨率:" + getScreenResolution(context) + " 网络类型:" + getNetworkType(context);
	}

	/** The image file at a quarter of its size, enough to show a card. */
	public static Bitmap decodeBitmapFile(String path) {
		// A sample of 4 divides each side by 4, so a 4000x3000 file decodes to 1000x750.
		return decodeSampled(path, 4);
	}

	/** A small copy of the image, or null when there is no readable image at the path. */
	public static Bitmap decodeSmallBitmap(String path) {
		// A sample of 16 turns a 4000-wide image into about 250 wide.
		return path == null ? null : decodeSampled(path, 16);
	}

	private static Bitmap decodeSampled(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Keeps at most two decimals in what is typed. */
	public static void limitDecimalInput(final TextView view) {
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int dot = s.toString().indexOf('.');
				// The number of digits after the dot is length - dot - 1. For "3.14159" that is 7
				// - 1 - 1 = 5, so everything from index 4 is cut, leaving "3.14". The delete fires
				// this watcher again, and that pass finds two decimals and stops.
				if (dot >= 0 && s.length() - dot - 1 > 2) {
					s.delete(dot + 3, s.length());
				}
			}
		});
	}
}
