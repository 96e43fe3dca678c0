/*
 * Saves and loads single values in a SharedPreferences file whose name is read from the "token"
 * entry of the "preferences" file. Values are therefore kept separately for each stored token, and
 * changing the token switches every method to a different file. The save methods use commit() and
 * return its success flag.
 */
package com.garnofen.ecj.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil
{


	public static boolean saveString(Context context, String key, String data)
	{
		String preferenceName = null;

		// The file name is looked up again on every call, so a token change between a save and a
		// later load makes the load read a different file.
		preferenceName = context.getSharedPreferences("preferences",Context.MODE_PRIVATE).getString("token","");
		SharedPreferences preferences = context.getSharedPreferences(preferenceName , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, data);
		return editor.commit();
	}
	
	public static String loadString(Context context, String key){
		// Returns null when the key is missing from the current token's file.
		return loadStringOrDefault(context,key,null);
	}
	
	public static String loadStringOrDefault(Context context,String key,String def){
		String preferenceName = context.getSharedPreferences("preferences",Context.MODE_PRIVATE).getString("token","");

		SharedPreferences preferences = context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
		return preferences.getString(key, def);
	}

	public static boolean saveInt(Context context, String key, int data)
	{
		String preferenceName = null;

		preferenceName = context.getSharedPreferences("preferences",Context.MODE_PRIVATE).getString("token","");
		SharedPreferences preferences = context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, data);
		return editor.commit();
	}

	public static int loadInt(Context context, String key, int defValue){
		String preferenceName = context.getSharedPreferences("preferences",Context.MODE_PRIVATE).getString("token","");
		SharedPreferences preferences = context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
		return preferences.getInt(key, defValue);
	}
	public static boolean saveLong(Context context, String key, long data)
	{
		String preferenceName = context.getSharedPreferences("preferences",Context.MODE_PRIVATE).getString("token","");
		SharedPreferences preferences = context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, data);
		return editor.commit();
	}

	public static boolean saveBoolean(Context context, String key, boolean data){
		String preferenceName = context.getSharedPreferences("preferences",Context.MODE_PRIVATE).getString("token","");
		SharedPreferences preferences = context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key,data);
		return editor.commit();
	}

}
