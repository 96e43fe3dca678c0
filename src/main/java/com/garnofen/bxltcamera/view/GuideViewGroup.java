/*
 * Darkens its whole area with a translucent overlay that has a clear circular hole near the left
 * edge, halfway down the screen. The constructor fixes the hole's bounds from screen metrics and
 * sets up an erasing paint. onDraw fills an offscreen layer with the overlay, cuts the hole and
 * composites the layer back. As a ViewGroup, it draws this before its children, so they appear
 * above the overlay.
 */
package com.garnofen.bxltcamera.view;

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
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.SizeUtils;

public class GuideViewGroup extends RelativeLayout{
    /**
     * Bounds of the hole in this view's pixel coordinates, set once in the constructor.
     */
    RectF clickRect = new RectF();

    public GuideViewGroup(Context context) {
        this(context,null);
    }

    public GuideViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    Paint maskPaint;

    public GuideViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        PointF centerPoint = new PointF();
        centerPoint.x = SizeUtils.dp2px(20);
        // The target is centred 20 units from the left edge, at half of ScreenUtils.getScreenHeight().
        centerPoint.y = com.blankj.utilcode.util.ScreenUtils.getScreenHeight() / 2;

        // Extending 18 dp each way gives a 36 dp square, so the oval is a circle; at density 2 on
        // a 1920 px screen it spans x 4 to 76 and y 924 to 996.
        clickRect.left = centerPoint.x - SizeUtils.dp2px(18);
        clickRect.top = centerPoint.y - SizeUtils.dp2px(18);
        clickRect.right = centerPoint.x + SizeUtils.dp2px(18);
        clickRect.bottom = centerPoint.y + SizeUtils.dp2px(18);

        PointF clickCenter = new PointF(clickRect.centerX(),clickRect.centerY());

        Log.i("GuideViewGroup", "clickCenter x = " + clickCenter.x);
        Log.i("GuideViewGroup", "clickCenter y = " + clickCenter.y);

        Log.i("GuideViewGroup","centerPoint x = " + centerPoint.x);
        Log.i("GuideViewGroup","centerPoint y = " + centerPoint.y);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.YELLOW);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // DST_OUT clears the destination wherever the source is drawn, using only the paint's
        // alpha, so the opaque yellow removes the overlay completely inside the oval.
        maskPaint.setXfermode(xfermode);

        // ViewGroups skip onDraw by default; this call turns it on.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Log.i("GuideViewGroup", "width " + width + "height = " + height);

        // The layer confines the erase to the overlay; drawn straight to the canvas, DST_OUT would
        // also clear whatever lies beneath.
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        //draw mask color
        canvas.drawColor(Color.parseColor("#88000000"));
        canvas.drawOval(clickRect, maskPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
