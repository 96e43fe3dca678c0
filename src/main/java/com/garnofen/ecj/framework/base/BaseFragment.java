/*
 * Base fragment that lets subclasses subscribe to broadcast actions and handle messages through
 * overridable hooks. In onCreate, registerActions fills the action list. If any actions were
 * added, a receiver for them is registered on the host activity, forwards each broadcast to
 * onBroadcastReceived, and is unregistered in onDestroy. Messages posted through the send helpers
 * reach onMessage through a handler that holds the fragment only weakly.
 */
package com.garnofen.ecj.framework.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseFragment extends Fragment
{
	/**
	 * Created while the fragment is constructed, so the handler binds to the looper of the
	 * constructing thread. Its weak reference keeps queued messages from holding the fragment
	 * alive.
	 */
	protected Handler handler = new FragmentHandler(this);
	private RxBroadcastReceiver receiver;
	private ArrayList<String> actions = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the filter is built, because subclasses add their action strings to the
		// list here. If the list stays empty, no receiver is created.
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
			// Registered on the host activity, so getActivity() must be non-null at this point;
			// onDestroy unregisters from that same activity.
			getActivity().registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	protected void sendMessage(Message message)
	{
		handler.sendMessage(message);
	}

	protected void sendEmptyMessage(int what)
	{
		handler.sendEmptyMessage(what);
	}

	protected void sendEmptyMessageDelayed(int what, long time)
	{
		handler.sendEmptyMessageDelayed(what, time);
	}

	public void showToast(final String text)
	{
		// When the fragment is detached there is no activity to post to or to use as the toast
		// context, so the call does nothing.
		if(getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void onBroadcastReceived(Context context, Intent intent)
	{}

	public void registerActions(ArrayList<String> list)
	{}

	public void onMessage(Message message)
	{}

	private static class FragmentHandler extends Handler
	{
		private final WeakReference<BaseFragment> fragmentRef;

		public FragmentHandler(BaseFragment fragment)
		{
			fragmentRef = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Messages still queued after the fragment has been garbage-collected are dropped.
			if(fragmentRef.get() != null) {
				fragmentRef.get().onMessage(msg);
			}
		}
	}
}
