/*
 * A bound service that finds and connects to a Bluetooth tag scanner. Creating the service shows
 * an overlay progress dialog, registers a ScanEarTagReceiver that is given the handler, and starts
 * discovery. Every outcome returns as a message to the handler, which updates the dialog and state
 * and calls the listener. A found device is connected on a background ConnectTask through
 * connectDevice, which opens an RFCOMM socket and starts a BluetoothReadThread. Each scanned
 * message is turned into a tag number and posted on EventBus as a TagEvent.
 */
package com.garnofen.ecj.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.broadcast.ScanEarTagReceiver;
import com.garnofen.ecj.common.SppUuid;
import com.garnofen.ecj.event.TagEvent;
import com.garnofen.ecj.util.FileLogger;
import com.frame.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

public class ScanEarTagService extends Service {
	private LocalBinder binder = new LocalBinder();
	
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothDevice device;
	private BluetoothSocket socket;
	private String deviceAddress;
	private InputStream inputStream;
	private BluetoothReadThread readThread;
	public MaterialDialog progressDialog;
	private MaterialDialog bluetoothPromptDialog;
	private ScanEarTagReceiver receiver;
	private ConnectionListener listener;
	
	/**
	 * The handler sets 0 after a missing adapter, no device, a failure or a disconnect. It sets 1
	 * while discovery or connecting is under way, and 2 once connected or when a message arrives.
	 * It is public, so clients read it directly.
	 */
	public int state = 0;
	
	/**
	 * Returned by onBind, so a client bound in the same process gets this service instance and can
	 * call setListener and startDiscovery.
	 */
	public class LocalBinder extends Binder {
		public ScanEarTagService getService() {
			return ScanEarTagService.this;
		}
	}
	
	/**
	 * The listener is called from handleMessage, on the thread the handler was created on.
	 */
	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * The dialog and receiver are set up before startDiscovery, which reads progressDialog and
	 * relies on the receiver to report results.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		FileLogger.log("[ScanEarTagService]  [I]  [onCreate][初始化蓝牙服务]");
		//获取默认的蓝牙适配器
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (progressDialog == null) {
			progressDialog = new MaterialDialog.Builder(this)
					.title("扫描设备配对")
					.content("正在搜索 蓝牙标的标识码扫描设备(HRD-A03)...")
                    .cancelable(false)
                    .positiveText("转入后台")
                    .positiveColorRes(android.R.color.holo_blue_dark)
                    .callback(dismissCallback)
                    .build();
			// A window of this overlay type can be shown only if the app holds the
			// draw-over-other-apps permission.
			progressDialog.setCancelable(false);  
            progressDialog.setCanceledOnTouchOutside(false);
            //设置Dialog的类型为TYPE_APPLICATION_OVERLAY，显示在应用程序窗口之上（SDK 26 起服务只能用此类型）。
            progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}

		// This is shown even when Bluetooth is off; startDiscovery then hides it behind the enable
		// prompt.
		progressDialog.show();
		
		receiver = new ScanEarTagReceiver(handler);
		IntentFilter discoveryFilter = new IntentFilter();
		discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
		discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		discoveryFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(receiver, discoveryFilter);
		
		startDiscovery();

	}
	
	/**
	 * Takes one of three paths: no adapter posts HANDLER_FLAG_COMPLETE, a disabled adapter shows
	 * the enable prompt, and an enabled adapter shows the progress dialog and posts
	 * HANDLER_FLAG_STARTDISCOVERY. It can be called again, from enableCallback or a client.
	 */
	public void startDiscovery() {
		FileLogger.log("[ScanEarTagService]  [I]  [startCommand][启动蓝牙连接]");
		if (bluetoothAdapter != null) {
			if (!bluetoothAdapter.isEnabled()) {
				FileLogger.log("[ScanEarTagService]  [I]  [startCommand][启动蓝牙连接][蓝牙未开启，提示用户开启蓝牙]");
				
				if (bluetoothPromptDialog == null) {
					bluetoothPromptDialog = new MaterialDialog.Builder(this)
							.title("扫描设备配对")
							.content("检测到您的设备尚未开启蓝牙，请启动蓝牙后再尝试连接标的标识码扫描设备。")
		                    .cancelable(false)
		                    .positiveText("开启蓝牙")
		                    .positiveColorRes(android.R.color.holo_blue_dark)
		                    .negativeText("取消")
		                    .negativeColorRes(android.R.color.holo_blue_dark)
		                    .callback(enableCallback)
		                    .build();
					//设置Dialog的类型为TYPE_APPLICATION_OVERLAY，总是出现在应用程序窗口之上。
		            bluetoothPromptDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
				} else {
					// On a second call the existing prompt is reused, and its text and button are
					// reset because enableCallback changes them.
					bluetoothPromptDialog.setContent("检测到您的设备尚未开启蓝牙，请启动蓝牙后再尝试连接标的标识码扫描设备。");
					bluetoothPromptDialog.setActionButton(DialogAction.POSITIVE, "开启蓝牙");
				}
				
				if (!bluetoothPromptDialog.isShowing()) {
					bluetoothPromptDialog.show();
				}
				
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} else {
				FileLogger.log("[ScanEarTagService]  [I]  [startCommand][启动蓝牙连接][启动蓝牙搜索广播]");
				progressDialog.setContent("正在搜索 蓝牙标的标识码扫描设备(HRD-A03)...");
				progressDialog.setActionButton(DialogAction.POSITIVE, "转入后台");
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				
				// The scan itself starts 500 ms later in the handler, so this method returns at
				// once.
				Message message = new Message();
				message.what = HANDLER_FLAG_STARTDISCOVERY;
				handler.sendMessageDelayed(message, 500);
			}
		} else {
			handler.sendEmptyMessage(HANDLER_FLAG_COMPLETE);
		}
	};
	
	/**
	 * Both buttons only hide the dialog; discovery or a connection already under way goes on in
	 * the service.
	 */
	private final MaterialDialog.ButtonCallback dismissCallback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
        	dialog.dismiss();
        }
        @Override
        public void onNegative(MaterialDialog dialog) {
        	dialog.dismiss();
        }
    };
    
/**
 * The first press calls enable(), which only starts switching Bluetooth on, and turns the prompt
 * into a "continue" question. A later press, once the adapter reports enabled, closes the prompt
 * and runs startDiscovery again. While it is still off, each press calls enable() again.
 */
private final MaterialDialog.ButtonCallback enableCallback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
        	if (!bluetoothAdapter.isEnabled()) {
    			bluetoothAdapter.enable();
				
    			bluetoothPromptDialog.setContent("已开启蓝牙，是否继续连接扫描设备。");
    			bluetoothPromptDialog.setActionButton(DialogAction.POSITIVE, "继续连接");
				if (!bluetoothPromptDialog.isShowing()) {
					bluetoothPromptDialog.show();
				}
    		} else {
    			if (bluetoothPromptDialog.isShowing()) {
    				bluetoothPromptDialog.dismiss();
    			}
    			startDiscovery();
    		}
        }
        @Override
        public void onNegative(MaterialDialog dialog) {
        	dialog.dismiss();
        }
    };	
	
	/**
	 * Message codes for the handler; the public ones are also used by BluetoothReadThread, and
	 * HANDLER_FLAG_RECONNECT is only posted from inside this class.
	 */
	public static final int HANDLER_FLAG_COMPLETE = 3000;
	public static final int HANDLER_FLAG_DISCOVERY = 3001;
	public static final int HANDLER_FLAG_NODEVICE = 3002;
	public static final int HANDLER_FLAG_CONNECT_SUCCESS = 3003;
	public static final int HANDLER_FLAG_CONNECT_FAILURE = 3004;
	public static final int HANDLER_FLAG_UNCONNECT = 3005;
	public static final int HANDLER_FLAG_MESSAGE = 3006;
	public static final int HANDLER_FLAG_STARTDISCOVERY = 3007;
	private static final int HANDLER_FLAG_RECONNECT = 3008;
	
	/**
	 * All results of discovery, connecting and reading end up here. Nothing is handled once
	 * progressDialog is null, which onDestroy sets, so messages that come late from the reader or
	 * receiver are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				switch (msg.what) {
				case HANDLER_FLAG_COMPLETE:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][手机无法启动蓝牙]");
					progressDialog.setContent("手机无法启动蓝牙");
					progressDialog.setActionButton(DialogAction.POSITIVE, "关闭");
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					state = 0;
					// This outcome can come before a client has set the listener. The other
					// outcomes come later, with the listener set.
					if (listener != null) {
						listener.onDisconnected(1);
					}
					break;
				case HANDLER_FLAG_DISCOVERY:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][搜索到扫描设备]");
					state = 1;
					progressDialog.setContent("正在连接 蓝牙标的标识码扫描设备(HRD-A03)");
					// msg.obj carries the address of the found device, which is kept in
					// deviceAddress and device for connectDevice.
					deviceAddress = msg.obj.toString();
					device = bluetoothAdapter.getRemoteDevice(deviceAddress);
					// For a device that is not yet bonded, the progress dialog is hidden and the
					// connect is posted 300 ms later as HANDLER_FLAG_RECONNECT; a bonded device is
					// connected at once.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						progressDialog.dismiss();
						Message message = new Message();
						message.what = HANDLER_FLAG_RECONNECT;
						handler.sendMessageDelayed(message, 300);
					} else {
						//执行异步的连接任务
						new ConnectTask().executeOnExecutor(Executors.newCachedThreadPool(), 0);
					}
					break;
				case HANDLER_FLAG_RECONNECT:
					//执行异步的连接任务
					new ConnectTask().executeOnExecutor(Executors.newCachedThreadPool(), 0);
					break;
				case HANDLER_FLAG_NODEVICE:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][未搜索到扫描设备]");
					progressDialog.setContent("未搜索到 蓝牙标的标识码扫描设备(HRD-A03)");
					progressDialog.setActionButton(DialogAction.POSITIVE, "关闭");
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					state = 0;
					listener.onDisconnected(1);
					// Stops any scan still running, because no further connect will follow.
					bluetoothAdapter.cancelDiscovery();
					break;
				case HANDLER_FLAG_CONNECT_FAILURE:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][连接扫描设备失败]");
					progressDialog.setContent("连接失败 蓝牙标的标识码扫描设备(HRD-A03)");
					progressDialog.setActionButton(DialogAction.POSITIVE, "关闭");
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					state = 0;
					listener.onDisconnected(1);
					bluetoothAdapter.cancelDiscovery();
					break;
				case HANDLER_FLAG_CONNECT_SUCCESS:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][连接扫描设备成功]");
					progressDialog.setContent("已连接到 蓝牙标的标识码扫描设备(HRD-A03)");
					progressDialog.setActionButton(DialogAction.POSITIVE, "关闭");
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					state = 2;
					listener.onConnected(1);
					break;
				case HANDLER_FLAG_MESSAGE:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][接收到蓝牙扫描设备返回消息]");
					Log.e("蓝牙扫描设备返回消息", "[ScanEarTagService]  [I]  [蓝牙连接][接收到蓝牙扫描设备返回消息]");
					state = 2;
					String msgInfo = msg.obj.toString();
					FileLogger.log(msgInfo);
					Log.e("message", msgInfo);
					// The tag number is the text after the last ':' without the closing CR LF. For
					// example, "ID:123456\r\n" has 11 characters, and the cut from index 3 to 9
					// gives "123456".
					String tagNumber = msgInfo.substring(msgInfo.lastIndexOf(":") + 1, msgInfo.length() - 2);

					TagEvent tagEvent = new TagEvent(tagNumber);
					// Subscribers of the default EventBus receive the tag; this service does not
					// keep it.
					EventBus.getDefault().post(tagEvent);
					break;

				case HANDLER_FLAG_UNCONNECT:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][蓝牙连接断开]");
					ToastUtils.showToastWithGravity(ScanEarTagService.this, "连接断开 蓝牙标的标识码扫描设备(HRD-A03)", Gravity.BOTTOM);
					progressDialog.setContent("连接断开 蓝牙标的标识码扫描设备(HRD-A03)");
					progressDialog.setActionButton(DialogAction.POSITIVE, "关闭");
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}

					state = 0;
					listener.onDisconnected(1);
					break;
				case HANDLER_FLAG_STARTDISCOVERY:
					FileLogger.log("[ScanEarTagService]  [I]  [蓝牙连接][启动搜索]");
					state = 1;
					// The receiver's tagFound flag is cleared before each new scan.
					receiver.tagFound = false;
					bluetoothAdapter.startDiscovery();
				// There is no break above, but the next label is default, which only breaks.
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs connectDevice on the executor's thread; the result is reported by handler messages, and
	 * the returned 0 is not read.
	 */
	private class ConnectTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			connectDevice();
			return 0;
		}
	}
	
	/**
	 * Closing the socket makes the reader's blocked read fail, so its thread ends. The
	 * HANDLER_FLAG_UNCONNECT it then posts is dropped, because progressDialog is set to null
	 * before the handler runs.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (readThread != null) {
			readThread.stopped = true;
		}
		// Stopping the service also switches the phone's Bluetooth off, where there is one.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.disable();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		//如果此时有连接，则关闭蓝牙连接（读线程持有输入流，关闭 socket 即结束读取）
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// After dismiss, cancel is also called, and the field is set to null, which turns off
			// the handler.
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	/**
	 * Runs on a ConnectTask thread. It closes any earlier socket, opens an RFCOMM socket with
	 * SppUuid.SPP_UUID and blocks in connect(). On success it starts a new reader and posts
	 * HANDLER_FLAG_CONNECT_SUCCESS; on any exception it closes the socket and posts
	 * HANDLER_FLAG_CONNECT_FAILURE. The two branches differ only in whether inputStream is closed
	 * before the old socket.
	 */
	@SuppressLint("NewApi")
	private void connectDevice() {
		//如果尚未绑定到扫描设备
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
				//关闭已有连接
				if (socket != null) {
					if (inputStream!=null) {
						inputStream.close();
					}
					socket.close();
				}
				//根据 SPP协议的UUID 获取对应的Socket
				socket = device.createRfcommSocketToServiceRecord(SppUuid.SPP_UUID);
				//进行连接
				socket.connect();
				// The reader starts only after connect() returns, and takes its input stream from
				// the socket itself.
				readThread = new BluetoothReadThread(socket, handler, inputStream);
				readThread.start();
				
				// state is written here on the background thread, and the success message sets it
				// to 2 again on the handler thread.
				state = 2;
				
				handler.sendEmptyMessage(HANDLER_FLAG_CONNECT_SUCCESS);
			} catch (Exception e) {
				try {
					//关闭连接
					if (socket != null) {
						if (inputStream != null) {
							inputStream.close();
						}
						if (readThread != null) {
							// If connect() failed, readThread still holds the reader from an
							// earlier connection, or null, because a new reader is made only after
							// a successful connect.
							readThread.stopped = true;
						}
						socket.close();
					}
				} catch (IOException e1) {
				}
				
				// Failure is reported even when closing the socket throws, because that exception
				// is caught and ignored.
				handler.sendEmptyMessage(HANDLER_FLAG_CONNECT_FAILURE);
			}
		} else {
			try {
				//关闭已有连接
				if (socket != null) {
					socket.close();
				}
				
				//根据 SPP协议的UUID 获取对应的Socket
				socket = device.createRfcommSocketToServiceRecord(SppUuid.SPP_UUID);
				//进行连接
				socket.connect();
				readThread = new BluetoothReadThread(socket, handler, inputStream);
				readThread.start();

				state = 2;
				
				handler.sendEmptyMessage(HANDLER_FLAG_CONNECT_SUCCESS);
			} catch (Exception e) {
				try {
					//关闭连接
					if (socket != null) {
						if (inputStream != null) {
							inputStream.close();
						}
						if (readThread != null) {
							readThread.stopped = true;
						}
						socket.close();
					}
				} catch (IOException e1) {
				}
				
				handler.sendEmptyMessage(HANDLER_FLAG_CONNECT_FAILURE);
			}
		}
	}
	
}
