/*
 * Gives each activity subclass a background thread with its own message loop. onCreate starts a
 * HandlerThread named after the concrete class and binds a handler to its Looper. That handler
 * passes each message to onWorkerMessage on the worker thread, not the UI thread. onDestroy quits
 * the loop, and the handler holds the activity only weakly.
 */
package com.garnofen.ecj.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseWorkerActivity extends RxActivity
{
    private HandlerThread workerThread;// 工作线程
    private ActivityWorkerHandler workerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new ActivityWorkerHandler(this, workerThread.getLooper());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // workerHandler is null if onCreate never finished; quitting drops queued messages and
        // lets the thread end.
        if (workerHandler != null && workerHandler.getLooper() != null)
        {
            workerHandler.getLooper().quit();
        }
    }

    /**
     * Runs on the worker thread; empty by default, so messages are ignored unless overridden.
     */
    public void onWorkerMessage(Message message)
    {

    }

    private static class ActivityWorkerHandler extends Handler
    {
        private final WeakReference<BaseWorkerActivity> activityRef;

        ActivityWorkerHandler(BaseWorkerActivity activity, Looper looper)
        {
            super(looper);
            this.activityRef = new WeakReference<BaseWorkerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (activityRef.get() != null)
            {
                activityRef.get().onWorkerMessage(msg);
            }
        }
    }
}
