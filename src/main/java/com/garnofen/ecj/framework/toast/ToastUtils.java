/*
 * Shows a short toast and does nothing for a null context; Toast.makeText throws on a thread
 * without a Looper.
 */
package com.garnofen.ecj.framework.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
    private static boolean enabled = true;
    
    public static void showToast(Context context, final String text) 
    {
        if (context != null) 
        {
        	Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

            toast.show();
        }
    }
}
