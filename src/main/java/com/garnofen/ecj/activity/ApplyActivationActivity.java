/*
 * Shows the company number and user name of the user in the "userinfo" extra and, on submit, asks
 * the server to activate this device for that user. The tap only queues worker message 1048838.
 * onWorkerMessage then builds the request parameters, sends them with ApplyDeviceTask, toasts the
 * server's message and closes the screen when the reply is OK.
 */
package com.garnofen.ecj.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.entity.User;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.protocol.ApplyDeviceTask;
import com.garnofen.ecj.util.DeviceUtils;

import java.util.Hashtable;

/**
 * The device activation request (applyDevice.json), opened from the login error dialog
 * with the extras "type" and "userinfo".
 */
public class ApplyActivationActivity extends BaseWorkerFragmentActivity {

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_activation);
		// The extra must be present: a missing user fails on the next line and again on submit.
		user = (User) getIntent().getSerializableExtra("userinfo");
		((TextView) findViewById(R.id.tv_user_activation)).setText(user.getCompanyNo() + " / " + user.getUserName());
	}

	public void onSubmit(View v) {
		sendEmptyWorkerMessage(1048838);
	}

	@Override
	public void onWorkerMessage(Message msg) {
		if (msg.what == 1048838) {
			try {
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("appType", CommonData.appType);
				params.put("deviceModel", Build.BRAND + Build.MODEL);
				params.put("deviceParam", DeviceUtils.getDeviceParam(this));
				params.put("mobileOS", "android" + Build.VERSION.RELEASE);
				params.put("imei", NxtApp.instance.getImei());
				params.put("userName", user.getUserName());
				params.put("companyNo", user.getCompanyNo());
				// A failed send throws RxAppException, which is only printed, so the screen stays
				// open with no toast.
				ApplyDeviceTask.CommonResponse response = new ApplyDeviceTask().send(params, this);
				showToast(response.getMsg());
				if (response.isOk()) {
					finish();
				}
			} catch (RxAppException e) {
				e.printStackTrace();
			}
		}
	}
}
