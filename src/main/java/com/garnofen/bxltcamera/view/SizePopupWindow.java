/*
 * Shows a popup of three tappable size items whose dimensions come from the screen height. Tapping
 * an item highlights it, passes its index to the registered listener and closes the popup. The
 * items are handed to an OrientationViewHelper so they turn with the device, and sensor updates
 * run only between showAtLocation and dismiss.
 */
package com.garnofen.bxltcamera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnofen.bxltcamera.R;

public class SizePopupWindow extends PopupWindow {
    private TextView sdView;
    private TextView hdView;
    private TextView fhdView;
    private SizeItemListener listener;
    private int selectedColor;
    private int normalColor;

    private OrientationViewHelper orientationHelper;

    public interface SizeItemListener {
        void onItemSelected(int index);
    }

    public SizePopupWindow(Context context) {
        super(context);
        int screenHeight = getScreenHeight(context);
        // The popup height is 44% of the screen and its width is 45% of that height: a 2340 px
        // screen gives 1029 by 463 px after truncation.
        int popupWindowHeight = (int) (screenHeight * 0.44);
        int popupWindowWidth = (int) (popupWindowHeight * 0.45);
        setWidth(popupWindowWidth);
        setHeight(popupWindowHeight);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.camera_pop_bg));
        View contentView = LayoutInflater.from(context).inflate(R.layout.camera_size_layout, null);
        setContentView(contentView);

        // Because a background drawable is set, touching outside the popup dismisses it.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.camera_pop_anim_style);

        sdView = (TextView) contentView.findViewById(R.id.item_sd);
        hdView = (TextView) contentView.findViewById(R.id.item_hd);
        fhdView = (TextView) contentView.findViewById(R.id.item_fhd);

        // Taps on the three items report indexes 0, 1 and 2, matching the positions updateColors
        // checks.
        sdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(0);
            }
        });
        hdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(1);
            }
        });
        fhdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(2);
            }
        });
        selectedColor = context.getResources().getColor(R.color.camera_attention_color);
        normalColor = context.getResources().getColor(R.color.camera_text_color);

        orientationHelper = new OrientationViewHelper(context);
        orientationHelper.addRotatableView(sdView);
        orientationHelper.addRotatableView(hdView);
        orientationHelper.addRotatableView(fhdView);
    }

    /**
     * Exactly one item gets the highlight colour for checkPos 0, 1 or 2; any other value shows all
     * items in the normal colour.
     */
    public void updateColors(int checkPos) {
        sdView.setTextColor((checkPos == 0) ? selectedColor : normalColor);
        hdView.setTextColor((checkPos == 1) ? selectedColor : normalColor);
        fhdView.setTextColor((checkPos == 2) ? selectedColor : normalColor);
    }

    /**
     * The highlight is applied first, then the listener is told, and dismiss then also stops the
     * orientation sensor.
     */
    private void onItemClicked(int pos) {
        updateColors(pos);
        if (listener != null) {
            listener.onItemSelected(pos);
        }
        dismiss();
    }

    public void setListener(SizeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Sensor updates begin only when the popup is shown through this method.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        orientationHelper.startOrientationListening();
    }

    /**
     * Any dismissal through this method, whether from an item tap or an outside touch, also
     * disables the orientation detector.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        orientationHelper.stopOrientationListening();
    }

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display height in pixels, used only by the constructor to size the popup.
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }
}
