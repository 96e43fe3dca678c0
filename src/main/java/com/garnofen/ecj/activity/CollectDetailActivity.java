package com.garnofen.ecj.activity;

import android.os.Bundle;
import android.view.Window;

import com.garnofen.ecj.R;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

/**
 * The record screen, opened on CommonEntity's record of NxtApp.productName.
 */
public class CollectDetailActivity extends BaseWorkerFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect_detail);
	}
}
