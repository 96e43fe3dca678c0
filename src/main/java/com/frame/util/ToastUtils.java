/*
 * Shows short toasts, each one only while the static enabled flag is true, so setting the flag to
 * false silences every method.
 */
package com.frame.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.frame.widget.ToastTextView;

public class ToastUtils {
	public static boolean enabled = true;
	
	public static void showToast(Context context, CharSequence msg){
		if(enabled)
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToastWithGravity(Context context, CharSequence msg, int gravity){
		if(enabled){
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			// Zero offsets place the toast exactly at the requested gravity position.
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
	}
	
	public static void showCustomToast(Context context, CharSequence msg, int gravity){
		if(enabled){
			Toast toast = new Toast(context);  
			toast.setView(new ToastTextView(context,msg.toString(),gravity));  
			toast.setDuration(Toast.LENGTH_SHORT);  
			// The window gravity is NO_GRAVITY here; the caller's gravity is passed to
			// ToastTextView instead.
			toast.setGravity(Gravity.NO_GRAVITY, 0, 0);  
			toast.show();
		}
	}
}
