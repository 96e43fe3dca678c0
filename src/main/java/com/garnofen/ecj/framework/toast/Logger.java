/*
 * Thin wrapper over android.util.Log that one public static flag can silence; the untagged methods
 * log under the tag "Log". Each method turns a null message into the text "null", since Log
 * rejects a null message.
 */
package com.garnofen.ecj.framework.toast;

import android.util.Log;

public class Logger
{
    /**
     * Public and mutable: setting it to false silences every method here at once.
     */
    public static boolean enabled = true;

    public static void logError(String message)
    {
        if (enabled)
        {
            if(message == null)
            {
                message = "null";
            }
            Log.e("Log", message);
        }
    }
    public static void logDebug(String message)
    {
        if (enabled)
        {
            if(message == null)
            {
                message = "null";
            }
            Log.d("Log", message);
        }
    }
    
    public static void logDebugTagged(String tag, String message)
    {
        if (enabled)
        {
            if(message == null)
            {
                message = "null";
            }
            Log.d(tag, message);
        }
    }
    
    public static void logErrorTagged(String tag, String message)
    {
        if (enabled)
        {
            if(message == null)
            {
                message = "null";
            }
            Log.e(tag, message);
        }
    }
    
    public static boolean isEnabled()
    {
        return enabled;
    }
}
