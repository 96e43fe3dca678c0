/*
 * A popup with three size options (indices 0, 1 and 2) that highlights the chosen one, reports it
 * through SizeSelectListener and closes itself. The constructor sizes the window from the screen
 * height, wires the three items and registers them with an OrientationViewHelper. Orientation
 * listening is started in showAtLocation and stopped in dismiss.
 */
package com.garnofen.ecj.tool.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnofen.bxltcamera.view.OrientationViewHelper;
import com.garnofen.ecj.R;

public class SizePopupWindow extends PopupWindow {

    private TextView sdView;
    private TextView hdView;
    private TextView fhdView;

    private SizeSelectListener listener;
    private int selectedColor;
    private int normalColor;

    private OrientationViewHelper cameraHelper;

    public SizePopupWindow(Context context) {
        super(context);

        // Height is 44% of the screen height and width is 45% of that; a 1920 pixel screen gives h
        // 844 and w 379 after truncation.
        int h = (int) (getScreenHeight(context) * 0.44);
        int w = (int) (h * 0.45);

        setWidth(w);
        setHeight(h);

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_bg));

        View contentView = LayoutInflater.from(context).inflate(R.layout.size_layout, null);
        setContentView(contentView);

        setOutsideTouchable(true);
        setAnimationStyle(R.style.camera_pop_anim_style);

        sdView = contentView.findViewById(R.id.item_sd);
        hdView = contentView.findViewById(R.id.item_hd);
        fhdView = contentView.findViewById(R.id.item_fhd);

        sdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(0);
            }
        });
        hdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(1);
            }
        });
        fhdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(2);
            }
        });

        selectedColor = context.getResources().getColor(R.color.attention_color);
        normalColor = context.getResources().getColor(R.color.text_color);

        cameraHelper = new OrientationViewHelper(context);
        cameraHelper.addRotatableView(sdView);
        cameraHelper.addRotatableView(hdView);
        cameraHelper.addRotatableView(fhdView);
    }

    /**
     * Colours only the item whose index matches, and any other value leaves all three items
     * normal; the listener is not notified.
     */
    public void setSelectedItem(int size) {
        sdView.setTextColor(size == 0 ? selectedColor : normalColor);
        hdView.setTextColor(size == 1 ? selectedColor : normalColor);
        fhdView.setTextColor(size == 2 ? selectedColor : normalColor);
    }

    /**
     * Highlights the item, notifies the listener, then dismisses, which also stops orientation
     * listening.
     */
    private void selectItem(int size) {
        this.setSelectedItem(size);
        if (listener != null) {
            listener.onSizeSelected(size);
        }
        dismiss();
    }


    public void setOnSizeSelectedListener(SizeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Listening starts only through this show method.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        cameraHelper.startOrientationListening();
    }

    @Override
    public void dismiss() {
        // Stops the orientation listening that showAtLocation started.
        super.dismiss();
        cameraHelper.stopOrientationListening();
    }

    /**
     * 获得屏幕高度
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Raw pixel height of the default display, read from WindowManager, so no laid-out view is
        // needed.
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    public interface SizeSelectListener {
        void onSizeSelected(int size);
    }
}
