package com.garnofen.ecj.tool.view;

import android.content.Context;

/**
 * The flash popup of the photo camera: the camera module's popup (auto, on, off) with the
 * camera's flash modes 2 auto, 3 on, 1 off.
 */
public class FlashPopupWindow extends com.garnofen.bxltcamera.view.FlashPopupWindow {
    /**
     * Indexed by the popup's item position (auto, on, off). Each value is the camera flash mode
     * for that item, so this order must follow the popup's.
     */
    private static final int[] MODES = {2, 3, 1};

    public interface FlashSelectListener {
        void onFlashSelected(int flashMode);
    }

    public FlashPopupWindow(Context context) {
        super(context);
    }

    /**
     * A mode that is not listed leaves the colours as they are.
     */
    public void setSelectedFlash(int flashMode) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == flashMode) {
                updateColors(i);
            }
        }
    }

    public void setOnFlashSelectedListener(final FlashSelectListener listener) {
        setListener(new FlashItemListener() {
            @Override
            public void onItemSelected(int index) {
                // Maps the item position back to its flash mode.
                listener.onFlashSelected(MODES[index]);
            }
        });
    }
}
