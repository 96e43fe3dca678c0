/*
 * Wraps a MediaRecorder and a MediaPlayer behind an integer state (1 means recording, 0 means
 * stopped) that is reported to the StateListener only when it actually changes. Stopping either
 * one stops it, releases it and sets it to null, then drops the state to 0. Stopping the recorder
 * also stores the elapsed whole seconds since startTime in duration. Player completion and player
 * errors both go through stopAndGetPath, and errors also report error code 1.
 */
package com.frame.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

public class AudioRecorderPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{

	public interface StateListener {
		void onStateChanged(int state);
		void onError(int error);
	}

	StateListener listener;
	int state;
	
	long startTime;
	int duration;
	File outputFile;
	
	MediaRecorder recorder;
	MediaPlayer player;

	public int getAmplitude() {
		// 1: recording
		if (state != 1)
			return 0;
		else
			return recorder.getMaxAmplitude();
	}
	
	public void stopRecording() {
		if (recorder == null) return;

		recorder.stop();
		recorder.release();
		recorder = null;
		// Integer division truncates, e.g. 2,900 ms elapsed gives a duration of 2.
		duration = (int) ((System.currentTimeMillis()-startTime)/1000);
		setState(0);
	}

	public void stopPlaying() {
		if (player == null) return;

		player.stop();
		player.release();
		player = null;
		setState(0);
	}

	public String stopAndGetPath() {
		// The path is read before either stop runs and is returned after both have run.
		String re = outputFile.getAbsolutePath();
		stopRecording();
		stopPlaying();
		return re;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopAndGetPath();
		notifyError(1);
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopAndGetPath();
	}

	private void setState(int state) {
		if (state == this.state) return;
		this.state = state;
		notifyStateChanged(this.state);
	}
	
	private void notifyStateChanged(int state) {
		if (this.listener != null)
			this.listener.onStateChanged(state);
	}
	
	private void notifyError(int error) {
		if (this.listener != null)
			this.listener.onError(error);
	}
}
