/*
 * Package-private AppCompat base that, like RxActivity, lets subclasses register for broadcast
 * actions through addIntentActions and receive them in onBroadcastReceived. Messages sent to its
 * main-thread handler are routed to onMessageReceived. It adds sendMessage and sendEmptyMessage to
 * queue those messages, and a showToast that can be called from any thread. Unlike RxActivity, it
 * keeps the window title.
 */
package com.garnofen.ecj.framework.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

abstract class RxAppCompatActivity extends AppCompatActivity
{
    /**
     * Two audio permission names, recording and changing audio settings, shared at package level.
     */
    static final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };

    private Handler handler;
    private RxBroadcastReceiver receiver;
    private ArrayList<String> actions;

    RxAppCompatActivity()
    {
        actions = new ArrayList<>();
        // Built in the constructor, so the handler binds to the main-thread Looper the activity is
        // created on.
        handler = new RxAppCompatHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Subclasses add actions here; with none, receiver stays null, and onDestroy relies on
        // that to skip unregistering.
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
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Always asynchronous: the message is handled on a later pass of the main loop, even when sent
     * from the main thread.
     */
    public void sendMessage(Message msg)
    {
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int msgId)
    {
        handler.sendEmptyMessage(msgId);
    }

    public void showToast(final String text)
    {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, since
        // Toast needs a Looper thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(RxAppCompatActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onBroadcastReceived(Context context, Intent intent)
    {
    }

    public void addIntentActions(ArrayList<String> actions)
    {
    }

    private static class RxAppCompatHandler extends Handler
    {
        private final WeakReference<RxAppCompatActivity> activityRef;

        RxAppCompatHandler(RxAppCompatActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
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
