/*
 * Reads one value from the app's private shared preferences file and picks the typed getter from
 * the runtime type of the default value. Because the default decides the type, a null default or
 * one of any other type, such as a Double, returns null.
 */
package com.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	public static Object getPreference(Context context, String key, Object defautObj){
		SharedPreferences sp = context.getSharedPreferences("share_frame_bxlt_data", Context.MODE_PRIVATE);
		if(defautObj instanceof String)
			return sp.getString(key, (String) defautObj);
		if(defautObj instanceof Integer)
			return sp.getInt(key, (Integer) defautObj);
		if(defautObj instanceof Boolean)
			return sp.getBoolean(key, (Boolean) defautObj);
		if(defautObj instanceof Float)
			return sp.getFloat(key, (Float) defautObj);
		if(defautObj instanceof Long)
			return sp.getLong(key, (Long) defautObj);
		return null;
	}
}
