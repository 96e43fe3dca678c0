/*
 * Builds the framed watermark image and draws its elements. Setting the source bitmap immediately
 * creates a new bitmap of preview width and band-plus-preview-plus-band height. The bands are
 * filled with whitened copies of the source's top and bottom edges, and the whole source is scaled
 * between them, so the layout must already be set. The drawLine and drawLogo methods then paint
 * onto that result in place using positions from the layout. build wraps the result and fails if
 * none was composed.
 */
package com.garnofen.bxltcamera.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.garnofen.bxltcamera.layout.Colors;
import com.garnofen.bxltcamera.layout.WatermarkLayout;
import com.google.android.cameraview.Size;

public abstract class WatermarkComposer {

    WatermarkLayout layout;

    Bitmap sourceBitmap;

    /**
     * Composed output; null until setSourceBitmap runs, and the bitmap the builder passes to every
     * draw call.
     */
    protected Bitmap result;

    public WatermarkComposer() {
    }

    public WatermarkComposer setLayout(WatermarkLayout layout) {
        this.layout = layout;
        return this;
    }

    public WatermarkComposer setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        result = composeWatermark(this.sourceBitmap);
        return this;
    }

    /**
     * Package-private here; WatermarkBuilder overrides it as public.
     */
    WatermarkResult build() {
        if (result == null) {
            throw new NullPointerException("the bitmap is null");
        }
        return new BitmapWatermarkResult(result);
    }

    protected Bitmap drawLogo(Bitmap bitmap, Bitmap logo) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect logoBound = layout.getCornerRect();
        // Factor that fits the logo to the corner box height; a 42-pixel box and a 200x100 logo
        // give 0.42, so the width is 84.
        double transY = logoBound.height() * 1.0 / logo.getHeight() * 1.0;
        double w = transY * logo.getWidth();

        Rect targetRect = new Rect();
        targetRect.right = logoBound.right;
        targetRect.bottom = logoBound.bottom;
        targetRect.top = logoBound.top;
        // Right-aligned in the box and extended leftward by the scaled width, 607 - 84 = 523 at
        // scale 1, so the box's own width is not used.
        targetRect.left = targetRect.right - (int)w;

        Log.i("WaterMark", targetRect.left + "|" + targetRect.top + "|" + targetRect.right + "|" + targetRect.bottom);
        // A null source rect draws the whole logo stretched into targetRect.
        canvas.drawBitmap(logo, null, targetRect, paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }


    /**
     * White shadowed text at the title position just below the top band; the Y value is the text
     * baseline.
     */
    protected Bitmap drawLine1(Bitmap bitmap, String text) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(layout.getSmallTextSize());

        applyTypeface(paint);
        paint.setShadowLayer(layout.getShadowRadius(), layout.getShadowDx(), layout.getShadowDy(), layout.getShadowColor());
        canvas.drawText(text, layout.getTitleX(), layout.getTitleY(), paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * White shadowed text near the bottom of the preview area, at the layout's bottom Y.
     */
    protected Bitmap drawLine2(Bitmap bitmap, String text) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(layout.getSmallTextSize());
        applyTypeface(paint);

        paint.setShadowLayer(layout.getShadowRadius(), layout.getShadowDx(), layout.getShadowDy(), layout.getShadowColor());
        canvas.drawText(text, layout.getTimeX(), layout.getBottomY(), paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Uses the shared static typeface when set, otherwise leaves the paint's default.
     */
    private Paint applyTypeface(Paint paint) {
        if (WatermarkLayout.typeface != null) {
            paint.setTypeface(WatermarkLayout.typeface);
        }

        return paint;
    }


    /**
     * Gray unshadowed text in the top band; getLineHeight serves as its baseline Y.
     */
    protected Bitmap drawLine3(Bitmap bitmap, String text) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Colors.grayColor);
        paint.setTextSize(layout.getTitleTextSize());
        applyTypeface(paint);

        canvas.drawText(text, layout.getLeftX(), layout.getLineHeight(), paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Second gray top-band line, with its baseline 68 scaled pixels down.
     */
    protected Bitmap drawLine4(Bitmap bitmap, String text) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Colors.grayColor);
        paint.setTextSize(layout.getTitleTextSize());
        applyTypeface(paint);

        canvas.drawText(text, layout.getLineX(), layout.getLine2Y(), paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }


    /**
     * Gray line in the bottom band, with its baseline 36 scaled pixels below the band's top edge.
     */
    protected Bitmap drawLine5(Bitmap bitmap, String text) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Colors.grayColor);
        paint.setTextSize(layout.getTitleTextSize());
        applyTypeface(paint);

        canvas.drawText(text, layout.getLine3X(), layout.getLine3Y(), paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }


    /**
     * Second gray bottom-band line, with its baseline 68 scaled pixels below the band's top edge.
     */
    protected Bitmap drawLine6(Bitmap bitmap, String text) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Colors.grayColor);
        paint.setTextSize(layout.getTitleTextSize());
        applyTypeface(paint);

        canvas.drawText(text, layout.getLine4X(), layout.getLine4Y(), paint);

        canvas.save();
        canvas.restore();

        return bitmap;
    }

    /**
     * Called from setSourceBitmap, so setLayout must come first or this throws.
     */
    protected Bitmap composeWatermark(Bitmap bitmap) {
        if (layout == null) {
            throw new IllegalStateException("Call setSizeConfig first");
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(false);

        Paint whitePaint = new Paint(paint);
        whitePaint.setColor(Color.WHITE);
        // Alpha 212 of 255, so the bands are mostly white with the source faintly showing through.
        whitePaint.setAlpha(212);

        Size topSize = layout.getTopSize();
        Size bottomSize = layout.getBottomSize();
        int previewWidth = layout.getPreviewSize().getWidth();
        int previewHeight = layout.getPreviewSize().getHeight();
        int resultWidth = previewWidth;
        // For a 640x480 preview this is 80 + 480 + 80 = 640 pixels.
        int resultHeight = topSize.getHeight() + previewHeight + bottomSize.getHeight();
        // ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of color depth.
        Bitmap resultIcon = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(resultIcon);

        //bottom draw

        Rect srcRect = new Rect(0, previewHeight - bottomSize.getHeight(),
                previewWidth, previewHeight);
        // Source rows are taken in preview coordinates: the last band-height rows, 400 to 480 for
        // a 480-high preview, are copied to the result's last rows, 560 to 640.
        Rect dstRect = new Rect(0, resultHeight - bottomSize.getHeight(),
                previewWidth, resultHeight);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        // The overlay is drawn after the copy so the band becomes a frosted background for the
        // gray lines.
        canvas.drawRect(dstRect, whitePaint);

        //top draw
        srcRect = new Rect(0, 0, topSize.getWidth(), topSize.getHeight());
        // The top band copies the source's first rows to the same place in the result.
        dstRect = new Rect(srcRect);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        canvas.drawRect(dstRect, whitePaint);

        //center draw: whole source scaled between the top and bottom bands
        srcRect = null;
        // Starts at the top band's bottom edge, taken from the previous dstRect, and ends where
        // the bottom band begins. The null source rect stretches the entire source into it,
        // covering rows 80 to 560 for a 480-high preview.
        dstRect = new Rect(dstRect.left, dstRect.bottom, previewWidth, resultHeight - bottomSize.getHeight());
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return resultIcon;
    }

}
