/*
 * Activity base that removes the window title and offers two hooks. Subclasses name broadcast
 * actions in addIntentActions and receive matching intents through onBroadcastReceived. Messages
 * sent to its main-thread handler are routed to onMessageReceived. The receiver is registered in
 * onCreate only when at least one action was added, and it is unregistered in onDestroy.
 */
package com.garnofen.ecj.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RxActivity extends Activity
{
    private Handler handler;
    private RxBroadcastReceiver receiver;
    private ArrayList<String> actions;

    public RxActivity()
    {
        actions = new ArrayList<String>();
        // The no-argument Handler binds to the constructing thread's Looper; activities are
        // created on the main thread, so onMessageReceived runs there.
        handler = new RxActivityHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must run before any content is set, so subclasses should call setContentView after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Called with the empty list; if nothing is added, receiver stays null and nothing is
        // registered.
        addIntentActions(actions);

        if (actions != null && actions.size() > 0)
        {
            IntentFilter filter = new IntentFilter();
            for (String action : actions)
            {
                filter.addAction(action);
            }
            receiver = new RxBroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    super.onReceive(context, intent);
                    onBroadcastReceived(context, intent);
                }
            };
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering a receiver that was never registered would throw IllegalArgumentException.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    public void onBroadcastReceived(Context context, Intent intent)
    {

    }

    public void addIntentActions(ArrayList<String> actions)
    {

    }

    private static class RxActivityHandler extends Handler
    {
        private final WeakReference<RxActivity> activityRef;

        public RxActivityHandler(RxActivity activity)
        {
            this.activityRef = new WeakReference<RxActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (activityRef.get() != null)
            {
                activityRef.get().onMessageReceived(msg);
            }
        }
    }

    public void onMessageReceived(Message msg)
    {

    }
}
