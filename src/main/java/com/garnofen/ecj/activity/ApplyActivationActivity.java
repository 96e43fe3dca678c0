package com.garnofen.ecj.activity;

import android.os.Bundle;
import android.view.Window;

import com.garnofen.ecj.R;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

/**
 * The device activation request, opened from the login error dialog (extras "type", "userinfo").
 */
public class ApplyActivationActivity extends BaseWorkerFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_activation);
	}
}
