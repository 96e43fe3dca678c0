/*
 * Scans a QR code from a still picture. A tap takes a picture, the JPEG is decoded to pixels and
 * read with ZXing, and a found text is posted as a TagEvent on the EventBus before the screen
 * closes. When no code is found, a toast asks for a retry and the camera keeps running. The camera
 * view runs only between onResume and onPause.
 */
package com.garnofen.ecj.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garnofen.ecj.R;
import com.garnofen.ecj.event.TagEvent;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.google.android.cameraview.CameraView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import de.greenrobot.event.EventBus;

/**
 * Reads an ear tag's QR code with the camera and hands it to the record form as a TagEvent.
 */
public class CaptureActivity extends BaseWorkerFragmentActivity {

	private CameraView cameraView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		cameraView = (CameraView) findViewById(R.id.camera_capture);
		cameraView.addCallback(new CameraView.Callback() {
			@Override
			public void onPictureTaken(CameraView view, byte[] data) {
				// Decoding happens in the picture callback, and any reader failure turns into
				// null, so an unreadable shot only asks the user to try again.
				String code = decode(data);
				if (code == null) {
					showToast("未识别到二维码，请重试");
				} else {
					EventBus.getDefault().post(new TagEvent(code));
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraView.start();
	}

	@Override
	protected void onPause() {
		cameraView.stop();
		super.onPause();
	}

	public void onScan(View v) {
		cameraView.takePicture();
	}

	/** The text of the QR code in the JPEG, or null when there is none. */
	private static String decode(byte[] jpeg) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Holds one ARGB int per pixel, filled row by row with the bitmap's width as the stride,
		// which is the layout RGBLuminanceSource reads.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
