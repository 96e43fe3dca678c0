/*
 * Runs a phone verification screen in which the user requests an SMS code and then submits it. The
 * get-code button starts a 59-second ResendTimer and sends worker message 1048905, whose handler
 * calls SendMsgTask. The verify button shows a blocking dialog and sends 1048912, whose handler
 * calls SafeVeriftTask and, on success, finishes with result code 902. Both handlers read the two
 * edit fields. Both failure paths of the send step stop the timer and re-enable the button.
 */
package com.garnofen.ecj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.toast.ToastUtils;
import com.garnofen.ecj.protocol.SafeVeriftTask;
import com.garnofen.ecj.protocol.SendMsgTask;

import java.util.Hashtable;

public class SafeVeriftActivity extends  BaseWorkerFragmentActivity  implements View.OnClickListener{
	private EditText codeEdit,phoneEdit;
	private ResendTimer resendTimer;
	private Button getCodeButton;
	private MaterialDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safeverift);
		initViews();
	}

	private void initViews(){
		codeEdit=(EditText) findViewById(R.id.safeverift_edittext);
		phoneEdit= (EditText) findViewById(R.id.safeverift_userphono);
		getCodeButton= (Button) findViewById(R.id.safeverift_getphono);
		findViewById(R.id.safeverift_goto).setOnClickListener(this);
		findViewById(R.id.safeverift_back).setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		// The countdown runs for 59000 ms and ticks every 1000 ms. onTick locks the button and
		// onFinish releases it.
		resendTimer=new ResendTimer(59000,1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.safeverift_back:
				finish();//返回
				break;
			case R.id.safeverift_getphono://发送短信
				if(TextUtils.isEmpty(phoneEdit.getText().toString())) {
					Toast.makeText(SafeVeriftActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}else{
					// The timer starts before the request is sent, so the button is locked at
					// once. Each failure path in the 1048905 handler cancels the timer and unlocks
					// it again.
					resendTimer.start();
					// worker message: send the SMS code
					sendEmptyWorkerMessage(1048905);
				}
				break;
			case R.id.safeverift_goto://验证手机
				if(TextUtils.isEmpty(phoneEdit.getText().toString())) {
					Toast.makeText(SafeVeriftActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(codeEdit.getText())){
					Toast.makeText(SafeVeriftActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog is built on the first verify tap and reused on later attempts.
					if (loadingDialog == null) {
						loadingDialog = new MaterialDialog.Builder(this).title("提示").content("验证中...").positiveText("退出").cancelable(true).build();
					}
					// This overrides the builder's cancelable(true), so the user cannot dismiss
					// the dialog while verification runs.
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.show();
					// worker message: verify the SMS code, once the dialog it dismisses exists
					sendEmptyWorkerMessage(1048912);
				}
				break;
		}
	}

	@Override
	public void onWorkerMessage(Message message) {
		super.onWorkerMessage(message);
		switch (message.what) {
			case 1048912:
				try {
					Hashtable<String, Object> protocol = new Hashtable<>();
					protocol.put("phoneNumber", phoneEdit.getText().toString());
					protocol.put("smsCode", codeEdit.getText().toString());
					SafeVeriftTask.CommonResponse result = new SafeVeriftTask().execute(protocol, SafeVeriftActivity.this);
					// The dialog is dismissed before the result is checked; if execute throws, the
					// catch below dismisses it.
					loadingDialog.dismiss();
					// Success needs both code 200 and this exact message text. Any other pair only
					// shows the failure toast and leaves the screen open.
					if (result.getCode() == 200 && result.getMsg().equals("验证通过!")) {
						resendTimer.cancel();
						Intent intent = new Intent();
						intent.putExtra("return", 1);
						// The caller gets result code 902 with the extra "return" set to 1.
						setResult(902, intent);
						finish();// 关闭返回
					} else {
						Toast.makeText(SafeVeriftActivity.this, "安全验证失败，请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingDialog.dismiss();
				}
				break;
			case 1048905:
				try{
					Hashtable<String, Object> protocol = new Hashtable<>();
					// The send request uses the key "mobileNum", while the verify request uses
					// "phoneNumber".
					protocol.put("mobileNum", phoneEdit.getText().toString());//保存请求参数
					protocol.put("deviceCode", NxtApp.instance.getDeviceUuid(SafeVeriftActivity.this));
					SendMsgTask.CommonResponse result = new SendMsgTask().execute(protocol, SafeVeriftActivity.this);
					if(result.getCode()==200&&result.getMsg().equals("发送成功!")){
						Toast.makeText(SafeVeriftActivity.this, "短信已发送，请注意查收", Toast.LENGTH_SHORT).show();
					}else{
						ToastUtils.showToast(SafeVeriftActivity.this,"短信发送失败，请重试");
						// The button reset is posted with runOnUiThread so that the view changes
						// run on the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								resendTimer.cancel();
								getCodeButton.setClickable(true);
								getCodeButton.setText("获取验证码");
							}
						});
					}
				}catch (RxAppException e){
					e.printStackTrace();
					// no code was sent: the button is free again at once
					ToastUtils.showToast(SafeVeriftActivity.this,"短信发送失败，请重试");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resendTimer.cancel();
							getCodeButton.setClickable(true);
							getCodeButton.setText("获取验证码");
						}
					});
				}
				break;
		}
	}
	/**
	 * Counts down the resend delay on the get-code button. For example, with 58500 ms left the
	 * label becomes 58500/1000 = "58s".
	 */
	private class ResendTimer extends CountDownTimer {
		private ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			getCodeButton.setText((millisUntilFinished / 1000) + "s");
		}
		@Override
		public void onFinish() {
			getCodeButton.setClickable(true);
			getCodeButton.setText("获取验证码");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so that no tick or finish callback touches the button after the screen
		// is gone.
		resendTimer.cancel();
	}
}
