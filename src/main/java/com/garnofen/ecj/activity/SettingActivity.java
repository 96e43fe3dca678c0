/*
 * Edits one server address: onCreate fills the text field from NxtApp.instance.getServerHost, and
 * onSave trims the text, stops with a toast when it is empty, or else hands it to NxtApp.saveIp
 * and closes the screen.
 */
package com.garnofen.ecj.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

/**
 * The server address (host:port/ecj), kept with NxtApp.saveIp.
 */
public class SettingActivity extends BaseWorkerFragmentActivity {

	private EditText serverEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features that are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		serverEdit = (EditText) findViewById(R.id.et_server_setting);
		serverEdit.setText(NxtApp.instance.getServerHost(this));
	}

	public void onSave(View v) {
		String server = serverEdit.getText().toString().trim();
		if (TextUtils.isEmpty(server)) {
			showToast("服务器地址不能为空");
			return;
		}
		NxtApp.instance.saveIp(this, server);
		finish();
	}
}
