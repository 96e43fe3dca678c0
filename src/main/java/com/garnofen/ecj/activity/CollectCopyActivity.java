package com.garnofen.ecj.activity;

import android.os.Bundle;

import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

/**
 * Copies a policy (extra "T_PLY") into a new survey.
 */
public class CollectCopyActivity extends BaseWorkerFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
