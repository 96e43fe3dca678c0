/*
 * Turns a vertical drag that begins at either end of the list into a refresh callback, and shows a
 * fixed hint row above the items.
 */
package com.garnofen.ecj.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * The pull-to-refresh list: a header row that tells how to refresh, and a drag past either end
 * that starts a refresh.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private float downY;
	private boolean fromTop;
	private boolean fromBottom;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView header = new TextView(context);
		header.setText("下拉刷新");
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 16, 0, 16);
		// Added as a non-selectable header, so it counts in getCount and position 0 is the hint
		// row.
		addHeaderView(header, null, false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Checked when the finger goes down: the first row is showing and not scrolled partly
			// off the top, or the list has no children.
			fromTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			fromBottom = getLastVisiblePosition() == getCount() - 1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && refreshListener != null && !refreshing) {
			float distance = ev.getY() - downY;
			// 60 dp in pixels; at density 2, the finger must travel more than 120 px.
			float threshold = 60 * getResources().getDisplayMetrics().density;
			if (fromTop && distance > threshold && (mode == Mode.BOTH || mode == Mode.PULL_FROM_START)) {
				// Set before the callback, so later releases are ignored until onRefreshComplete
				// clears it.
				refreshing = true;
				refreshListener.onPullDownToRefresh(this);
			} else if (fromBottom && -distance > threshold && (mode == Mode.BOTH || mode == Mode.PULL_FROM_END)) {
				refreshing = true;
				refreshListener.onPullUpToRefresh(this);
			}
		}
		// Every event is still passed on, so normal scrolling and clicks keep working.
		return super.dispatchTouchEvent(ev);
	}
}
