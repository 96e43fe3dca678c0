/*
 * Stand-in for Baidu mobstat's StatService, a usage-statistics service that cannot be had here:
 * events are only logged.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.i("StatService", eventId + " " + label + " " + count);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        Log.i("StatService", eventId + " " + label + " end");
    }
}
