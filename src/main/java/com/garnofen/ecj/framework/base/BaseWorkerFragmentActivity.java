/*
 * Puts a private background message loop on top of ReceiverActivity. onCreate starts a
 * HandlerThread named after the concrete class and binds a handler to it. sendWorkerMessage and
 * sendEmptyWorkerMessage queue work there, and each message reaches onWorkerMessage off the UI
 * thread. The loop is quit in onDestroy, so messages sent afterwards are not handled.
 */
package com.garnofen.ecj.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseWorkerFragmentActivity extends ReceiverActivity
{
    private HandlerThread workerThread;// 工作线程
    private FragmentWorkerHandler workerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new FragmentWorkerHandler(this, workerThread.getLooper());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A null workerHandler means onCreate never completed; quit discards anything still
        // queued.
        if (workerHandler != null && workerHandler.getLooper() != null)
        {
            workerHandler.getLooper().quit();
        }
    }


    /**
     * Needs onCreate to have run first, or workerHandler is null and this throws
     * NullPointerException.
     */
    protected void sendWorkerMessage(Message msg)
    {
        workerHandler.sendMessage(msg);
    }

    protected void sendEmptyWorkerMessage(int emptyMsgId)
    {
        workerHandler.sendEmptyMessage(emptyMsgId);
    }

    /**
     * Called on the worker thread for each message; empty by default, so override it to do
     * background work.
     */
    public void onWorkerMessage(Message message)
    {
    }

    private static class FragmentWorkerHandler extends Handler
    {
        private final WeakReference<BaseWorkerFragmentActivity> activityRef;

        FragmentWorkerHandler(BaseWorkerFragmentActivity activity, Looper looper)
        {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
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
