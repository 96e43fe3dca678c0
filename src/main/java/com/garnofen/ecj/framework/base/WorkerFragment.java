/*
 * Gives each fragment instance its own background HandlerThread, named after the concrete class,
 * started in onCreate and stopped by quitting its looper in onDestroy. Worker messages go through
 * a handler bound to that looper, which holds the fragment only weakly.
 */
package com.garnofen.ecj.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Adds a background HandlerThread per fragment; messages sent with sendWorkerMessage run
 * onWorkerMessage on that thread, not the UI thread.
 */
public abstract class WorkerFragment extends BaseFragment
{
	protected HandlerThread workerThread;
	protected WorkerHandler workerHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		workerThread = new HandlerThread("fragment worker:"+getClass().getSimpleName());
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		workerThread.start();
		workerHandler = new WorkerHandler(this, workerThread.getLooper());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Quitting drops messages that are still queued, so work sent just before destruction may
		// never run.
		if(workerHandler != null && workerHandler.getLooper() != null)
			workerHandler.getLooper().quit();
	}

	protected void sendWorkerMessage(Message message)
	{
		// The worker handler is null until onCreate has run, so messages sent earlier are silently
		// dropped.
		if(workerHandler != null)
			workerHandler.sendMessage(message);
	}

	protected void sendEmptyWorkerMessage(int what)
	{
		if(workerHandler != null)
			workerHandler.sendEmptyMessage(what);
	}

	public void onWorkerMessage(Message message)
	{}

	private static class WorkerHandler extends Handler
	{
		private final WeakReference<WorkerFragment> workerRef;

		WorkerHandler(WorkerFragment fragment, Looper looper)
		{
			super(looper);
			workerRef = new WeakReference<WorkerFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(workerRef.get() != null) {
				workerRef.get().onWorkerMessage(msg);
			}
		}
	}
}
