/*
 * Builds the picture-marker graphic shown at the current position.
 */
package com.frame.gis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.frame.network.R;
import com.frame.util.ToastUtils;

public class LocationMarker {


    /**
     * 定位图标
     */
    public static Graphic createLocationGraphic(Context context, Point mLocation_point) {
        Graphic pictureGraphic = null;
        // A null point shows a centred "定位失败" toast and returns null, so callers must check the
        // result before adding it to a layer.
        if (mLocation_point != null) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.location);
            PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(drawable);
            pictureGraphic = new Graphic(mLocation_point, pictureMarkerSymbol);
        } else {
            ToastUtils.showToastWithGravity(context, "定位失败", Gravity.CENTER);
        }
        return pictureGraphic;
    }
}
