/*
 * Stores and reads single values in one fixed SharedPreferences file, picking the typed put or get
 * call from the runtime class of the value or of the default. Writes go through EditorApplier,
 * which prefers the asynchronous apply() when the platform has it and otherwise falls back to
 * commit().
 */
package com.garnofen.ecj.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObjectPrefs
{
	public static void putPreference(Context context, String key, Object value)
	{
		SharedPreferences startPref = context.getSharedPreferences("com.garnofen.nxcjb",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = startPref.edit();
		if (value instanceof String)
		{
			editor.putString(key, (String) value);
		}
		else if (value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}
		else if (value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else if (value instanceof Float)
		{
			editor.putFloat(key, (Float) value);
		}
		else if (value instanceof Long)
		{
			editor.putLong(key, (Long) value);
		}
		else
		{
			editor.putString(key, (String) value);
		}
		EditorApplier.applyEditor(editor);
	}


	/**
	 * The default's type selects the getter. A null default, or a type outside the five handled
	 * ones, returns null without reading anything.
	 */
	public static Object getPreference(Context context, String key, Object defaultObject)
	{
		SharedPreferences startPref = context.getSharedPreferences("com.garnofen.nxcjb",Context.MODE_PRIVATE);

		if (defaultObject instanceof String)
		{
			return startPref.getString(key, (String) defaultObject);
		}
		else if (defaultObject instanceof Integer)
		{
			return startPref.getInt(key, (Integer) defaultObject);
		}
		else if (defaultObject instanceof Boolean)
		{
			return startPref.getBoolean(key, (Boolean) defaultObject);
		}
		else if (defaultObject instanceof Float)
		{
			return startPref.getFloat(key, (Float) defaultObject);
		}
		else if (defaultObject instanceof Long)
		{
			return startPref.getLong(key, (Long) defaultObject);
		}
		return null;
	}

	/**
	 * Looks up apply() once when the class loads, so later writes skip the reflection lookup.
	 */
	private static class EditorApplier
	{
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod()
		{
			try
			{
				Class clz = SharedPreferences.Editor.class;
				return clz.getMethod("apply");
			}
			catch (NoSuchMethodException e)
			{
			}
			return null;
		}

		/**
		 * The result of the write is not reported back. If apply is missing or its invocation
		 * throws one of the caught exceptions, control falls through to a synchronous commit.
		 */
		public static void applyEditor(SharedPreferences.Editor editor)
		{
			try
			{
				if (applyMethod != null)
				{
					applyMethod.invoke(editor);
					return;
				}
			}
			catch (IllegalArgumentException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
			editor.commit();
		}
	}
}
