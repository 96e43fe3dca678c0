/*
 * Adds a per-activity background message loop to the AppCompat base. onCreate starts a
 * HandlerThread named after the concrete class, and sendWorkerMessage and sendEmptyWorkerMessage
 * queue messages onto it. The handler passes each message to onWorkerMessage on that thread.
 * onDestroy quits the loop, so sending only works between onCreate and onDestroy.
 */
package com.garnofen.ecj.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseWorkerAppCompatActivity extends RxAppCompatActivity
{
    private HandlerThread workerThread;// 工作线程
    private AppCompatWorkerHandler workerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new AppCompatWorkerHandler(this, workerThread.getLooper());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (workerHandler != null && workerHandler.getLooper() != null)
        {
            workerHandler.getLooper().quit();
        }
    }


    /**
     * Before onCreate, workerHandler is null and this throws NullPointerException; after onDestroy
     * the quit looper refuses the message.
     */
    protected void sendWorkerMessage(Message msg)
    {
        workerHandler.sendMessage(msg);
    }

    protected void sendEmptyWorkerMessage(int emptyMsgId)
    {
        workerHandler.sendEmptyMessage(emptyMsgId);
    }

    public void onWorkerMessage(Message message)
    {
    }

    private static class AppCompatWorkerHandler extends Handler
    {
        private final WeakReference<BaseWorkerAppCompatActivity> activityRef;

        AppCompatWorkerHandler(BaseWorkerAppCompatActivity activity, Looper looper)
        {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // The weak reference stops queued messages from keeping a destroyed activity alive;
            // once it is collected, those messages are ignored.
            if (activityRef.get() != null)
            {
                activityRef.get().onWorkerMessage(msg);
            }
        }
    }
}
