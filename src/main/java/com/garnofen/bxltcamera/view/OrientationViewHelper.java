/*
 * Turns a set of registered views to 180 degrees when the device reports about 90 degrees, and
 * back to 0 near 270, animating each turn over 200 ms. OrientationDetector receives angles while
 * enabled between startOrientationListening and stopOrientationListening, and it starts one of two
 * animators. Their update listeners write the shared rotation and apply it to the views. Their end
 * listeners flip rotated, which decides which animator may start next. An optional callback hears
 * when each turn begins.
 */
package com.garnofen.bxltcamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.HashSet;

/**
 * 设备方向监听帮助类，随设备方向旋转已添加的控件
 */
public class OrientationViewHelper {
    private OrientationDetector orientationDetector;
    /**
     * A set, so adding the same view twice keeps a single entry.
     */
    private HashSet<View> rotatableViews = new HashSet<View>();
    private ValueAnimator rotateForwardAnimator;
    private ValueAnimator rotateBackwardAnimator;
    /**
     * Current animated angle, written by both animators' update listeners and applied to the
     * views.
     */
    private float rotation;
    /**
     * True once the forward animation ends and false once the backward one ends; it stays
     * unchanged while either runs.
     */
    private boolean rotated;
    private RotationCallback callback;

    public OrientationViewHelper(Context context) {
        orientationDetector = new OrientationDetector(context);

        // Both turns run at constant speed for 200 ms: forward from 0 to 180 degrees and backward
        // from 180 to 0.
        rotateForwardAnimator = ValueAnimator.ofFloat(0f, 180f);
        rotateForwardAnimator.setDuration(200);
        rotateForwardAnimator.setInterpolator(new LinearInterpolator());
        rotateForwardAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateForwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                rotateViews();
            }
        });
        rotateForwardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rotated = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        rotateBackwardAnimator = ValueAnimator.ofFloat(180f, 0f);
        rotateBackwardAnimator.setDuration(200);
        rotateBackwardAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateBackwardAnimator.setInterpolator(new LinearInterpolator());

        rotateBackwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                restoreViews();
            }
        });
        rotateBackwardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rotated = false;
            }
        });
    }

    public void startOrientationListening() {
        orientationDetector.enable();
    }

    public void stopOrientationListening() {
        orientationDetector.disable();
    }

    public void addRotatableView(@NonNull View view) {
        rotatableViews.add(view);
    }

    /**
     * Registers only the direct children present at call time; nested views and children added
     * later are not included.
     */
    public void addRotatableChildren(@NonNull ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            rotatableViews.add(viewGroup.getChildAt(i));
        }
    }

    public void setCallback(RotationCallback callback) {
        this.callback = callback;
    }

    private void rotateViews() {
        if (rotateForwardAnimator == null || rotateBackwardAnimator == null) {
            return;
        }
        for (final View v : rotatableViews) {
            // A view already at exactly 180 is left alone, while any other view jumps to the
            // current animated angle.
            if (v.getRotation() == 180) {
                continue;
            }
            v.setRotation(rotation);
        }
    }

    private void restoreViews() {
        if (rotateForwardAnimator == null || rotateBackwardAnimator == null) {
            return;
        }
        for (final View v : rotatableViews) {
            // The mirrored rule: views already at exactly 0 keep their rotation.
            if (v.getRotation() == 0) {
                continue;
            }
            v.setRotation(rotation);
        }
    }

    /**
     * An inner class, so it reads the helper's animators, rotated flag and callback directly.
     */
    public class OrientationDetector extends OrientationEventListener {

        OrientationDetector(Context context) {
            this(context, SensorManager.SENSOR_DELAY_UI);
        }

        public OrientationDetector(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Log.d("OrientationViewHelper", "orientation = " + orientation + " mOrientation = " + rotation);
            // The listener reports unknown when no angle can be found, such as with the device
            // lying flat; such readings change nothing.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }

            // Only near 270 degrees (261 to 279), and only when rotated is true, do the views turn
            // back; readings between the two bands change nothing.
            if (orientation > 260 && orientation < 280) {
                if (!rotateBackwardAnimator.isRunning() && rotated) {
                    rotateBackwardAnimator.start();
                    if (callback != null) {
                        callback.onRotateBackward();
                    }
                }
            }

            if ((orientation > 80 && orientation < 100)) {
                // A reading in the band arrives many times a second, but the animator starts only
                // once: isStarted stays true until the turn ends, and then rotated is true. For
                // example, readings of 88, 90 and 92 start a single 0-to-180 turn.
                if (!rotateForwardAnimator.isStarted() && !rotated) {
                    rotateForwardAnimator.start();
                    if (callback != null) {
                        callback.onRotateForward();
                    }
                }
            }
        }
    }

    /**
     * Each method is called right after its animator starts, not when the turn finishes.
     */
    public interface RotationCallback {
        void onRotateForward();

        void onRotateBackward();
    }
}
