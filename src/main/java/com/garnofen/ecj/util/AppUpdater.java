/*
 * Checks a server-provided version against the installed versionCode and offers an upgrade dialog.
 * On confirmation it downloads the APK on a background thread and tracks its progress. The
 * background thread and the UI talk only through updateHandler messages. Those messages update the
 * progress dialog, report failures, post an UpdatePermissionEvent when the file is ready, or
 * forward a status code to the optional UpdateListener. installApk is static and is called
 * separately once the downloaded file is available.
 */
package com.garnofen.ecj.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnofen.ecj.R;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.event.UpdatePermissionEvent;
import com.garnofen.ecj.model.Checkversion;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;

/**
 * 应用更新类,负责处理应用更新相关工作
 */
public class AppUpdater {
	private Activity activity;

	private Checkversion checkVersion;
	private TextView percentText;
	private ProgressBar progressBar;
	private TextView scheduleText;
	private Dialog progressDialog;
	private boolean reminderEnabled = true;
	private UpdateListener listener;

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent by the download thread when downloadFile returns null. It closes the
				// progress dialog, shows a network error and reports status 4.
				case 5:
					if (progressDialog != null)
						progressDialog.dismiss();
					showMessageDialog("网络不可用，请检查您的网络!");
					notifyListener(4);
					break;
				// msg.obj carries the downloaded File. Installation is left to whoever receives
				// the event, after it checks permissions.
				case 6:
					if (progressDialog != null)
						progressDialog.dismiss();
					File apkFile = (File) msg.obj;
					// 下载完毕，检查权限
					EventBus.getDefault().post(new UpdatePermissionEvent(apkFile));
					break;
				// Shows the same network message as case 5, but reports status 3 instead of 4.
				case 8:
					if (progressDialog != null)
						progressDialog.dismiss();
					showMessageDialog("网络不可用，请检查您的网络!");
					notifyListener(3);
					break;
				// Sent when the user picks "later" on a non-forced update.
				case 9:
					notifyListener(2);
					break;

				// Progress update: arg1 is the amount received so far and arg2 is the total, both
				// in bytes as formatSize reads them.
				case 10:
					if (progressBar != null) {
						progressBar.setMax(msg.arg2);
						progressBar.setProgress(msg.arg1);
					}
					if (percentText != null) {
						// Example: with arg1=512000 and arg2=2048000, the ratio is 0.25 and the
						// text shows "25%". The float cast keeps the integer division from
						// truncating to 0.
						int pro = (int) ((float) msg.arg1 / (float) msg.arg2 * 100);
						percentText.setText(pro + "%");
					}
					if (scheduleText != null) {
						scheduleText.setText(formatSize((long) msg.arg1) + "/"
								+ formatSize(msg.arg2));
					}
					break;
			}
		}
	};

	/**
	 * @param checkversion 版本信息
	 * @param isManual     是否是手动检查更新
	 */
	public void checkUpdate(Checkversion checkversion, boolean isManual) {
		// The version info is stored because the dialog and its click handlers read it later.
		checkVersion = checkversion;
		int remoteVersion = checkversion.getVersionCode();
		// Stays -1 if the package info can't be read, so any remote code of 0 or more triggers the
		// dialog.
		int localVersion = -1;
		PackageInfo packageInfo = getPackageInfo(activity);
		if (packageInfo != null) {
			localVersion = packageInfo.versionCode;
		}
		// Only a strictly higher remote code prompts an upgrade; an equal code counts as current.
		if (checkversion != null && remoteVersion > localVersion) {
			Log.i("SettingActivity", "弹出对话框 ,提醒用户升级");
			showUpdateDialog(activity);
		} else {
			// Automatic checks stay silent when no update exists; only manual checks show the
			// toast.
			if (isManual) {
				Toast.makeText(activity, "已是最新版本", Toast.LENGTH_LONG).show();
			}
		}
	}

	public AppUpdater(Activity activity) {
		this.activity = activity;
	}

	public void setReminderEnabled(boolean enable) {
		reminderEnabled = enable;
	}


	/**
	 * The dialog cannot be cancelled by touching outside or by the back key. The only ways out are
	 * the two buttons.
	 */
	protected void showUpdateDialog(final Context context) {

		final Dialog dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View dialogView = View.inflate(activity, R.layout.dialog_sys_update, null);
		dialog.setContentView(dialogView);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

		// The width is set after show(), because the window's attributes are applied here to the
		// shown window. Example: a 1080 px wide screen gives an 864 px dialog.
		layoutParams.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		dialog.getWindow().setAttributes(layoutParams);

		((TextView) dialogView.findViewById(R.id.title)).setText("更新提醒");
		TextView contentView = (TextView) dialogView.findViewById(R.id.umeng_update_content);
		if (!TextUtils.isEmpty(checkVersion.getDesc())) {
			contentView.setText(checkVersion.getDesc());
		} else {
			contentView.setText("有更新的版本");
		}
		TextView id_ok = (TextView) dialogView.findViewById(R.id.umeng_update_id_ok);

		id_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download target is on external storage, so the download starts only when
				// storage is mounted.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					showDownloadDialog();
					dialog.dismiss();
					// Networking runs off the main thread, and the result comes back through
					// updateHandler as message 5 or 6.
					new Thread() {
						@Override
						public void run() {
							// The file name comes from FileDownloader.getFileName fed with the
							// current time in milliseconds plus ".apk", placed at the storage
							// root.
							String fileName = Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ FileDownloader.getFileName(new Date().getTime() + ".apk");
							// Passes updateHandler and 10, the what-code of the progress branch
							// above.
							File file = FileDownloader.downloadFile(
									checkVersion.getApkDownloadURL(), fileName, updateHandler, 10);

							Message msg = Message.obtain();
							if (file == null) {
								msg.what = 5;
							} else {
								msg.what = 6;
								msg.obj = file;
							}
							updateHandler.sendMessage(msg);
						}
					}.start();

				} else {
					Toast.makeText(context, "检查sd卡状态", Toast.LENGTH_LONG).show();
				}

			}
		});

		TextView id_cancel = (TextView) dialogView.findViewById(R.id.umeng_update_id_cancel);
		// A value of 1 marks a forced update: the cancel button becomes "exit" and closes the
		// activity instead of postponing.
		if (checkVersion.getIsForceUpdate() == 1) {
			id_cancel.setText("退出");
		} else {
			id_cancel.setText("下次再说");
		}
		id_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkVersion.getIsForceUpdate() == 1) {
					activity.finish();
					dialog.dismiss();
				} else {
					updateHandler.sendEmptyMessage(9);
					dialog.dismiss();
				}
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(false);
	}

	public void showDownloadDialog() {
		// The dialog object is created once and reused, but each call inflates a fresh view. The
		// progress fields below always point at the newest view.
		if (progressDialog == null) {
			progressDialog = new Dialog(activity);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		final View progrssDialogView = View.inflate(activity, R.layout.dialog_progressreminder, null);
		((TextView) progrssDialogView.findViewById(R.id.addDialogTitle)).setText("下载");
		((TextView) progrssDialogView.findViewById(R.id.addDialogTips)).setText("正在下载新的版本");
		progressBar = (ProgressBar) progrssDialogView.findViewById(R.id.progressBar);
		percentText = (TextView) progrssDialogView.findViewById(R.id.tv_percentage);
		scheduleText = (TextView) progrssDialogView.findViewById(R.id.tv_schedule);

		progressDialog.setContentView(progrssDialogView);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setCancelable(false);
	}

	/**
	 * Does nothing when no listener is set.
	 */
	protected void notifyListener(int status) {
		if (listener != null) {
			listener.onStatusChanged(status);
		}
	}

	/**
	 * 返回当前程序版本信息
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo info = null;
		PackageManager manager = context.getPackageManager();
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public interface UpdateListener {
		void onStatusChanged(int code);
	}
	/**
	 * On Android 7 (N) and above, the APK is exposed through a FileProvider content URI, and the
	 * installer gets temporary read permission. Older versions pass a plain file URI.
	 */
	public static void installApk(File apkFile, final Activity context) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// setFlags replaces every flag, so it must come before addFlags or the NEW_TASK flag
			// would be lost.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
			Uri apkUri = FileProvider.getUriForFile(context, "com.garnofen.ecj.tj.fileprovider", apkFile);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// The installer is launched only if some activity can handle the intent. The calling
		// activity is finished either way.
		if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			context.startActivity(intent);
		}
		context.finish();
	}

	/**
	 * Uses binary units. Example: 1536 gives "1.5 KB". 153600 gives 150.0, which is over 100, so
	 * it prints "150 KB" without a decimal.
	 */
	public static String formatSize(long size) {
		if (size >= 1073741824L) {
			return String.format("%.1f GB", (float) size / 1073741824L);
		} else if (size >= 1048576L) {
			float f = (float) size / 1048576L;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= 1024L) {
			float f = (float) size / 1024L;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	/**
	 * Shows a one-button notice. The left button is hidden, so the right button is the only way to
	 * close it.
	 */
	public void showMessageDialog(String content){
		//新建一个显示弹出框
		final DialogHelper dialogHelper = new DialogHelper(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_login_msg,null);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		TextView btnLeft = (TextView) view.findViewById(R.id.btn_left);
		btnLeft.setText("确定");
		btnLeft.setVisibility(View.GONE);

		TextView btnRight = (TextView) view.findViewById(R.id.btn_right);
		tvContent.setText("   "+content);
		btnRight.setText("确定");

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHelper.dismissDialog();

			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHelper.dismissDialog();
			}
		});
		Dialog dialog = dialogHelper.showDialog(view,0.0,0.8);
		dialogHelper.disableOutsideCancel();
		// Returning true consumes every key, including back, so the dialog can't be dismissed by a
		// key press.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}

}
