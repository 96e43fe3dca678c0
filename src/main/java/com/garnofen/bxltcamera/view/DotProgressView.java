/*
 * Draws a three-dot loading indicator in which the middle dot stays put, the outer two slide to
 * the centre and back without end, and the dots' colours rotate over time. The constructor lays
 * out dot positions for a 64 dp square and builds two animators. Their listeners write
 * dotPositions and colorOffset and request a redraw, and onDraw reads both. Visibility changes
 * start or stop the animators, and detaching stops them.
 */
package com.garnofen.bxltcamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public class DotProgressView extends View {

    private int viewWidth;
    private int viewHeight;
    /**
     * Radius of every dot, 8 dp in pixels; it is also the inset of the outer dots from the edges.
     */
    private int dotRadius = SizeUtils.dp2px(8.0f);

    private int[] dotColors = new int[]{
        Color.parseColor("#FF4F00"),
        Color.parseColor("#FFEC00"),
        Color.parseColor("#B5E02A")
    };
    /**
     * Starts at 3, the colour count; onDraw halves it, so the first frame gives the left dot
     * colour index 1.
     */
    private int colorOffset = dotColors.length;

    /**
     * Horizontal pixel centres of the left, middle and right dots; animator listeners write
     * entries 0 and 2, and onDraw reads all three.
     */
    private int[] dotPositions = new int[3];

    private ArrayList<ValueAnimator> animators;

    private PointF center = new PointF();

    private RectF rect1 = new RectF();
    private RectF rect2 = new RectF();
    private RectF rect3 = new RectF();
    private Paint paint = new Paint();

    /**
     * Counts repeats of the right dot's animation; only its parity is used.
     */
    private int frameCount;


    public DotProgressView(Context context) {
        super(context);

        paint.setStyle(Paint.Style.FILL);

        viewWidth = SizeUtils.dp2px(64);
        viewHeight = SizeUtils.dp2px(64);

        center.x = viewWidth / 2;
        center.y = viewHeight / 2;

        // At a density of 3, the 64 dp width is 192 px and the radius is 24 px, giving positions
        // 24, 96 and 168, so the outer dots touch the edges.
        dotPositions[0] = (int) (center.x - viewWidth/2 + dotRadius);
        dotPositions[1] = (int) (center.x);
        dotPositions[2] = (int) (center.x + viewWidth/2 - dotRadius);

        // Must run after the positions are set, because each animator takes its start value from
        // dotPositions.
        animators = createAnimators();
    }

    @Override
    protected void onDetachedFromWindow() {
        // a view taken off the screen stops its endless animators; attaching it again shows it and
        // starts them through onVisibilityChanged
        stopAnimations();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility passed in may belong to an ancestor; any other value starts the animators
        // on a later pass of the message queue.
        if (visibility == GONE || visibility == INVISIBLE) {
            stopAnimations();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimations();
                }
            });
        }
    }

    public void stopAnimations() {
        if (animators != null && !animators.isEmpty()) {
            for (ValueAnimator animator : animators) {
                // Cancelling leaves each outer dot where it stopped, so the dots are not reset.
                if (animator.isStarted() || animator.isRunning()) {
                    animator.cancel();
                }
            }
        }
    }

    public void startAnimations() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // Starts any animator that is not both started and running.
            if (!animator.isStarted() || !animator.isRunning()) {
                animator.start();
            }
        }
    }

    private ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // 只修改左右点位置（需要变化的点）
            if (i == 1) {
                continue;
            }
            final int index = i;
            // Each outer dot moves from its rest position to the centre in 500 ms and back in the
            // next 500 ms, for example 24 to 96 and back for the left dot.
            ValueAnimator v = ValueAnimator.ofFloat(dotPositions[index], center.x);
            v.setRepeatCount(ValueAnimator.INFINITE);
            v.setRepeatMode(ValueAnimator.REVERSE);
            v.setDuration(500);
            v.setInterpolator(new LinearInterpolator());
            v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Rounded to whole pixels; postInvalidate requests a redraw from any thread.
                    dotPositions[index] = Math.round((float)animation.getAnimatedValue());
                    postInvalidate();
                }
            });

            // 第三个点的动画每重复两次修改一次颜色偏移量
            if (i == 2) {
                v.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        super.onAnimationRepeat(animation);
                        frameCount++;
                        // Odd repeats raise colorOffset, and onDraw divides it by 2, so the
                        // colours shift every fourth repeat. Offsets 4, 5 and 6 after repeats 1, 3
                        // and 5 give base indices 2, 2 and 3, one step every 2 seconds.
                        if (frameCount % 2 == 1) {
                            colorOffset++;
                            postInvalidate();
                        }
                    }
                });
            }
            animators.add(v);
        }
        return animators;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Only center.y is used below; the x values come from dotPositions, which were laid out
        // for the fixed 64 dp width.
        center.x = w / 2;
        center.y = h / 2;
        for (int i = 0; i < 3; i++) {
            // The index cycles through the three colours: with colorOffset 3, the dots get colours
            // 1, 2 and 0 from left to right.
            int colorIndex = (colorOffset / 2 + i) % dotColors.length;
            paint.setColor(dotColors[colorIndex]);
            canvas.drawCircle(dotPositions[i], center.y, dotRadius, paint);
        }
    }
}
