package com.garnofen.ecj.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down past its top or up past its bottom.
 */
public abstract class PullToRefreshBase<T extends View> extends ListView {

	public enum Mode {
		/**
		 * DISABLED: no pull direction starts a refresh.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Defaults to pulling down from the top only.
	 */
	protected Mode mode = Mode.PULL_FROM_START;
	protected OnRefreshListener2 refreshListener;
	/**
	 * While true, no new refresh starts. The listener must call onRefreshComplete, or pulling
	 * stays dead.
	 */
	protected boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		this.refreshListener = listener;
	}

	/** Ends the refresh that a pull started. */
	public void onRefreshComplete() {
		// Only clears the flag, so the next pull can start a refresh.
		refreshing = false;
	}
}
