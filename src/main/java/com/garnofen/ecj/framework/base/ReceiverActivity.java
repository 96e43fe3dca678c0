/*
 * Base activity that lets subclasses subscribe to broadcast actions and handle messages through
 * overridable hooks. During onCreate, registerActions fills the action list. A non-empty list
 * produces a receiver registered on this activity, which forwards broadcasts to
 * onBroadcastReceived and is unregistered in onDestroy. sendMessage and sendEmptyMessage post to a
 * handler that calls onMessage while the activity is still reachable.
 */
package com.garnofen.ecj.framework.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

abstract class ReceiverActivity extends FragmentActivity
{
	private RxBroadcastReceiver receiver;
	/**
	 * Built while the activity is constructed on the main thread, so onMessage runs on the UI
	 * thread. The weak reference keeps pending messages from holding the activity.
	 */
	private Handler handler = new ActivityHandler(this);
	private ArrayList<String> actions = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Subclasses add their actions here. If none are added, the receiver stays null and
		// onDestroy skips unregistering.
		registerActions(actions);
		if(actions != null && actions.size() > 0) {
			IntentFilter intentFilter = new IntentFilter();
			for(String action: actions) {
				intentFilter.addAction(action);
			}
			receiver = new RxBroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent)
				{
					super.onReceive(context, intent);
					onBroadcastReceived(context, intent);
				}
			};
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(receiver != null)
			unregisterReceiver(receiver);
	}

	public void sendMessage(Message message)
	{
		handler.sendMessage(message);
	}

	public void sendEmptyMessage(int what)
	{
		handler.sendEmptyMessage(what);
	}

	public void showToast(final String text)
	{
		// Posting to the UI thread lets callers use this helper from background threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Toast.makeText(ReceiverActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onBroadcastReceived(Context context, Intent intent)
	{}

	public void registerActions(ArrayList<String> list)
	{}

	public void onMessage(Message message)
	{}

	private static class ActivityHandler extends Handler
	{
		private final WeakReference<ReceiverActivity> activityRef;

		public ActivityHandler(ReceiverActivity activity)
		{
			activityRef = new WeakReference<ReceiverActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Messages that arrive after the activity has been garbage-collected are dropped.
			if(activityRef.get() != null) {
				activityRef.get().onMessage(msg);
			}
		}
	}
}
