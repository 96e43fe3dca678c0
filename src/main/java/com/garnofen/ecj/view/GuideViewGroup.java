/*
 * Overlays a dimmed layer with a round hole over a fixed spot near the left edge at mid screen
 * height, serving as a guide highlight. The constructor computes highlightRect and a paint that
 * erases pixels. onDraw dims the whole view and cuts the oval out of it. onInterceptTouchEvent
 * lets touches inside that hole or on the iv_known view flow to the children and takes every other
 * touch for this group.
 */
package com.garnofen.ecj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.garnofen.ecj.R;

public class GuideViewGroup extends RelativeLayout {
    /**
     * A 36 dp square centered 20 dp from the left and at half the screen height. The oval is drawn
     * inside it, and touch tests use it as is.
     */
    RectF highlightRect = new RectF();
    Paint maskPaint;
    private View imgKnow;

    public GuideViewGroup(Context context) {
        this(context, null);
    }

    public GuideViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        PointF centerPoint = new PointF();
        centerPoint.x = SizeUtils.dp2px(20);
        centerPoint.y = ScreenUtils.getScreenHeight() / 2;

        highlightRect.left = centerPoint.x - SizeUtils.dp2px(18);
        highlightRect.top = centerPoint.y - SizeUtils.dp2px(18);
        highlightRect.right = centerPoint.x + SizeUtils.dp2px(18);
        highlightRect.bottom = centerPoint.y + SizeUtils.dp2px(18);

        PointF clickCenter = new PointF(highlightRect.centerX(), highlightRect.centerY());
        Log.i("GuideViewGroup", "clickCenter x = " + clickCenter.x);
        Log.i("GuideViewGroup", "clickCenter y = " + clickCenter.y);

        Log.i("GuideViewGroup", "centerPoint x = " + centerPoint.x);
        Log.i("GuideViewGroup", "centerPoint y = " + centerPoint.y);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT uses only the paint's alpha, so the yellow never shows; the oval just erases
        // what was drawn beneath it.
        maskPaint.setColor(Color.YELLOW);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        maskPaint.setXfermode(xfermode);
        // ViewGroups skip onDraw by default, and this turns it back on.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Log.i("GuideViewGroup", "width " + width + "height = " + height);
        // The offscreen layer confines DST_OUT to the dim fill drawn here. The hole clears only
        // that fill, and what sits below this view shows through once the layer is composited
        // back.
        int saved = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.parseColor("#66000000"));
        canvas.drawOval(highlightRect, maskPaint);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // imgKnow is looked up only here, so the group expects to be inflated from XML with a
        // descendant whose id is iv_known.
        imgKnow = findViewById(R.id.iv_known);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps the gesture from the children and routes it to this group, so only
        // the hole and the iv_known view stay tappable.
        final boolean isInHighLight = isInRect(ev, highlightRect);
        boolean isInView = isInView(ev, imgKnow);
        return !isInHighLight && !isInView;
    }

    private boolean isInView(MotionEvent ev, View view) {
        // getX and getY give the child's position within its parent plus translation, which
        // matches the event coordinates when that parent is this group.
        float id_startX = view.getX();
        float id_startY = view.getY();
        float id_endX = id_startX + view.getMeasuredWidth();
        float id_endY = id_startY + view.getMeasuredHeight();

        RectF viewRect = new RectF(id_startX, id_startY, id_endX, id_endY);

        return isInRect(ev, viewRect);
    }


    private boolean isInRect(MotionEvent event, RectF highlightRect) {
        final float x = event.getX();
        final float y = event.getY();
        final float Left = highlightRect.left;
        final float Top = highlightRect.top;
        final float Right = highlightRect.right;
        final float Bottom = highlightRect.bottom;
        // Bounds are inclusive on all four sides, so a touch exactly on an edge counts as inside.
        if ((y >= Top && y <= Bottom)) {
            if (x >= Left && x <= Right) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


}
