/*
 * Shows a toast-like message by adding an inflated view directly into a given ViewGroup, centered
 * on a point, and removing it after a delay. makeText inflates the layout and stores parent, view
 * and duration. show turns an anchor rectangle into its center, and showAt measures the view,
 * places it, adds it and schedules dismissTask. measureView is a standalone helper that measures a
 * view which is not attached.
 */
package com.garnofen.ecj.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CenterToast {
    final Context context;
    View view;
    ViewGroup parent;
    /**
     * Passed to postDelayed, so it is a delay in milliseconds, not a Toast length constant.
     */
    int duration;

    /**
     * Removes the view from the parent it was added to, running on that parent's thread through
     * postDelayed.
     */
    private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			if(parent != null && view != null){
				parent.removeView(view);
			}
		}
	};
	
    public CenterToast(Context context) {
        this.context = context;
    }

    public static CenterToast makeText(ViewGroup parent, CharSequence text, int duration) {
        CenterToast result = new CenterToast(parent.getContext());
        LayoutInflater inflater = (LayoutInflater)
                parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's params are not applied and measureView
        // falls back to its defaults.
        View v = inflater.inflate(com.garnofen.ecj.R.layout.toast_notification, null);
        TextView tv = (TextView) v.findViewById(com.garnofen.ecj.R.id.message);
        tv.setText(text);
        result.parent = parent;
        result.view = v;
        result.duration = duration;
        return result;
    }
    
    public void show(@NonNull Rect anchorRect, int gravity) {
        showAt(new Point(anchorRect.centerX(), anchorRect.centerY()), gravity);
    }

    private void showAt(Point point, int gravity) {
        if (view == null) {
            throw new RuntimeException("makeText must have been called");
        }
        int[] arrs = measureView(view);
        int w = arrs[0], h = arrs[1];
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        // Offsets by half the measured size so the view's center lands on the point: a 200x60 view
        // at (540, 960) is placed at (440, 930).
        int x = point.x - w/2;
        int y = point.y - h/2;
        view.setX(x);
        view.setY(y);
        // A gravity value of 8 also turns the view upside down.
        if(gravity == 8){
            view.setRotation(180);
        }
        parent.addView(view, params);
        parent.postDelayed(dismissTask,duration);
    }

    public static int[] measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec is UNSPECIFIED, so a MATCH_PARENT or WRAP_CONTENT width is measured
        // without limit, while a positive width becomes exact.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        if (tempHeight > 0) {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            view.setLayoutParams(p);
        }
        view.measure(width, height);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }
}
