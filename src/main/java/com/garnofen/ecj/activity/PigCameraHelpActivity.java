/*
 * Shows a help layout for taking the picture. The known button returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.garnofen.ecj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garnofen.ecj.R;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

/**
 * How to shoot a pig for the length estimate.
 */
public class PigCameraHelpActivity extends BaseWorkerFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pig_camera_help);
	}

	public void onKnown(View v) {
		setResult(RESULT_OK);
		finish();
	}
}
