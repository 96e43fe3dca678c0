/*
 * Draws a loading indicator of three colored dots. The middle dot stays put while the outer two
 * slide toward the center and back, and the colors rotate as they repeat. The constructor fixes a
 * 64 dp box, places the dots and builds two animators that write into dotX and trigger redraws.
 * onDraw paints from dotX and phase. Animations start when the window becomes visible and are
 * cancelled when it is hidden or gone.
 */
package com.garnofen.ecj.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public class DotProgressView extends View {
    private int dotRadius = SizeUtils.dp2px(8);
    private int[] dotColors = {Color.parseColor("#FF4F00"), Color.parseColor("#FFEC00"), Color.parseColor("#B5E02A")};
    /**
     * Base for the color index. onDraw uses phase / 2, so starting at 3 gives offset 1, and dot 0
     * is first drawn with the second color.
     */
    private int phase = 3;

    /**
     * X positions in pixels of the left, middle and right dots, written by the animators on each
     * frame.
     */
    private int[] dotX = new int[3];
    private PointF center = new PointF();
    private RectF outerBounds = new RectF();
    private RectF innerBounds = new RectF();
    private RectF clipBounds = new RectF();

    private Paint dotPaint = new Paint();
    private int repeatCount;

    public DotProgressView(Context context) {
        super(context);
        dotPaint.setStyle(Paint.Style.FILL);
        viewWidth = SizeUtils.dp2px(64);
        viewHeight = SizeUtils.dp2px(64);
        center.x = viewWidth / 2;
        center.y = viewHeight / 2;
        // For a 64 dp box and an 8 dp radius, the dots sit at 8, 32 and 56 dp, so the outer dots
        // touch the box edges.
        dotX[0] = (int) (center.x - viewWidth / 2 + dotRadius);
        dotX[1] = (int) center.x;
        dotX[2] = (int) (center.x + viewWidth / 2 - dotRadius);
        // Must run after dotX and center are set, because each animator's start value is read from
        // them.
        animators = createAnimators();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                cancelAnimations();
                break;
            default:

                // Starting is posted to the view's message queue instead of happening inside the
                // callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        startAnimations();
                    }
                });

        }
    }

    public void cancelAnimations() {
        if (animators == null || animators.isEmpty()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // Cancelling covers animators that are started but still delayed, as well as running
            // ones.
            if (animator.isStarted() || animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    public void startAnimations() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // Only an animator that is both started and running is left alone; any other one is
            // started again from its start value.
            if (animator.isStarted() && animator.isRunning()) {
            } else {
                animator.start();
            }
        }
    }

    private int viewWidth;
    private int viewHeight;
    /**
     * Holds the two outer-dot animators; the middle dot has none.
     */
    private ArrayList<ValueAnimator> animators;

    private ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (i == 1) {
                continue;
            }
            // Each outer dot travels from its own x to the center in 500 ms and then back again in
            // REVERSE mode, forever.
            ValueAnimator anim = ValueAnimator.ofFloat(dotX[i], center.x);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            final int dotIndex = i;
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    //左右移动
                    dotX[dotIndex] = Math.round(((float) animation.getAnimatedValue()));
                    // postInvalidate, rather than invalidate, lets these updates come from any
                    // thread.
                    postInvalidate();
                }
            });

            // Only the right dot's animator drives color changes, so one counter serves both
            // moving dots.
            if (i == 2) {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        super.onAnimationRepeat(animation);
                        //颜色变化
                        repeatCount++;
                        // phase rises on every odd repeat and onDraw halves it. Starting from 3,
                        // the first repeat makes 4 (offset goes from 1 to 2), the third makes 5
                        // (offset stays 2), and the fifth makes 6 (offset 3).
                        boolean ifRepeatOdd = repeatCount % 2 == 1;
                        if (ifRepeatOdd) {
                            phase++;
                            postInvalidate();
                        }
                    }
                });
            }

            animators.add(anim);
        }
        return animators;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The vertical center follows the measured height, while the x positions stay those
        // computed for the 64 dp box.
        center.x = measuredWidth / 2;
        center.y = measuredHeight / 2;
        for (int i = 0; i < 3; i++) {
            // Each dot takes the color one step after its left neighbor, cycling through the three
            // colors.
            dotPaint.setColor(dotColors[(phase / 2 + i) % 3]);
            canvas.drawCircle(dotX[i], center.y, dotRadius, dotPaint);
        }
    }
}
