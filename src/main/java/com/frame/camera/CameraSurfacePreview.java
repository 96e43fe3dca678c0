package com.frame.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;

/**
 * The camera preview: opens the back (facing 2) or front (facing 1) camera with a flash mode
 * (1 off, 2 auto, 3 on) while attached (the front one first when asked), shows it on its surface, takes pictures, focuses at a tap
 * and zooms. Tells the handler 1 when the camera opened, 2 when it could not, and 1001/1002 when
 * its surface starts and stops. A Context that is a FocusListener hears the focus results.
 */
public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {

	public interface FocusListener {
		void onFocusChanged(boolean focused);
	}

	public Camera camera;
	public boolean autoFocusEnabled = true;
	private final Handler handler;
	/**
	 * 2 is the back camera and 1 is the front camera; the back camera is the default.
	 */
	private int facing = 2;
	private int flashMode;
	private SurfaceHolder surface;

	public CameraSurfacePreview(Context context, Handler handler, int flashMode, boolean front) {
		super(context);
		this.handler = handler;
		this.flashMode = flashMode;
		this.facing = front ? 1 : 2;
		getHolder().addCallback(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		openCamera();
	}

	@Override
	protected void onDetachedFromWindow() {
		releaseCamera();
		super.onDetachedFromWindow();
	}

	private void openCamera() {
		// Only one camera handle is kept, so any open camera is freed before another is opened.
		releaseCamera();
		try {
			int wanted = facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			Camera.CameraInfo info = new Camera.CameraInfo();
			// The loop stops at the first camera facing the wanted way. With none, the camera
			// stays null.
			for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
				Camera.getCameraInfo(id, info);
				if (info.facing == wanted) {
					camera = Camera.open(id);
				}
			}
			if (camera == null) {
				handler.sendEmptyMessage(2);
				return;
			}
			Camera.Parameters parameters = camera.getParameters();
			// Any flash value other than 2 or 3 turns the flash off.
			parameters.setFlashMode(flashMode == 3 ? Camera.Parameters.FLASH_MODE_ON
					: flashMode == 2 ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			// If the surface is not there yet, surfaceCreated attaches it later.
			if (surface != null) {
				camera.setPreviewDisplay(surface);
			}
			camera.startPreview();
			handler.sendEmptyMessage(1);
		} catch (RuntimeException | IOException e) {
			// A half-opened camera is released so the next open starts from nothing.
			releaseCamera();
			handler.sendEmptyMessage(2);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Clearing the field makes later calls no-ops until a camera is opened again.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is kept so that a camera opened later can show on it.
		surface = holder;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (IOException e) {
			handler.sendEmptyMessage(2);
		}
		// 1001 is sent even when attaching failed and 2 went first.
		handler.sendEmptyMessage(1001);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; only the surface is dropped.
		surface = null;
		handler.sendEmptyMessage(1002);
	}

	public void takePicture(Camera.PictureCallback callback) {
		if (camera != null) {
			// From the first picture on, focusAt does nothing until the public field is set again.
			autoFocusEnabled = false;
			camera.takePicture(null, null, callback);
		}
	}

	/** Scales the zoom by the pinch factor. */
	public void zoomBy(float scaleFactor) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.isZoomSupported()) {
			// Zoom 0 counts as 1 so a pinch can grow it. For example, 10 × 1.2 gives 12, and 0 ×
			// 1.5 rounds to 2. The result is kept within 0 to the maximum.
			int zoom = Math.round(Math.max(1, parameters.getZoom()) * scaleFactor);
			parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
			camera.setParameters(parameters);
		}
	}

	/** Focuses and meters on the area of the view (in view pixels). */
	public void focusAt(RectF area) {
		// A view that is not laid out yet is skipped, because toCamera divides by the size.
		if (camera == null || !autoFocusEnabled || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Rect rect = new Rect(toCamera(area.left, getWidth()), toCamera(area.top, getHeight()),
				toCamera(area.right, getWidth()), toCamera(area.bottom, getHeight()));
		Camera.Parameters parameters = camera.getParameters();
		// Cameras that report no focus or metering areas keep their own. The weight of 1000 is the
		// highest that Camera.Area takes.
		if (parameters.getMaxNumFocusAreas() > 0) {
			parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
		}
		if (parameters.getMaxNumMeteringAreas() > 0) {
			parameters.setMeteringAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
		}
		camera.setParameters(parameters);
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// The result is heard only when the context implements FocusListener; otherwise it
				// is dropped.
				if (getContext() instanceof FocusListener) {
					((FocusListener) getContext()).onFocusChanged(success);
				}
			}
		});
	}

	/** Camera area coordinates run from -1000 to 1000 across the view. */
	private static int toCamera(float value, int size) {
		// In a 1080 px view, 0 maps to -1000, 540 to 0 and 1080 to 1000. A ring that runs past an
		// edge is clamped.
		return Math.max(-1000, Math.min(1000, (int) (value / size * 2000 - 1000)));
	}

	/**
	 * The facing argument picks the camera, whatever this method is called.
	 */
	public void useBackCamera(int facing, int flashMode) {
		this.facing = facing;
		this.flashMode = flashMode;
		openCamera();
	}

	/**
	 * This does the same as useBackCamera: the facing argument decides which camera opens.
	 */
	public void useFrontCamera(int facing, int flashMode) {
		this.facing = facing;
		this.flashMode = flashMode;
		openCamera();
	}
}
