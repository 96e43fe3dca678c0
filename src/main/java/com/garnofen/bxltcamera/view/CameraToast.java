/*
 * Shows a short text message as a temporary child of a given ViewGroup, centred on a rectangle,
 * and removes it after a delay. make() inflates the message layout, sets its text and stores the
 * parent, view and duration. showAt() reduces the rectangle to its centre, and showAtPoint()
 * sizes, positions and adds the view, then schedules its removal. An instance built with the bare
 * constructor has no parent or view, so make() must come first.
 */
package com.garnofen.bxltcamera.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.garnofen.bxltcamera.R;

public class CameraToast {

    final Context context;
    ViewGroup parent;
    View view;
    int duration;

    public CameraToast(Context context) {
        this.context = context;
    }

    public static CameraToast make(ViewGroup parent, CharSequence text, int duration) {
        Context context = parent.getContext();
        CameraToast result = new CameraToast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root, so the layout's own size params are not applied; showAtPoint
        // supplies explicit ones from the measured size.
        View v = inflater.inflate(R.layout.camera_toast_notification, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(text);

        result.parent = parent;
        result.view = v;
        result.duration = duration;

        return result;
    }

    public void showAt(@NonNull Rect rect) {
        showAtPoint(new Point(rect.centerX(), rect.centerY()));
    }

    private void showAtPoint(Point point) {
        // The result is read as width then height, and it drives both the layout params and the
        // centring offsets below.
        int[] sizes = SizeUtils.measureView(view);
        int w = sizes[0];
        int h = sizes[1];

        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
        // Offsetting by half the size puts the view's middle on the point: centre (300, 500) with
        // a 200 by 80 view gives a top-left of (200, 460).
        int x = point.x - w/2;
        int y = point.y - h/2;
        view.setX(x);
        view.setY(y);

        // Each call adds the same view again, so a CameraToast should be shown only once; it is
        // removed again after its duration, in milliseconds.
        parent.addView(view, layoutParams);
        // Posting on the view runs the removal on its thread once the duration in milliseconds has
        // passed.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, duration);
    }
}
