/*
 * Shows an enlarged view of the map around a touch point. showAt copies a square of the map's
 * drawing cache centred on the point, doubles its size and marks the view active. onDraw then
 * paints that bitmap inset by 8 pixels, with a green frame and a red crosshair at its centre. hide
 * clears the flag and recycles the bitmap, so a new showAt is needed before anything is drawn
 * again.
 */
package com.frame.gis.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.esri.android.map.MapView;
import com.frame.util.DisplayUtils;

public class MagnifierView extends View {

    private MapView mapView;
    private Bitmap magnifiedBitmap;
    private boolean active = false;
    /**
     * Set once in the constructor to a quarter of the screen width, which makes the magnifier
     * square.
     */
    private int width, height;

    public MagnifierView(Context context, MapView mapView) {
        super(context);
        this.mapView = mapView;
        width =DisplayUtils.getScreenWidth(context) /4;
        height = width;
    }

    public void hide() {
        active = false;
        try {
            // If no bitmap has been made yet, the exception is swallowed and the view is not
            // invalidated.
            magnifiedBitmap.recycle();
            invalidate();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!active) return;
        try {
            Paint paint = new Paint();
            paint.setFilterBitmap(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setDither(true);
            if (magnifiedBitmap != null && !magnifiedBitmap.isRecycled()) {
                canvas.drawBitmap(magnifiedBitmap, 8, 8, paint);
            }
            ///画矩形
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(2);
            // The frame corners sit at the 8-pixel offset and at that offset plus the bitmap size,
            // tracing the bitmap's edge.
            canvas.drawLine(8, 8, magnifiedBitmap.getWidth() + 8, 8, paint); 
            canvas.drawLine(8, 8, 8, magnifiedBitmap.getHeight() + 8, paint);  
            canvas.drawLine(magnifiedBitmap.getWidth() + 8, 8,   
                    magnifiedBitmap.getWidth() + 8, magnifiedBitmap.getHeight() + 8,   
                    paint);  
           canvas.drawLine(8, magnifiedBitmap.getHeight() + 8,   
                    magnifiedBitmap.getWidth() + 8, magnifiedBitmap.getHeight() + 8,   
                   paint);  
           
           //画十字
            paint.setColor(Color.RED);
            ///横向
           canvas.drawLine(((magnifiedBitmap.getWidth()/2)-2), (magnifiedBitmap.getHeight()/2)+8, 
            		(magnifiedBitmap.getWidth()/2)+18, (magnifiedBitmap.getHeight()/2)+8,   
                   paint);  
            ///纵向
           canvas.drawLine((magnifiedBitmap.getWidth()/2)+8, (magnifiedBitmap.getHeight()/2)-2, 
        		   (magnifiedBitmap.getWidth()/2)+8, (magnifiedBitmap.getHeight()/2)+18,  
                   paint);  
        } catch (Exception e) {
        }

    }

    public void showAt(float pointX, float pointY) {
        float w2 = width / 2f;
        float h2 = height / 2f;

        // The region starts a quarter width left of and above the point and is half the width
        // across, so the point sits at its centre; on a 1080-pixel screen width is 270 and the
        // region is 135 by 135 from pointX-67.5.
        Bitmap bm = mapView.getDrawingMapCache( 	
        		   		pointX - (w2/2f), 
                        pointY - (h2/2f),
                        (int)w2,
                        (int)h2
                        );

        if (bm != null) {
            try {
                active = true;
                // Doubling brings the copy back to about the view width, 270 pixels in the
                // example, without filtering.
                magnifiedBitmap = Bitmap.createScaledBitmap(
                        bm,
                        bm.getWidth() * 2,
                        bm.getHeight() * 2,
                        false
                );

                invalidate();
            } catch (Exception ex) {
            }
        }
    }
    
}
