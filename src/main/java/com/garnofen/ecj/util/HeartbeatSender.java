package com.garnofen.ecj.util;

import android.os.Handler;

/**
 * Sends a heartbeat (message 1) to the handler every second from its creation until stop().
 */
public class HeartbeatSender {
	private final Handler handler;
	private boolean stopped;

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			// The flag also stops a beat that is already running when stop() is called.
			if (!stopped) {
				handler.sendEmptyMessage(1);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public HeartbeatSender(Handler handler) {
		this.handler = handler;
		// The first beat comes one second after construction, not at once.
		handler.postDelayed(beat, 1000);
	}

	public void stop() {
		stopped = true;
		// A heartbeat message that was already sent stays in the queue.
		handler.removeCallbacks(beat);
	}
}
