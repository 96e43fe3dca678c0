/*
 * Shows a watermarked picture with confirm and cancel buttons, and forwards either choice to a
 * PreviewListener that the host sets after newInstance. The bitmap is held in a field from
 * newInstance until onCreateView binds it to the image view. onCreateAnimation supplies the
 * entering and leaving animations.
 */
package com.garnofen.bxltcamera.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.garnofen.bxltcamera.R;
import com.garnofen.bxltcamera.view.CameraToast;
import com.garnofen.bxltcamera.watermark.WatermarkResult;

public class PreviewFragment extends Fragment {

    public interface PreviewListener {
        void onCancel();

        void onConfirm(Bitmap bitmap);
    }

    private ImageView confirmButton, cancelButton, previewImage;
    private ViewGroup imageContainer;
    private ViewGroup toolsPanel;
    /**
     * Set by the host; taps before it is set are ignored.
     */
    private PreviewListener listener;
    private Bitmap bitmap;

    public static PreviewFragment newInstance(WatermarkResult result) {
        PreviewFragment fragment = new PreviewFragment();
        // kept in the fragment, not in its arguments, which are saved with the screen's state
        fragment.bitmap = result.getBitmap();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container.
        View view = inflater.inflate(R.layout.camera_preview_layout, container, false);

        confirmButton = (ImageView) view.findViewById(R.id.iv_confirm);
        cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
        previewImage = (ImageView) view.findViewById(R.id.iv_preview);
        toolsPanel = (ViewGroup) view.findViewById(R.id.tools_panel);

        // The same bitmap instance is what onConfirm hands to the listener.
        previewImage.setImageBitmap(bitmap);

        imageContainer = (ViewGroup) view.findViewById(R.id.rel_image);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(bitmap);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left edge is the tools panel's screen x minus the image width implied by aspect ratio; e.g.
     * a 4000×3000 bitmap gives ratio 1.333, so a ScreenUtils.getScreenHeight() of 1080 yields width 1440.
     */
    private Rect computeImageRect(Bitmap bitmap, View view) {
        Rect rect = new Rect();
        double aspectRatio = bitmap.getWidth() * 1.0d / bitmap.getHeight();
        double imageWidth = ScreenUtils.getScreenHeight() * aspectRatio;
        int[] locationArr = new int[2];
        toolsPanel.getLocationOnScreen(locationArr);
        // For example, with the tools panel at screen x 1700 and an image width of 1440, left
        // becomes 260.
        rect.left = locationArr[0] - (int) imageWidth;
        // The top, right and bottom edges come from the given view's own position within its
        // parent.
        rect.top = view.getTop();
        rect.right = view.getRight();
        rect.bottom = view.getBottom();
        return rect;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transit and nextAnim are ignored; only enter picks the show or hide animation, so both
        // adding and removing animate.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.camera_fragment_show);
        }
        return AnimationUtils.loadAnimation(getContext(), R.anim.camera_fragment_hide);
    }

    /**
     * Replaces any earlier listener; the click handlers read the field when tapped, so setting it
     * after the view exists still takes effect.
     */
    public void setListener(@NonNull PreviewListener listener) {
        this.listener = listener;
    }
}
