/*
 * Shows a captured bitmap at full screen height in a PhotoView and lets the user confirm it,
 * cancel it, or (in intelligence mode) send the saved image file for recognition. newInstance
 * packs the bitmap, file path, stroke and text sizes and rotation into arguments that onCreateView
 * unpacks. All drawing goes onto editedBitmap, a mutable copy, so originalBitmap keeps the
 * captured pixels. A recognition run sets recognizing, shows a centred spinner and arms a
 * one-minute timeout. Success and failure both pass through recognitionCallback, and success
 * animates a measurement line and length label onto editedBitmap, which confirm then hands to the
 * PreviewListener.
 */
package com.garnofen.ecj.tool.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.garnofen.bxltcamera.view.OrientationViewHelper;
import com.garnofen.bxltcamera.watermark.WatermarkResult;
import com.garnofen.ecj.R;
import com.garnofen.ecj.db.entity.RecognitionResult;
import com.garnofen.ecj.protocol.RecognitionTask;
import com.garnofen.ecj.tool.BitmapBinder;
import com.garnofen.ecj.view.CenterToast;
import com.garnofen.ecj.view.DotProgressView;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class PreviewFragment extends Fragment {
    private RelativeLayout rootLayout;
    private ImageView confirmButton;
    private ImageView cancelButton;
    private PhotoView previewView;
    private ViewGroup toolsPanel;
    private RelativeLayout imageLayout;
    private ImageView recognitionButton;
    private String imagePath;
    private PreviewListener listener;
    private Bitmap originalBitmap;
    private Bitmap editedBitmap;
    /**
     * Length text passed to onConfirm: empty until a recognition succeeds, and reset to empty on
     * failure.
     */
    private String resultText = "";
    /**
     * Set by the first confirm tap that reaches a listener and never cleared, so every later
     * confirm tap is ignored.
     */
    private boolean confirmed = false;

    /**
     * Stroke width and text size in pixels, taken from the arguments; drawMeasureLine treats zero
     * as unset and uses 4 and 30 instead.
     */
    private int lineSize;
    private int textSize;
    private int screenRotation;
    /**
     * Optional label font, set through setTypeface; while null the label keeps the default Paint
     * typeface.
     */
    private Typeface typeface;

    private OrientationViewHelper cameraHelper;
    /**
     * Width and height from getDisplaySize for editedBitmap; only the width is applied to
     * previewView.
     */
    private int[] displaySize;
    private RecognitionTask recognitionTask;
    /**
     * Kept as a field so onDestroyView can cancel a running line animation.
     */
    private ValueAnimator animator;
    private DotProgressView progressView;
    /**
     * Blocks a second recognition start and blocks cancel while a request runs; showProgress reads
     * it to decide whether to arm the timeout.
     */
    private boolean recognizing;
    /**
     * Because showProgress and onDestroyView remove timeoutRunnable before posting, at most one
     * timeout is pending at a time.
     */
    private Handler handler = new Handler();

    /**
     * Posted by showProgress while recognizing is true. If no result arrives within a minute it
     * cancels the request and reports failure through the same callback path, which clears the
     * flag and removes the spinner.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            recognitionTask.cancel();
            recognitionCallback.onFailure("网络不给力，请稍后再试");
        }
    };

    /**
     * Both branches clear recognizing before calling showProgress(false), so the pending timeout
     * is removed and not re-armed. The field also holds the callback strongly, since
     * startRecognition hands it to the task only through a WeakReference.
     */
    RecognitionTask.RecognitionCallback recognitionCallback = new RecognitionTask.RecognitionCallback() {
        @Override
        public void onSuccess(RecognitionResult result) {
            recognizing = false;
            showProgress(false);
            // Stores only the numeric length, without the label text and unit that showResult
            // draws.
            resultText = String.valueOf(result.getLength());
            showResult(result);
        }

        @Override
        public void onFailure(String message) {
            recognizing = false;
            showProgress(false);
            resultText = "";
            showTip(message);
        }
    };

    /**
     * The bitmap is passed through putBinder as a BitmapBinder; every key string here must match
     * the one read in onCreateView.
     */
    public static PreviewFragment newInstance(WatermarkResult watermarkResult, boolean intelligence, String filePath,
                                              int lineSize, int textSize, int screenRotation) {
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle data = new Bundle();
        data.putBinder("arg_bitmap", new BitmapBinder(watermarkResult.getBitmap()));
        data.putBoolean("arg_intelligence", intelligence);
        data.putString("arg_path", filePath);
        data.putInt("arg_line_size", lineSize);
        data.putInt("arg_text_size", textSize);
        data.putInt("arg_screen_rotation", screenRotation);
        previewFragment.setArguments(data);
        return previewFragment;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.preview_layout, null, false);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击，不做处理
            }
        });

        confirmButton = rootLayout.findViewById(R.id.iv_confirm);
        cancelButton = rootLayout.findViewById(R.id.iv_cancel);
        previewView = rootLayout.findViewById(R.id.iv_preview);
        toolsPanel = rootLayout.findViewById(R.id.tools_panel);
        imageLayout = rootLayout.findViewById(R.id.rel_image);
        recognitionButton = rootLayout.findViewById(R.id.iv_recognition);

        Bundle bundle = getArguments();
        // Relies on the arguments set by newInstance; without them the Bundle or the binder cast
        // would fail here.
        originalBitmap = ((BitmapBinder) (bundle.getBinder("arg_bitmap"))).getBitmap();

        previewView.setImageBitmap(originalBitmap);

        boolean intelligence = bundle.getBoolean("arg_intelligence");
        imagePath = bundle.getString("arg_path");
        lineSize = bundle.getInt("arg_line_size");
        textSize = bundle.getInt("arg_text_size");
        screenRotation = bundle.getInt("arg_screen_rotation");

        // Intelligence mode shows the recognition button in place of confirm; showResult swaps
        // them back once a result arrives.
        confirmButton.setVisibility(intelligence ? View.GONE : View.VISIBLE);
        recognitionButton.setVisibility(intelligence ? View.VISIBLE : View.GONE);

        // Canvas needs a mutable bitmap, so drawing targets this copy and the original stays as
        // captured.
        editedBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);

        recognitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizing) {
                    return;
                }
                startRecognition();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirmed()) { //已经在确认状态，不许重复处理
                    return;
                }
                // confirmed is set only when a listener exists, so a tap made before setListener
                // can be repeated later.
                if (listener != null) {
                    confirmed = true;
                    listener.onConfirm(editedBitmap, resultText);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求中，不允许操作
                if (recognizing) {
                    return;
                }
                if (listener != null) {
                    listener.onCancel();
                    if (recognitionTask != null && recognizing) {
                        recognitionTask.cancel();
                    }
                }
            }
        });

        // Example: a 4000x3000 bitmap on a screen 1080 pixels high gives a ratio of 1.333 and a
        // result of {1440, 1080}.
        displaySize = getDisplaySize(editedBitmap);

        // Posted so it runs after the view is attached and has layout params from its parent; only
        // the width is overridden.
        previewView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams imageParams = previewView.getLayoutParams();
                imageParams.width = displaySize[0];
                previewView.setLayoutParams(imageParams);
            }
        });

        // Applies the initial rotation from the arguments; the same four views are then registered
        // with cameraHelper.
        previewView.setRotation(screenRotation);
        confirmButton.setRotation(screenRotation);
        cancelButton.setRotation(screenRotation);
        recognitionButton.setRotation(screenRotation);

        cameraHelper = new OrientationViewHelper(getActivity());
        cameraHelper.addRotatableView(previewView);
        cameraHelper.addRotatableView(confirmButton);
        cameraHelper.addRotatableView(cancelButton);
        cameraHelper.addRotatableView(recognitionButton);
        if (cameraHelper != null) {
            cameraHelper.startOrientationListening();
        }

        return rootLayout;
    }

    /**
     * recognizing is set before showProgress(true) so that the timeout gets armed. If request
     * throws IOException, the flag is cleared first so that showProgress(false) removes the
     * spinner without re-arming. imagePath must be non-null for new File.
     */
    private void startRecognition() {
        File originFile = new File(imagePath);

        try {
            recognizing = true;
            showProgress(true);

            recognitionTask = new RecognitionTask();
            WeakReference<RecognitionTask.RecognitionCallback> callback = new WeakReference<>(recognitionCallback);
            recognitionTask.request(originFile, getActivity(), callback);


        } catch (IOException e) {
            recognizing = false;
            showProgress(false);
            e.printStackTrace();
        }
    }

    /**
     * Always drops any pending timeout, then re-arms a one-minute timeout only while recognizing
     * is true, so callers must update the flag first. Each show=true adds a new 64dp
     * DotProgressView, and show=false removes only the most recent one.
     */
    private void showProgress(boolean show) {
        handler.removeCallbacks(timeoutRunnable);
        if (recognizing) {
            handler.postDelayed(timeoutRunnable, 60 * 1000); //超过一分钟，超时
        }

        if (show) {
            //居中显示
            progressView = new DotProgressView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = SizeUtils.dp2px(64);
            layoutParams.height = SizeUtils.dp2px(64);

            // Centres the spinner on the rect: a rect centre of (700, 540) with a 192px spinner
            // (64dp at density 3) gives leftMargin 604 and topMargin 444.
            Rect rect = this.getImageRect(editedBitmap, previewView);
            layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
            layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;

            rootLayout.addView(progressView, layoutParams);
        } else {
            if (progressView != null && rootLayout.indexOfChild(progressView) != -1) {
                rootLayout.removeView(progressView);
            }
        }
    }

    /**
     * If confirmButton is rotated by exactly 180 degrees, the toast gets GONE instead of VISIBLE.
     * The work is posted so that it runs on the preview's UI thread, and nothing is shown once the
     * fragment has no activity.
     */
    private void showTip(String tip) {
        boolean reversed = confirmButton.getRotation() == 180;
        int targetVisible = reversed ? View.GONE : View.VISIBLE;

        if (getActivity() != null) {
            previewView.post(new Runnable() {
                @Override
                public void run() {
                    Rect rect = getImageRect(editedBitmap, previewView);
                    CenterToast.makeText(imageLayout, tip, 2000).show(rect, targetVisible);
                }
            });
        }
    }

    /**
     * Expects getEst_points to hold at least two [x, y] pairs in editedBitmap pixel coordinates,
     * since they are drawn straight onto it; the Point defaults are always overwritten. Swapping
     * recognition for confirm lets the annotated bitmap be confirmed.
     */
    private void showResult(RecognitionResult result) {
        recognitionButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);

        Point startPoint = new Point(10, 500);
        Point endPoint = new Point(600, 100);

        List<List<Integer>> points = result.getEst_points();
        startPoint.x = points.get(0).get(0);
        startPoint.y = points.get(0).get(1);
        endPoint.x = points.get(1).get(0);
        endPoint.y = points.get(1).get(1);

        drawMeasureLine(startPoint, endPoint, "估算体长：" + result.getLength() + "cm");
    }

    /**
     * 图片在屏幕上显示的位置与大小
     */
    private Rect getImageRect(Bitmap bitmap, View view) {
        // Left edge is the tools panel's on-screen x minus the computed display width (a panel at
        // x 1800 with width 1440 gives 360); top, right and bottom are the view's own layout
        // bounds.
        Rect rect = new Rect();

        int[] displaySize = getDisplaySize(bitmap);

        int[] location = new int[2];
        toolsPanel.getLocationOnScreen(location);

        rect.left = location[0] - displaySize[0];
        rect.top = view.getTop();
        rect.right = view.getRight();
        rect.bottom = view.getBottom();

        return rect;
    }

    /**
     * Fits the bitmap to the full screen height while keeping its aspect ratio; the width is
     * truncated toward zero.
     */
    private int[] getDisplaySize(Bitmap bitmap) {
        double imageRatio = bitmap.getWidth() * 1.0d / bitmap.getHeight();

        int height = ScreenUtils.getScreenHeight();
        int width = (int) (height * imageRatio);

        return new int[]{width, height};
    }

    /**
     * Listening is paired with the lifecycle: resumed here, stopped in onPause, and also started
     * in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraHelper != null) {
            cameraHelper.startOrientationListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cameraHelper != null) {
            cameraHelper.stopOrientationListening();
        }
    }

    /**
     * Cancels the animation so that no frame draws after the view is gone, and removes the timeout
     * so that it cannot fire on a destroyed view.
     */
    @Override
    public void onDestroyView() {
        if (previewView != null) {
            previewView.setImageBitmap(null);
        }
        if (animator != null) {
            animator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroyView();
    }

    /**
     * Cancels the last task created, if any, whether or not its request has finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recognitionTask != null) {
            recognitionTask.cancel();
        }
    }

    /**
     * onConfirm receives editedBitmap itself, annotated if a result was drawn, together with
     * resultText.
     */
    public interface PreviewListener {
        void onConfirm(Bitmap bitmap, String result);

        void onCancel();
    }

    /**
     * Confirm and cancel taps have no effect until a listener has been set here.
     */
    public void setListener(@NonNull PreviewListener listener) {
        this.listener = listener;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Animates x linearly from start to end over one second. Each frame strokes a path from the
     * start point to (x, getLineY(x)) onto editedBitmap, so the line grows over the earlier
     * strokes. When the animation ends, the label is drawn rotated at the midpoint. Example: (100,
     * 400) to (500, 200) puts frame x 300 at y 300.
     */
    private void drawMeasureLine(final Point startPoint, final Point endPoint, final String text) {

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineSize == 0 ? 4 : lineSize);
        paint.setStyle(Paint.Style.STROKE);

        //变化的轨迹（所有的x坐标）
        animator = ValueAnimator.ofInt(startPoint.x, endPoint.x);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int endValueX = (int) animation.getAnimatedValue();
                Log.i("Path Animation", "endValueX = " + endValueX + "| endValueY" + getLineY(startPoint, endPoint, endValueX));
                Canvas canvas = new Canvas(editedBitmap);
                Path path = new Path();
                path.moveTo((float) startPoint.x, (float) startPoint.y);
                path.lineTo(endValueX, (int) getLineY(startPoint, endPoint, endValueX));
                canvas.drawPath(path, paint);
                canvas.save();
                canvas.restore();

                // Setting the same bitmap again makes the preview show the pixels that were just
                // drawn.
                previewView.setImageBitmap(editedBitmap);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                if (typeface != null) {
                    textPaint.setTypeface(typeface);
                }
                textPaint.setTextSize(textSize == 0 ? 30f : textSize);

                Canvas canvas = new Canvas(editedBitmap);
                float textWidth = textPaint.measureText(text);

                canvas.save();

                // atan keeps the angle between -90 and 90 degrees, so the label follows the line
                // without turning upside down; a slope of -0.5 gives about -26.6 degrees.
                float angle = (float) Math.toDegrees(Math.atan(getSlope(startPoint, endPoint)));//角度
                Point point = getMidPoint(startPoint, endPoint, textWidth);

                // 按选定的角度和坐标旋转
                canvas.rotate(angle, point.x, point.y);

                //在画布上显示文字
                canvas.drawText(text, point.x, point.y, textPaint);
                canvas.restore();

                previewView.setImageBitmap(editedBitmap);
            }
        });
        animator.start();
    }

    /**
     * Integer midpoint of the segment, lifted by half of textSize: (100, 400) and (500, 200) with
     * textSize 30 give (300, 285).
     */
    private Point getMidPoint(Point startPoint, Point endPoint, float textWidth) {
        int sx = startPoint.x;
        int sy = startPoint.y;
        int ex = endPoint.x;
        int ey = endPoint.y;

        int x = (ex + sx) / 2;
        int y = (ey + sy) / 2 - textSize / 2;

        return new Point(x, y);
    }

    //获取线段上的y
    private float getLineY(Point startPoint, Point endPoint, int x) {
        // Evaluates y = kx + b; when k is zero it returns endPoint.y, which then equals
        // startPoint.y.
        float k = getSlope(startPoint, endPoint);
        float b = getIntercept(startPoint, endPoint, k);
        return k == 0 ? endPoint.y : k * x + b;
    }

    //获取线段的偏置量
    private float getIntercept(Point startPoint, Point endPoint, float k) {
        // b = y0 - x0 * k; for (100, 400) with k = -0.5, b = 400 + 50 = 450.
        return startPoint.y - startPoint.x * k;
    }

    //获取线段的斜率
    private float getSlope(Point startPoint, Point endPoint) {
        // The cast makes this a float division; equal x values give an infinite slope, or NaN if
        // the two points coincide.
        float v = (endPoint.y - startPoint.y) / (float) (endPoint.x - startPoint.x);

        Log.i("K值=", v + "");

        return v;
    }
}
