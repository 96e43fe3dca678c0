/*
 * Signs a user in, online against the server or, with no network, against accounts stored locally,
 * then prepares local data and opens CollectMainActivity. At startup it sets up the storage
 * folders and the bundled geo database in the background, restores remembered credentials and asks
 * the server about app updates. Network and database work runs in onWorkerMessage, which hands
 * each result to onMessage by message code. onMessage updates the dialogs and starts the next
 * worker step, so an online login runs login, category initialisation, policy sync and survey sync
 * in that order. Server error codes drive a two-button dialog that can retry the login, start
 * verification or activation, or register the device.
 */
package com.garnofen.ecj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.PhotoDao;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.dao.UserDao;
import com.garnofen.ecj.db.entity.Category;
import com.garnofen.ecj.db.entity.Insurant;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.db.entity.User;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.event.UpdatePermissionEvent;
import com.garnofen.ecj.framework.toast.HttpConstants;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.framework.toast.PasswordEncoder;
import com.garnofen.ecj.model.Checkversion;
import com.garnofen.ecj.protocol.ApplyDeviceTask;
import com.garnofen.ecj.protocol.CheckVersionTask;
import com.garnofen.ecj.protocol.InitDataTask;
import com.garnofen.ecj.protocol.LoginTask;
import com.garnofen.ecj.protocol.SynPlyTask;
import com.garnofen.ecj.protocol.SynSrvyTask;
import com.garnofen.ecj.util.AppUpdater;
import com.garnofen.ecj.util.DeviceUtils;
import com.garnofen.ecj.util.PrefsUtil;
import com.garnofen.ecj.util.logo.WatermarkLogoLoader;
import com.garnofen.ecj.framework.toast.NetworkUtils;
import com.frame.crypto.CryptoUtil;
import com.frame.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * Message codes mean different things on each side. For example, 1048837 sleeps on the worker side
 * but opens the sync dialog on the UI side, so read a code in the switch where it lands. As this
 * class uses them, sendEmptyWorkerMessage and sendWorkerMessage feed onWorkerMessage, while
 * sendMessage and sendEmptyMessage feed onMessage.
 */
public class LoginActivity extends BaseWorkerFragmentActivity {

	private EditText companyNoEdit;

	private EditText userNameEdit;

	private EditText passwordEdit;

	private ImageView userIconView;

	private ImageView passwordIconView;

	private View userFocusView;

	private View passwordFocusView;

	private CheckBox rememberCheckBox;

	private TextView loginButton;

	/**
	 * Category database version taken from the init-data response. It stays 0 unless that response
	 * carries initData, and after an online sync it is passed to CollectMainActivity as the
	 * geoDbVersion extra.
	 */
	private int dbVersion;

	/** 是否联网登录, 0:非联网登录, 1:联网登录 */
	private int isOnlineLogin = 0;

	/**
	 * One progress dialog shared by every login stage. Each stage builds a new one in this field,
	 * and UI cases 1048834 to 1048838 dismiss whichever is current. A stage must therefore assign
	 * it before posting work whose result dismisses it.
	 */
	MaterialDialog progressDialog = null;

	/** 记住密码 */
	private boolean rememberPassword = false;

	/** 登录方式 */
	private int loginType = 0;

	private int pendingFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Adds this screen to the list of open activities kept in CommonData.
		CommonData.activeActivities.add(LoginActivity.this);
		// Pairs with unregister in onDestroy and lets onEventMainThread receive
		// UpdatePermissionEvent.
		EventBus.getDefault().register(this);
		NxtApp.instance.clientId = NxtApp.instance.loadClientId(this);
		// 初始化文件配置
		startFileConfig();

		// Must run before the restore below, because it looks up the fields and attaches the
		// checkbox listener.
		initViews();
		// Credentials are restored only when a user name was saved. onMessage blanks all three
		// keys when remember is off, so an empty name means there is nothing to restore.
		if (!TextUtils.isEmpty(PrefsUtil.loadString(this, "userName"))) {
			companyNoEdit.setText(PrefsUtil.loadString(this, "companyNo"));
			userNameEdit.setText(PrefsUtil.loadString(this, "userName"));
			passwordEdit.setText(PrefsUtil.loadString(this, "userPwd"));
			// The listener is already attached, so checking the box here also sets
			// rememberPassword to true, and the next successful online login saves the fields
			// again.
			rememberCheckBox.setChecked(true);
		}
		// 检查版本更新
		sendEmptyWorkerMessage(1048833);
	}

	private void initViews() {
		companyNoEdit = (EditText) findViewById(R.id.et_company_login);

		userNameEdit = (EditText) findViewById(R.id.et_user_login);

		passwordEdit = (EditText) findViewById(R.id.et_password_login);

		userIconView = (ImageView) findViewById(R.id.iv_user_login);

		passwordIconView = (ImageView) findViewById(R.id.iv_password_login);

		userFocusView = findViewById(R.id.view_userfocus_login);

		loginButton = (TextView) findViewById(R.id.btn_login);

		passwordFocusView = findViewById(R.id.view_pwdfocus_login);

		rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember_login);

		// The checkbox only copies its state into rememberPassword. Nothing is written to
		// preferences until an online login succeeds in onMessage.
		rememberCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						rememberPassword = isChecked;
					}
				});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * 初始化文件配置
	 */
	private void startFileConfig() {
		// A new task is created for each call because an AsyncTask instance can execute only once.
		// Its result decides whether the app may continue.
		FileConfigTask fileConfigTask = new FileConfigTask();
		fileConfigTask.execute();
	}

	/**
	 * Runs directory setup off the UI thread behind a dialog that cannot be cancelled. It reports
	 * a status string: "Y" on success, or an error text that leads to an exit dialog.
	 */
	private class FileConfigTask extends AsyncTask<String, Integer, Object> {
		private MaterialDialog dialog;

		/**
		 * Runs on the UI thread before doInBackground. Back and outside touches cannot close the
		 * dialog, so it stays until showResult dismisses it.
		 */
		protected void onPreExecute() {
			if (dialog == null) {
				dialog = new MaterialDialog.Builder(LoginActivity.this).title("文件配置")
						.content("正在配置文件目录...").positiveText("退出").cancelable(false).build();
			}
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			// execute() is called with no arguments, so params arrives here as an empty array.
			return createDirectories(params);
		}

		public void onPostExecute(Object result) {
			showResult((String) result);
		}

		/**
		 * Returns "Y" only when a storage root exists and ensureDirs succeeds, with the geo
		 * database copy done in between. I/O errors in that copy are caught inside
		 * copyGeoDatabase, so they do not change this result.
		 */
		public String createDirectories(String... directories) {
			String pathName = NxtApp.getInstance().getAppConfig().getStorageRoot();
			if (TextUtils.isEmpty(pathName)) {
				return "外置存储获取失败！";
			}
			if (NxtApp.getInstance().getAppConfig().ensureDirs()) {
				copyGeoDatabase(); // 复制数据库
				return "Y";
			} else {
				return "文件夹创建失败，请检查外置存储是否异常！";
			}
		}

		/**
		 * Runs on the UI thread after the background work. Any result other than "Y" replaces the
		 * progress dialog with an error dialog whose only button exits the process through
		 * exitCallback.
		 */
		public void showResult(String result) {
			dialog.dismiss();
			if (!"Y".equals(result)) {
				MaterialDialog errorDialog = new MaterialDialog.Builder(
						LoginActivity.this).title("文件配置")
						.content(result + "\n文件配置出错,将退出程序").positiveText("退出")
						.positiveColorRes(R.color.background_dialog_button)
						.callback(exitCallback)
						.cancelable(false).build();
				errorDialog.setCancelable(false);
				errorDialog.setCanceledOnTouchOutside(false);
				errorDialog.show();
			}
		}
	}

	/**
	 * Finishes the activity and then ends the process with System.exit(0).
	 */
	private MaterialDialog.ButtonCallback exitCallback = new MaterialDialog.ButtonCallback() {
		public void onPositive(MaterialDialog dialog) {
			dialog.dismiss();
			LoginActivity.this.finish();
			System.exit(0);
		}
	};

	/**
	 * Copies the bundled raw geo database to the configured file when the file is missing, and
	 * forces a fresh copy when versionCode has grown. Example: with a stored VersionCode of 0 on
	 * first install and a versionCode of 12, 12 is saved, any old file is deleted, the resource is
	 * copied in chunks of up to 1 MB and geoDbVersion is set to 1. On a later start with both at
	 * 12 and the file present, nothing happens.
	 */
	private void copyGeoDatabase() {
		File file = new File(NxtApp.getInstance().getAppConfig().getGeoDbFile());

		try {
			int oldVersion = PrefsUtil.loadInt(getApplicationContext(),
					"VersionCode", 0);
			int currentVersion = AppUpdater.getPackageInfo(getApplicationContext()).versionCode;
			// The new code is saved before copying, so a later start retries the copy only through
			// the missing-file check below.
			if (oldVersion < currentVersion) {
				PrefsUtil.saveInt(getApplicationContext(), "VersionCode", currentVersion);
				if (file.exists()) {
					file.delete(); // 删除旧数据库
				}
			}
			if (!file.exists()) {
				InputStream inputStream = getResources().openRawResource(
						R.raw.geo);
				file.createNewFile(); // 创建新数据库
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024 * 1024];
				int length;
				// read returns -1 at end of stream, which ends the loop, and each pass writes only
				// the bytes actually read.
				while ((length = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, length);
				}

				inputStream.close();
				fileOutputStream.close();
				// Written only after a full copy. An IOException skips this line and is printed.
				PrefsUtil.saveInt(getApplicationContext(), "geoDbVersion", 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate, so EventBus no longer delivers events to this
		// finished instance.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 登录
	 */
	public void login() {
		// Drops the call when NxtApp reports a rapid repeat, which guards against double
		// submission from quick taps.
		if (NxtApp.instance.isRapidRepeat())
			return;

		// Fields are checked in the order company, user, password. The first empty one shows a
		// centred toast and stops the login.
		if (companyNoEdit.getText().toString().length() == 0) {
			ToastUtils.showToastWithGravity(this, "企业号不能为空", Gravity.CENTER);
			return;
		}

		if (userNameEdit.getText().toString().length() == 0) {
			ToastUtils.showToastWithGravity(this, "用户名不能为空", Gravity.CENTER);
			return;
		}

		if (passwordEdit.getText().toString().length() == 0) {
			ToastUtils.showToastWithGravity(this, "密码不能为空", Gravity.CENTER);
			return;
		}

		// Network availability alone chooses the path: online verification through the server, or
		// offline verification against the local UserDao.
		boolean isNetwork = NetworkUtils.isNetworkAvailable(LoginActivity.this);

		if (isNetwork) {
			// 联网登陆
			isOnlineLogin = 1;
			progressDialog = new MaterialDialog.Builder(LoginActivity.this)
					.title("联网校验").content("正在通过网络校验账号与密码，请稍后...")
					.cancelable(false).build();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} else {
			// 离线登陆
			isOnlineLogin = 0;
			progressDialog = new MaterialDialog.Builder(LoginActivity.this)
					.title("离线校验").content("正在通过本地系统校验用户名与密码，请稍后...")
					.cancelable(false).build();
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		// 联网登陆
		if (isOnlineLogin == 1) {
			// The dialog stays open. Worker case 1048832 closes it through UI case 1048834 once
			// the request returns.
			sendEmptyWorkerMessage(1048832);
		}

		// 离线登陆
		if (isOnlineLogin == 0) {
			// Offline accounts exist only after an earlier online login, because onMessage saves
			// the server user with an encrypted copy of the typed password.
			UserDao userDao = new UserDao(LoginActivity.this);
			User user = userDao.findByUserName(userNameEdit.getText().toString());
			if (user != null) {
				// 1、比对企业号、用户名
				if (user.getCompanyNo().equals(companyNoEdit.getText().toString())) {
					// Checks the typed password against the stored value that CryptoUtil.encrypt
					// produced at the last online login.
					if (CryptoUtil.verify(passwordEdit.getText().toString(), user.getPassword())) {
						PrefsUtil.saveString(LoginActivity.this, "token", user.getToken());
						NxtApp.instance.currentUser = user;
						NxtApp.instance.userName = user.getUserName();
						NxtApp.instance.companyNo = user.getCompanyNo();
						// The right field holds "businessRight,checkOpinionRight,rightB30" as
						// written by onMessage. For example, "2,0,1" restores businessRight 2,
						// checkOpinionRight 0 and rightB30 1.
						String[] rights = user.getRight().split(",");
						if (rights != null && rights.length > 0) {
							NxtApp.instance.businessRight = Integer.parseInt(rights[0]);
							NxtApp.instance.checkOpinionRight = Integer.parseInt(rights[1]);
							NxtApp.instance.rightB30 = Integer.parseInt(rights[2]);
						}
						// Points per-user storage at this company and user, as the online path
						// does, before leaving the screen.
						NxtApp.getInstance().getAppConfig().setPrivatePath(NxtApp.instance.companyNo, NxtApp.instance.userName);
						// Offline login skips initialisation and sync. Worker case 1048837 waits
						// two seconds, then UI case 1048838 opens CollectMainActivity.
						sendEmptyWorkerMessage(1048837);
					} else {
						showToast("离线库中用户名或密码错误");
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				} else {
					showToast("离线库中用户名或密码错误");
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			} else {
				// No local record for this name means the user has never logged in online on this
				// device.
				showToast("此版本支持离线登录，需先联网登录一次，请检查网络");
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * Opens SettingActivity. Its View parameter matches the signature used for click handlers.
	 */
	public void onConfig(View v) {
		startActivity(new Intent(this, SettingActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends the whole process instead of returning to an earlier screen, after setting
		// NxtApp's exiting flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NxtApp.instance.exiting = true;
			System.gc();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWorkerMessage(Message msg) {
		// Holds the blocking network and database work for each stage. Results go back to
		// onMessage as new messages.
		switch (msg.what) {
		case 1048832: // 联网登录
			try {
				// Parameters for the online login request. loginType stays 0 until a verification
				// result or a 1006/1007 retry changes it.
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("companyNo", companyNoEdit.getText().toString());
				params.put("userName", userNameEdit.getText().toString());
				// The user name is appended to the password before encoding, so the same password
				// under two user names gives different inputs.
				String pwd = PasswordEncoder.encode(passwordEdit.getText().toString()
						+ userNameEdit.getText().toString());
				params.put("userPwd", pwd);
				params.put("appType", CommonData.appType);
				params.put("loginType", loginType);
				params.put("imei", NxtApp.instance.getImei());
				String deviceParam = DeviceUtils.getDeviceParam(this);
				params.put("deviceParam", deviceParam);

				LoginTask loginTask = new LoginTask();
				LoginTask.CommonResponse response = loginTask.execute(params, this);
				Message message = new Message();
				// Sent before the result message, so the progress dialog closes whatever the
				// outcome, before success or failure is handled.
				sendEmptyMessage(1048834);
				// A response counts as a login only when it is OK, carries userinfo and lists at
				// least one right. Otherwise it goes to UI case 1048833 with the response, or with
				// a null obj if the request returned nothing.
				if (response != null && response.isOk()) {
					if (response.userinfo != null) {
						message.what = 1048832;
						message.obj = response.userinfo;

						List<String> rights = response.userinfo.getRights();
						if (rights != null) {
							if (rights.size() > 0) {
								// Maps server right codes to NxtApp flags. For example,
								// ["B10","B30"] gives businessRight 2 and rightB30 1, and
								// ["B10","B20","B40"] gives businessRight 1 and checkOpinionRight
								// 1.
								if (rights.contains("B10") && rights.contains("B20")) {
									NxtApp.instance.businessRight = 1;
								} else if (rights.contains("B10")) {
									NxtApp.instance.businessRight = 2;
								} else if (rights.contains("B20")) {
									NxtApp.instance.businessRight = 3;
								}
								if (rights.contains("B40")) {
									NxtApp.instance.checkOpinionRight = 1;
								}
								if (rights.contains("B30")) {
									NxtApp.instance.rightB30 = 1;
								}
								message.what = 1048832;
								message.obj = response.userinfo;
							} else {
								// An empty rights list becomes a failure with code 2000 and a
								// fixed message, which shows a dialog with one confirm button.
								message.what = 1048833;
								response.setCode(2000);
								response.setMsg("还没有配置任何业务权限，请联系管理员进行添加!");
								message.obj = response;
							}
						} else {
							message.what = 1048833;
							response.setCode(2000);
							response.setMsg("还没有配置任何业务权限，请联系管理员进行添加!");
							message.obj = response;
						}
					} else {
						message.what = 1048833;
						message.obj = response;
					}
				} else {
					message.what = 1048833;
					message.obj = response;
				}
				sendMessage(message);
			} catch (RxAppException e) {
				e.printStackTrace();
				sendEmptyMessage(1048834); // the progress dialog closes
			}
			break;
		case 1048833: // 检查版本更新
			try {
				// Startup version check. When packageInfo is null, empty strings are sent for the
				// package fields.
				Hashtable<String, Object> vparams = new Hashtable<String, Object>();
				PackageInfo packageInfo = AppUpdater.getPackageInfo(this);

				vparams.put("packagName", packageInfo == null ? ""
						: packageInfo.packageName);
				vparams.put("versionName", packageInfo == null ? ""
						: packageInfo.versionName);
				vparams.put("versionCode", packageInfo == null ? ""
						: packageInfo.versionCode);
				vparams.put("appType", CommonData.appType);
				CheckVersionTask updateTask = new CheckVersionTask();
				CheckVersionTask.CommonResponse versionResponse = updateTask
						.send(vparams, this);
				if (versionResponse != null && versionResponse.isOk()) {
					final Checkversion checkversion = versionResponse.checkversion;
					if (checkversion != null) {
						// Dialog work must run on the UI thread, hence runOnUiThread. AppUpdater
						// decides what to show for this Checkversion.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(checkversion);
							}
						});
					}
				} else {
					// Failures are shown as a toast through UI case 1048835. Code 0 and the
					// network error message are used when there was no response.
					Message menu_message = new Message();
					menu_message.what = 1048835;
					menu_message.arg1 = versionResponse == null ? 0 : versionResponse.getCode();
					menu_message.obj = versionResponse == null ? HttpConstants.NETWORK_ERROR_MESSAGE : versionResponse.getMsg();
					sendMessage(menu_message);
				}
			} catch (RxAppException e) {
				e.printStackTrace();
			}
			break;
		case 1048834: // 初始化基础数据
			try {
				// Fetches category definitions with empty parameters and rebuilds the local
				// category table from them.
				Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
				InitDataTask initDataTask = new InitDataTask();
				InitDataTask.CommonResponse initDataResponse = initDataTask
						.execute(hashtable, this);
				if (initDataResponse != null && initDataResponse.isOk()) {
					if (initDataResponse.initData != null) {
						// Flattens the category tree one level deep. Example: policy category A
						// with photo items p1 and p2 and child category c1 gives four rows: A
						// (pCode "0", typeCategory), p1 and p2 (pCode set to A's code,
						// typePhotoItem) and c1 (pCode set to A's code, typeCategory). Photo items
						// with a null name or named CommonData.boundaryMap are left out.
						List<Category> categories = new ArrayList<Category>();
						if (initDataResponse.initData.getPlyCategory() != null) {
							for (Category category : initDataResponse.initData
									.getPlyCategory()) {
								category.setBizType(CommonData.bizTypePolicy);
								category.setpCode("0");
								category.setType(CommonData.typeCategory);
								categories.add(category);
								if (category.getPhoto() != null) {
									for (Category childCategory : category.getPhoto()) {
										if (childCategory.getCategoryName() != null) {
											if (!childCategory.getCategoryName().equals(
													CommonData.boundaryMap)) {
												childCategory.setBizType(CommonData.bizTypePolicy);
												childCategory.setpCode(category.getCategoryCode());
												childCategory.setType(CommonData.typePhotoItem);
												categories.add(childCategory);
											}
										}
									}
								}
								if (category.getChildrenCategory() != null) {
									for (Category childCategory : category
											.getChildrenCategory()) {
										childCategory
												.setBizType(CommonData.bizTypePolicy);
										childCategory.setpCode(category
												.getCategoryCode());
										childCategory.setType(CommonData.typeCategory);
										categories.add(childCategory);
									}
								}
							}
						}
						// Same flattening for survey categories, tagged with bizTypeSurvey.
						if (initDataResponse.initData.getSrvyCategory() != null) {
							for (Category category : initDataResponse.initData
									.getSrvyCategory()) {
								category.setBizType(CommonData.bizTypeSurvey);
								category.setpCode("0");
								category.setType(CommonData.typeCategory);
								categories.add(category);
								if (category.getPhoto() != null) {
									for (Category childCategory : category.getPhoto()) {
										if (childCategory.getCategoryName() != null) {
											if (!childCategory.getCategoryName().equals(CommonData.boundaryMap)) {
												childCategory.setBizType(CommonData.bizTypeSurvey);
												childCategory.setpCode(category.getCategoryCode());
												childCategory.setType(CommonData.typePhotoItem);
												categories.add(childCategory);
											}
										}
									}
								}
								if (category.getChildrenCategory() != null) {
									for (Category childCategory : category.getChildrenCategory()) {
										childCategory.setBizType(CommonData.bizTypeSurvey);
										childCategory.setpCode(category.getCategoryCode());
										childCategory.setType(CommonData.typeCategory);
										categories.add(childCategory);
									}
								}
							}
						}
						CategoryDao categoryDao = new CategoryDao(this);
						// The table is cleared before insertion, so the server list replaces every
						// stored category. The insert result is only printed.
						categoryDao.deleteAll();
						boolean isCategorySucceed = categoryDao.insertCategories(categories);
						System.out.println("初始化数据插入" + (isCategorySucceed ? "成功" : "失败!"));
						dbVersion = initDataResponse.initData.getDbVersion();
					}
					// Moves to UI case 1048837, which opens the sync dialog and starts policy
					// sync, even when initData was null.
					sendEmptyMessage(1048837);
				} else {
					Message initDataMsg = new Message();
					initDataMsg.what = 1048835;
					initDataMsg.arg1 = initDataResponse == null ? 0 : initDataResponse.getCode();
					initDataMsg.obj = initDataResponse == null ? HttpConstants.NETWORK_ERROR_MESSAGE : initDataResponse.getMsg();
					sendMessage(initDataMsg);
				}
			} catch (RxAppException e) {
				e.printStackTrace();
				// Goes to UI case 1048835 with no obj, which only closes the dialog.
				sendEmptyMessage(1048835); // the progress dialog closes
			}
			break;
		case 1048835: // 同步承保数据
			try {
				// Policy sync makes one request, for page NxtApp.firstPage with
				// NxtApp.syncPageSize records and status "2", and merges the result into local
				// SynPly records.
				SynPlyTask pendingTask = new SynPlyTask();
				Hashtable<String, Object> ampendingparams = new Hashtable<String, Object>();
				ampendingparams.put("categoryCode", 0);
				ampendingparams.put("status", "2");
				ampendingparams.put("page", NxtApp.firstPage);
				ampendingparams.put("size", NxtApp.syncPageSize);
				ampendingparams.put("currentDate", 0);
				SynPlyTask.CommonResponse ampendingresponse = pendingTask
						.execute(ampendingparams, this);
				PhotoDao phDao = new PhotoDao(this);
				final int bizType = 1;
				if (ampendingresponse != null && ampendingresponse.isOk()) {
					if (ampendingresponse.synPlyList != null) {
						SynPlyDao plySynPlyDao = new SynPlyDao(this);
						int shapeCount = 0;
						boolean isSuccess = true;
						for (SynPly synPly : ampendingresponse.synPlyList) {
							// New records are inserted with their photos, shapes and insurants.
							// Existing records are replaced unless their local status is "2", and
							// a local status of "4" is kept over the server's.
							SynPly oldPly = plySynPlyDao.findById(synPly.getId());
							if (oldPly == null) {
								synPly.setId(synPly.getId());
								if (synPly.getInsurantList() != null && synPly.getInsurantList().size() > 0) {
									// The insurant list is stored as JSON in recognizees before
									// the record is saved.
									synPly.setRecognizees(JsonHelper.getInstance().toJson(synPly.getInsurantList()));
								}
								String bizId = synPly.getId();

								// 插入离线照片
								phDao.savePhotos(synPly.getPhotoList(), bizId, synPly.getCategoryName(), 1);
								// A shape's recognizees is a comma-separated list of names. Each
								// name gets an Insurant of type 2 under the shape's id unless one
								// with that pid and name already exists, so repeated syncs do not
								// duplicate insurants.
								ShapeDao shapeDao = new ShapeDao(this);
								List<Shape> shapes = synPly.getShapeList();
								InsurantDao insurantDao = new InsurantDao(this);
								if (shapes != null) {
									for (Shape shape : shapes) {
										shapeCount++;
										shape.setStatus("1");
										shape.setBizId(bizId);
										// insertIfNotExists returns the id that the insurants
										// below are attached to.
										String shapeId = shapeDao.insertIfNotExists(shape);

										if (!TextUtils.isEmpty(shape.getRecognizees())) {
											String[] ids = shape.getRecognizees().split(",");
											List<String> recognizees = new ArrayList<>();
											for (String insurantName : ids) {

												List<Insurant> insuranIdList = insurantDao.findByPidAndName(shapeId, insurantName);
												if (insuranIdList.size() <= 0) {
													Insurant insurant = new Insurant();
													insurant.setId(UUID.randomUUID().toString());
													insurant.setInsurantName(insurantName);
													insurant.setPid(shapeId);
													insurant.setType(2);
													insurantDao.save(insurant);
												}
											}
											if (recognizees.size() > 0) {
												shape.setRecognizees(JsonHelper.getInstance().toJson(recognizees));
											}
										}
									}
								}
								// isSuccess is overwritten for each record, so the log below
								// reports the last saved record.
								isSuccess = plySynPlyDao.saveWithStatistics(synPly);

								// Photo files already stored for this id with business type 1 are
								// saved again with bizId set to the same id.
								PhotoFileDao photoFileDao = new PhotoFileDao(this);
								List<PhotoFile> photoFiles = photoFileDao.findByBizIdAndType(synPly.getId(), bizType);
								for (PhotoFile photoFile : photoFiles) {
									photoFile.setBizId(synPly.getId());
									photoFileDao.save(photoFile);
								}

							} else {
								// Records whose local status is "2" are skipped entirely.
								if (!oldPly.getStatus().equals("2")) {
									synPly.setId(synPly.getId());
									if (oldPly.getStatus().equals("4")) {
										synPly.setStatus(oldPly.getStatus());
									}
									if (synPly.getInsurantList() != null && synPly.getInsurantList().size() > 0) {
										synPly.setRecognizees(JsonHelper.getInstance().toJson(synPly.getInsurantList()));
									}
									ShapeDao shapeDao = new ShapeDao(this);
									// Old shapes for the record are deleted first, so the server's
									// shape list replaces them instead of adding to them.
									shapeDao.deleteByBizId(oldPly.getId());
									List<Shape> shapes = synPly.getShapeList();
									InsurantDao insurantDao = new InsurantDao(this);
									if (shapes != null) {
										for (Shape shape : shapes) {
											shapeCount++;
											shape.setBizId(oldPly.getId());
											shape.setStatus("1");
											String shapeId = shapeDao.insertIfNotExists(shape);

											if (!TextUtils.isEmpty(shape.getRecognizees())) {
												String[] ids = shape.getRecognizees().split(",");
												List<String> recognizees = new ArrayList<>();
												for (String insurantName : ids) {

													List<Insurant> insuranIdList = insurantDao.findByPidAndName(shapeId, insurantName);
													if (insuranIdList.size() <= 0) {
														Insurant insurant = new Insurant();
														insurant.setId(UUID.randomUUID().toString());
														insurant.setInsurantName(insurantName);
														insurant.setPid(shapeId);
														insurant.setType(2);
														insurantDao.save(insurant);
													}
												}
												if (recognizees.size() > 0) {
													shape.setRecognizees(JsonHelper.getInstance().toJson(recognizees));
												}
											}
										}
									}
									isSuccess = plySynPlyDao.saveWithStatistics(synPly);
								}
							}
						}
						Log.e("isply", "承保同步数据插入" + (isSuccess ? "成功!" : "失败!") + "  保单数为"
								+ ampendingresponse.synPlyList.size());

						Log.e("isddsucceed", "承保图斑同步数据插入成功!  图斑数为"
								+ shapeCount);

					}
					// Survey sync runs next on the worker side. Both syncs must finish before UI
					// case 1048836 opens the main screen.
					sendEmptyWorkerMessage(1048836);
				} else {
					// On failure survey sync is skipped and the error is shown through UI case
					// 1048835.
					Message ampendingmessage = new Message();
					ampendingmessage.what = 1048835;
					ampendingmessage.arg1 = ampendingresponse == null ? 0 : ampendingresponse.getCode();
					ampendingmessage.obj = ampendingresponse == null ? HttpConstants.NETWORK_ERROR_MESSAGE : ampendingresponse.getMsg();
					sendMessage(ampendingmessage);
				}
			} catch (RxAppException e) {
				e.printStackTrace();
				sendEmptyMessage(1048835); // the sync dialog closes
				Log.e("isply", "承保同步数据失败!");
			}
			break;
		case 1048836: // 同步查勘数据
			try {
				// Mirrors policy sync with business type 2. Tags come from amisCodeList as JSON,
				// and every shape gets a fresh UUID.
				SynSrvyTask srvySynSrvyTask = new SynSrvyTask();
				Hashtable<String, Object> amsrvyparams = new Hashtable<String, Object>();
				amsrvyparams.put("categoryCode", 0);
				amsrvyparams.put("status", "2");
				amsrvyparams.put("page", NxtApp.firstPage);
				amsrvyparams.put("size", NxtApp.syncPageSize);
				amsrvyparams.put("currentDate", 0);
				SynSrvyTask.CommonResponse amsrvyresponse = srvySynSrvyTask
						.execute(amsrvyparams, this);
				PhotoDao phDao = new PhotoDao(this);
				final int bizType = 2;
				if (amsrvyresponse != null && amsrvyresponse.isOk()) {
					if (amsrvyresponse.srvies != null) {
						SynSrvyDao srvySynSrvyDao = new SynSrvyDao(this);
						boolean issrvySuccess = true;
						boolean isshapeSuccess = true;
						int shapeCount = 0;
						for (SynSrvy synSrvy : amsrvyresponse.srvies) {
							SynSrvy oldSrvy = srvySynSrvyDao.findById(synSrvy.getId());
							if (oldSrvy == null) {
								synSrvy.setId(synSrvy.getId());
								if (synSrvy.getAmisCodeList() != null) {
									synSrvy.setTags(JsonHelper.getInstance().toJson(synSrvy.getAmisCodeList()));
								}
								String bizId = synSrvy.getId();

								// 插入离线照片
								phDao.savePhotos(synSrvy.getPhotoList(), bizId, synSrvy.getCategoryName(), bizType);

								ShapeDao shapeDao = new ShapeDao(this);
								List<Shape> shapes = synSrvy.getShapeList();

								InsurantDao insurantDao = new InsurantDao(this);

								if (shapes != null) {
									for (Shape shape : shapes) {
										shapeCount++;
										shape.setId(UUID.randomUUID().toString());
										shape.setBizId(bizId);
										shape.setStatus("1");

										String shapeId = shapeDao.insertIfNotExists(shape);

										if (!TextUtils.isEmpty(shape.getRecognizees())) {
											String[] ids = shape.getRecognizees().split(",");
											List<String> recognizees = new ArrayList<>();
											for (String insurantName : ids) {
												List<Insurant> insuranIdList = insurantDao.findByPidAndName(shapeId, insurantName);
												if (insuranIdList.size() <= 0) {
													Insurant insurant = new Insurant();
													insurant.setId(UUID.randomUUID().toString());
													insurant.setInsurantName(insurantName);
													insurant.setPid(shapeId);
													insurant.setType(2);
													insurantDao.save(insurant);
												}
											}
											if (recognizees.size() > 0) {
												shape.setRecognizees(JsonHelper.getInstance().toJson(recognizees));
											}
										}

										// For shapes with bizType "1", shpType "0" becomes "3" and
										// "1" becomes "4"; other combinations are kept. The shape
										// is then passed to save after insertIfNotExists.
										if (shape.getBizType().equals("1") && shape.getShpType().equals("0")) {
											shape.setShpType("3");
										} else if (shape.getBizType().equals("1") && shape.getShpType().equals("1")) {
											shape.setShpType("4");
										}
										isshapeSuccess = shapeDao.save(shape);
									}
								}

								issrvySuccess = srvySynSrvyDao.save(synSrvy);

								PhotoFileDao photoFileDao = new PhotoFileDao(this);
								List<PhotoFile> photoFiles = photoFileDao.findByBizIdAndType(synSrvy.getId(), bizType);
								for (PhotoFile photoFile : photoFiles) {
									photoFile.setBizId(synSrvy.getId());
									photoFileDao.save(photoFile);
								}
							} else {
								if (!oldSrvy.getStatus().equals("2")) {
									// Existing surveys keep their local id.
									synSrvy.setId(oldSrvy.getId());
									if (oldSrvy.getStatus().equals("4")) {
										synSrvy.setStatus(oldSrvy.getStatus());
									}
									if (synSrvy.getAmisCodeList() != null) {
										synSrvy.setTags(JsonHelper.getInstance().toJson(synSrvy.getAmisCodeList()));
									}
									ShapeDao shapeDao = new ShapeDao(this);
									// Survey shapes follow the same replace-not-append rule.
									shapeDao.deleteByBizId(oldSrvy.getId());
									List<Shape> shapes = synSrvy.getShapeList();
									InsurantDao insurantDao = new InsurantDao(this);
									if (shapes != null) {
										for (Shape shape : shapes) {
											shape.setId(UUID.randomUUID().toString());
											shape.setBizId(oldSrvy.getId());
											String shapeId = shapeDao.insertIfNotExists(shape);
											if (!TextUtils.isEmpty(shape.getRecognizees())) {
												String[] ids = shape.getRecognizees().split(",");
												List<String> recognizees = new ArrayList<>();
												for (String insurantName : ids) {
													List<Insurant> insuranIdList = insurantDao.findByPidAndName(shapeId, insurantName);
													if (insuranIdList.size() <= 0) {
														Insurant insurant = new Insurant();
														insurant.setId(UUID.randomUUID().toString());
														insurant.setInsurantName(insurantName);
														insurant.setPid(shapeId);
														insurant.setType(2);
														insurantDao.save(insurant);
													}
												}
												if (recognizees.size() > 0) {
													shape.setRecognizees(JsonHelper.getInstance().toJson(recognizees));
												}
											}

											if (shape.getBizType().equals("1") && shape.getShpType().equals("0")) {
												shape.setShpType("3");
											} else if (shape.getBizType().equals("1") && shape.getShpType().equals("1")) {
												shape.setShpType("4");
											}
											shapeCount++;
											isshapeSuccess = shapeDao.save(shape);
										}
									}
									issrvySuccess = srvySynSrvyDao.save(synSrvy);
								}
							}
						}
						Log.e("isply", "查勘同步数据插入" + (issrvySuccess ? "成功!" : "失败!") + "  保单数为"
								+ amsrvyresponse.srvies.size());

						Log.e("isddsucceed", "查勘图斑同步数据插入" + (isshapeSuccess ? "成功!" : "失败!") + "  图斑数为"
								+ shapeCount);

					}
					// Goes to the UI side, where 1048836 closes the dialog and opens
					// CollectMainActivity with dbVersion.
					sendEmptyMessage(1048836);

				} else {
					Message amsrvymessage = new Message();
					amsrvymessage.what = 1048835;
					amsrvymessage.arg1 = amsrvyresponse == null ? 0 : amsrvyresponse.getCode();
					amsrvymessage.obj = amsrvyresponse == null ? HttpConstants.NETWORK_ERROR_MESSAGE : amsrvyresponse.getMsg();
					sendMessage(amsrvymessage);
				}
			} catch (RxAppException e) {
				e.printStackTrace();
				sendEmptyMessage(1048835); // the sync dialog closes
			}
			break;
		case 1048837: // 延时后进入主界面
			try {
				// Runs on the worker side, so the two-second pause does not block the screen. UI
				// case 1048838 then opens CollectMainActivity.
				Thread.sleep(2000);
				sendEmptyMessage(1048838);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1048838: { // 申请设备
			// Set by the 1008 button in showErrorDialog, which puts response.userinfo in obj.
			User loginUser = (User) msg.obj;
			try {
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("appType", CommonData.appType);
				params.put("deviceModel", Build.BRAND + Build.MODEL);
				String deviceModel = "CPU指令集:" + Build.CPU_ABI;
				String deviceRam = "RAM容量:" + DeviceUtils.getRamSize(this);
				String deviceRom = "ROM容量:" + DeviceUtils.getRomSize();
				String deviceSize = "主屏分辨率:" + DeviceUtils.getScreenResolution(this);
				String linkType = "网络类型:" + DeviceUtils.getNetworkType(this);

				// The result is a leading space followed by the five labelled values separated by
				// spaces. Each label is a fixed prefix joined to its value.
				String deviceParam = "";
				if (!TextUtils.isEmpty(deviceModel)) {
					deviceParam += " " + deviceModel;
				}
				if (!TextUtils.isEmpty(deviceRam)) {
					deviceParam += " " + deviceRam;
				}
				if (!TextUtils.isEmpty(deviceRom)) {
					deviceParam += " " + deviceRom;
				}
				if (!TextUtils.isEmpty(deviceSize)) {
					deviceParam += " " + deviceSize;
				}
				if (!TextUtils.isEmpty(linkType)) {
					deviceParam += " " + linkType;
				}
				Log.e("deviceParam", deviceParam);
				params.put("deviceParam", deviceParam);
				params.put("mobileOS", "android" + Build.VERSION.RELEASE);

				params.put("imei", NxtApp.instance.getImei());

				params.put("userName", loginUser.getUserName());
				params.put("companyNo", loginUser.getCompanyNo());
				ApplyDeviceTask applyDeviceTask = new ApplyDeviceTask();
				ApplyDeviceTask.CommonResponse applyDeviceResponse = applyDeviceTask
						.send(params, this);
				Message appltDeviceMsg = new Message();
				// Success goes to UI case 1048839, which runs login() again. Failure goes to
				// 1048840, which shows the message as a toast.
				if (applyDeviceResponse != null
						&& applyDeviceResponse.isOk()) {
					appltDeviceMsg.what = 1048839;
					appltDeviceMsg.arg1 = applyDeviceResponse.getCode();
					appltDeviceMsg.obj = applyDeviceResponse.getMsg();
					sendMessage(appltDeviceMsg);

				} else {
					appltDeviceMsg.what = 1048840;
					appltDeviceMsg.arg1 = applyDeviceResponse == null ? 0 : applyDeviceResponse.getCode();
					appltDeviceMsg.obj = applyDeviceResponse == null ? HttpConstants.NETWORK_ERROR_MESSAGE : applyDeviceResponse.getMsg();
					sendMessage(appltDeviceMsg);
				}
			} catch (RxAppException e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onMessage(Message msg) {
		super.onMessage(msg);
		// Applies worker results to the screen and starts the next worker step where one follows.
		switch (msg.what) {
		case 1048832: { // 登录成功
			User userInfo = (User) msg.obj;
			if (userInfo != null) {
				// Saves the server token under "token", the same key the offline path fills from
				// the stored user.
				PrefsUtil.saveString(this, "token", userInfo.getToken());
				// Remembered fields are saved as typed. Otherwise all three are blanked, which
				// onCreate treats as nothing to restore.
				if (rememberPassword) {
					PrefsUtil.saveString(this, "companyNo", companyNoEdit.getText().toString());
					PrefsUtil.saveString(this, "userName", userNameEdit.getText().toString());
					PrefsUtil.saveString(this, "userPwd", passwordEdit.getText().toString());
				} else {
					PrefsUtil.saveString(this, "companyNo", "");
					PrefsUtil.saveString(this, "userName", "");
					PrefsUtil.saveString(this, "userPwd", "");
				}

				// A missing map type defaults to "1".
				if (!TextUtils.isEmpty(userInfo.getMapType())) {
					PrefsUtil.saveString(this, "MAPTYPE", userInfo.getMapType());
				} else {
					PrefsUtil.saveString(this, "MAPTYPE", "1");
				}
				NxtApp.instance.currentUser = userInfo;
				NxtApp.instance.userName = userInfo.getUserName();
				NxtApp.instance.companyNo = userInfo.getCompanyNo();

				new WatermarkLogoLoader(this).loadLogo(null);

				//创建当前用户路径
				NxtApp.getInstance().getAppConfig().setPrivatePath(NxtApp.instance.companyNo, NxtApp.instance.userName);

				// The stored password is the encrypted typed password. right records the three
				// flags as "businessRight,checkOpinionRight,rightB30" for login() to parse
				// offline.
				userInfo.setPassword(CryptoUtil.encrypt(passwordEdit.getText().toString()));
				userInfo.setRight(NxtApp.instance.businessRight + "," + NxtApp.instance.checkOpinionRight + "," + NxtApp.instance.rightB30);
				UserDao userDao = new UserDao(this);
				// Upsert by user name. With no match a new row is saved. A match under another
				// company saves userInfo unchanged. A match with the same company but a different
				// stored password keeps the old id, so that row is overwritten. A full match saves
				// nothing.
				User user = userDao.findByUserName(userInfo.getUserName()); // 根据用户名去查询，存在则进行覆盖
				if (user != null) {
					if (!userInfo.getCompanyNo().equals(user.getCompanyNo())) {
						userDao.save(userInfo);
					} else if (!userInfo.getPassword().equals(user.getPassword())){
						userInfo.setId(user.getId());
						userDao.save(userInfo);
					}
				} else {
					userDao.save(userInfo);
				}

				// Takes the place of the login dialog that 1048834 already closed. Worker case
				// 1048834 then loads categories.
				progressDialog = new MaterialDialog.Builder(this).title("初始化")
						.content("正在初始化基础数据，请稍后...").cancelable(false).build();
				progressDialog.show();
				sendEmptyWorkerMessage(1048834);
			}
		}
			break;

		case 1048837: // 开始同步数据
			// Swaps the init dialog for a sync dialog, then starts policy sync on the worker side.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			this.progressDialog = new MaterialDialog.Builder(LoginActivity.this)
					.title("数据同步").content("正在同步数据，请稍后...").cancelable(false).build();
			progressDialog.show();
			sendEmptyWorkerMessage(1048835);
			break;
		case 1048836: // 同步完成
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// dbVersion is passed on as geoDbVersion. The activity finishes so that back does not
			// return to login.
			Intent collectIntent = new Intent(this, CollectMainActivity.class);
			collectIntent.putExtra("geoDbVersion", dbVersion);
			startActivity(collectIntent);
			this.finish();
			break;
		case 1048834: // 关闭进度框
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			break;
		case 1048838: // 进入主界面
			// Entry after offline login; no geoDbVersion extra is passed here.
			startActivity(new Intent(this, CollectMainActivity.class));
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			this.finish();
			break;
		case 1048833: // 登录失败
			// A null obj means there was no response; the dialog was already closed by 1048834 and
			// nothing more is shown. Code 0 is rewritten to 404 with a connection message, so the
			// 404 button layout applies.
			if (msg.obj != null) {
				LoginTask.CommonResponse response = (LoginTask.CommonResponse) msg.obj;
				if (response.getCode() == 0) {
					response.setCode(404);
					response.setMsg("连接服务器异常,请连接网络!");
				}
				showErrorDialog(response);
				return;
			}
			break;
		case 1048835: // 请求出错
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Shows obj as a toast when present. The exception paths send no obj and only close
			// the dialog.
			if (msg.obj != null) {
				showToast(msg.obj.toString());
				return;
			}
			break;
		case 1048839: // 设备申请成功，重新登录
			// The device was registered, so the whole login is repeated with the current field
			// values.
			login();
			break;
		case 1048840: // 设备申请失败
			showToast((String) (msg.obj));
			break;

		default:
			break;
		}
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result from SafeVeriftActivity, started for code 1008. Its "return" extra becomes
		// loginType for the next login request, which the user starts by tapping login again.
		if (requestCode == 901 && resultCode == 902) {
			loginType =  data.getIntExtra("return", 0);
			Toast.makeText(this, "安全验证成功，请重新登录", Toast.LENGTH_SHORT).show();
		} else if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
			installUpdate();
		}
	}

	/**
	 * Code 1008 skips the dialog and opens SafeVeriftActivity. Other codes get a dialog whose
	 * button labels and left-button visibility depend on the code.
	 */
	public void showErrorDialog(LoginTask.CommonResponse response) {
		if (response == null)
			return;
		if (response.getCode() == 1008) {
			Intent intent = new Intent(this, SafeVeriftActivity.class);
			startActivityForResult(intent, 901);
			return;
		}
		DialogHelper helper = new DialogHelper(this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_login_msg, null);
		TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
		TextView btn_left = (TextView) layout.findViewById(R.id.btn_left);
		TextView btn_right = (TextView) layout.findViewById(R.id.btn_right);
		// Shows the numeric code together with the server message.
		tv_content.setText("  信息代码("+response.getCode()+")："+response.getMsg());
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right button only dismisses, for every code; only the left button takes an
				// action.
				switch (v.getId()) {
				case R.id.btn_right:
					switch (response.getCode()) {
					case 404:
						helper.dismissDialog();
						break;
					case 500:
						helper.dismissDialog();
						break;
					case 1001:
						helper.dismissDialog();
						break;
					case 1002:
						helper.dismissDialog();
						break;
					case 1003:
						helper.dismissDialog();
						break;
					case 1004:
						helper.dismissDialog();
						break;
					case 1005:
						helper.dismissDialog();
						break;
					case 1006:
						helper.dismissDialog();
						break;
					case 1007:
						helper.dismissDialog();
						break;
					case 1009:
						helper.dismissDialog();
						break;
					case 1008:
						helper.dismissDialog();
						break;


					case 2000:
						helper.dismissDialog();
						break;
					default:
						helper.dismissDialog();
						break;
					}
					break;
				case R.id.btn_left:
					switch (response.getCode()) {

					// Runs the version check again so AppUpdater can offer the download.
					case 1005: // 去下载
						sendEmptyWorkerMessage(1048833);
						helper.dismissDialog();
						break;
					case 1007:
					case 1006: // 坚持登录
						// Retries with loginType 1, but only when the last attempt was online.
						loginType = 1;
						if (isOnlineLogin == 1) {
							sendEmptyWorkerMessage(1048832);
						}
						helper.dismissDialog();
						break;
					case 1009:
						// Opens ApplyActivationActivity with type 2 and the user returned by the
						// server.
						Intent intent = new Intent(LoginActivity.this, ApplyActivationActivity.class);
						intent.putExtra("type",2);
						intent.putExtra("userinfo", response.userinfo);
						startActivity(intent);
						helper.dismissDialog();
						break;

					case 1008: // 提交激活申请
						// Posts the server user to worker case 1048838, which registers the device
						// and, on success, logs in again.
						Message msg = Message.obtain();
						msg.what = 1048838;
						msg.obj  = response.userinfo;
						sendWorkerMessage(msg);
						helper.dismissDialog();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		};
		btn_left.setOnClickListener(clickListener);
		btn_right.setOnClickListener(clickListener);
		// Codes 404, 1001 to 1004, 2000 and any unlisted code hide the left button and leave only
		// a confirm button.
		switch (response.getCode()) {
			case 404:
				btn_left.setVisibility(View.GONE);
				btn_right.setText("确定");
				break;
			case 500:
				btn_left.setText("服务器连接异常");
				btn_right.setText("确定");
				break;
			case 1001:
				btn_left.setVisibility(View.GONE);
				btn_right.setText("确定");
				break;
			case 1002:
				btn_left.setVisibility(View.GONE);
				btn_right.setText("确定");
				break;
			case 1003:
				btn_left.setVisibility(View.GONE);
				btn_right.setText("确定");
				break;
			case 1004:
				btn_left.setVisibility(View.GONE);
				btn_right.setText("确定");
				break;
			case 1005:
				btn_left.setText("去下载");
				btn_right.setText("退出");
				break;
			case 1006:
				btn_left.setText("是，坚持登录");
				btn_right.setText("否，退出");
				break;
			case 1007:
				btn_left.setText("是，坚持登录");
				btn_right.setText("否，退出");
				break;
			case 1009:
				btn_left.setText("申请激活");
				btn_right.setText("确定");
				break;
			case 1008:
				btn_left.setText("提交激活申请");
				btn_right.setText("不了，现在退出");
				break;

			case 2000:
				btn_left.setVisibility(View.GONE);
				btn_right.setText("确定");
				break;
			default:
				btn_left.setVisibility(View.GONE);
				btn_right.setText("确定");
				break;
		}
		Dialog dialog = helper.showDialog(layout, 0, 0.8);
		// Outside taps do not close the dialog, and the key listener below consumes every key
		// including back, so only a button can close it.
		helper.disableOutsideCancel();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
	}

	protected void showUpdateDialog(Checkversion checkversion) {
		AppUpdater appUpdater = new AppUpdater(this);
		// Delegates the update prompt to AppUpdater with reminders turned off.
		appUpdater.setReminderEnabled(false);
		appUpdater.checkUpdate(checkversion, false);
	}

	/**
	 * File from the latest UpdatePermissionEvent, passed to AppUpdater.installApk by
	 * installUpdate. It is null until such an event arrives.
	 */
	private File updateFile;

	/**
	 * EventBus calls this on the main thread for each posted UpdatePermissionEvent, because the
	 * activity registered itself in onCreate.
	 */
	public void onEventMainThread(UpdatePermissionEvent event) {
		updateFile = event.getFile();
		installUpdate();
	}

	private void installUpdate() {
		// On Android 8.0 and later, installing an APK needs this app's unknown-sources permission.
		// Without it, a dialog offers the settings screen, and installation waits for
		// onActivityResult with request 10086.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean installAllowed = getPackageManager().canRequestPackageInstalls();
			if (!installAllowed) {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
				builder.title("更新");
				builder.content("安装应用需要打开未知来源权限，请去设置中开启权限");
				builder.positiveText("去设置");
				builder.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							openInstallSourceSettings();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						dialog.dismiss();
					}
				});
				// autoDismiss(false) keeps the dialog open after a button is pressed.
				builder.autoDismiss(false);
				builder.show();
				return;
			}
		}
		// Reached directly below Android 8.0, or once the install permission has been granted.
		AppUpdater.installApk(updateFile, this);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void openInstallSourceSettings() {
		// The package URI opens the settings screen for this app's own permission, and the result
		// returns as request 10086.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		startActivityForResult(intent, 10086);
	}
}
