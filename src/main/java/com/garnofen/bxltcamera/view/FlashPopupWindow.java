/*
 * Shows a popup of three tappable text items, sized from the screen height. Tapping an item marks
 * it in a highlight colour, reports its index to a listener and closes the popup. An
 * OrientationViewHelper rotates the items with the device, and it listens only from showAtLocation
 * until dismiss.
 */
package com.garnofen.bxltcamera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnofen.bxltcamera.R;

public class FlashPopupWindow extends PopupWindow {
    private TextView sdView;
    private TextView hdView;
    private TextView fhdView;
    private FlashItemListener listener;
    private int selectedColor;
    private int normalColor;

    private OrientationViewHelper orientationHelper;

    public interface FlashItemListener {
        void onItemSelected(int index);
    }

    public FlashPopupWindow(Context context) {
        super(context);
        int screenHeight = getScreenHeight(context);
        // Height is 44% of the screen and width is 45% of that: a 1920 px screen gives 844 by 379
        // px after truncation.
        int popupWindowHeight = (int) (screenHeight * 0.44);
        int popupWindowWidth = (int) (popupWindowHeight * 0.45);
        setWidth(popupWindowWidth);
        setHeight(popupWindowHeight);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.camera_pop_bg));
        View contentView = LayoutInflater.from(context).inflate(R.layout.camera_flash_layout, null);
        setContentView(contentView);

        // With a background set, a touch outside the popup reaches it and dismisses it.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.camera_pop_anim_style);

        sdView = (TextView) contentView.findViewById(R.id.item_sd);
        hdView = (TextView) contentView.findViewById(R.id.item_hd);
        fhdView = (TextView) contentView.findViewById(R.id.item_fhd);

        // The items map to indexes 0, 1 and 2, in the same order updateColors uses.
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
        orientationHelper.addRotatableView(fhdView);
        orientationHelper.addRotatableView(hdView);
    }

    /**
     * Highlights at most one item; a checkPos outside 0 to 2 leaves all three in the normal
     * colour.
     */
    public void updateColors(int checkPos) {
        sdView.setTextColor((checkPos == 0) ? selectedColor : normalColor);
        hdView.setTextColor((checkPos == 1) ? selectedColor : normalColor);
        fhdView.setTextColor((checkPos == 2) ? selectedColor : normalColor);
    }

    /**
     * Colours update before the listener hears of the choice, and dismissing also stops
     * orientation listening.
     */
    private void onItemClicked(int pos) {
        updateColors(pos);
        if (listener != null) {
            listener.onItemSelected(pos);
        }
        dismiss();
    }

    public void setListener(FlashItemListener listener) {
        this.listener = listener;
    }

    /**
     * Only this show method starts orientation listening.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        orientationHelper.startOrientationListening();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        orientationHelper.stopOrientationListening();
    }

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Default display height in pixels, used in the constructor to size the popup.
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }
}
