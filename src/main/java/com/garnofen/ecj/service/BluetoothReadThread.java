/*
 * Reads bytes from a connected Bluetooth socket on its own thread and joins them into text
 * messages that end in CR LF. Each message goes to the given Handler as HANDLER_FLAG_MESSAGE, with
 * the text as obj. When the stream fails or ends, it posts HANDLER_FLAG_UNCONNECT and closes the
 * stream and socket, so closing the socket from outside ends the thread.
 */
package com.garnofen.ecj.service;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

/**
 * 蓝牙读数据线程
 *
 */
public class BluetoothReadThread extends Thread {
	private InputStream inputStream;
	private BluetoothSocket socket;
	private Handler handler;
	public boolean stopped = false; //线程停止的标识
	
	
	public BluetoothReadThread(BluetoothSocket socket, Handler handler, InputStream inputStream) {
		this.socket = socket;
		this.handler = handler;
		this.inputStream = inputStream;
	}

	@Override
	public void run() {
		try {
			if (!stopped) {
				inputStream = socket.getInputStream();
				StringBuffer buffer = new StringBuffer();
				byte[] data;
				int length = 0;
				while (true) {
					data = new byte[1000];
					// read() blocks until data comes. It returns -1 at end of stream: the scanner
					// is gone, which is reported as a disconnect.
					length = inputStream.read(data);
					if (length < 0) {
						throw new IOException("end of stream");
					}
					
					buffer.append(new String(data, 0, length));
					// A message is sent only when the chunk just read ends in CR LF, so the reads
					// "ID:12" then "3456\r\n" give the one message "ID:123456\r\n". A chunk of
					// only CR LF (length 2) stays in the buffer.
					if (length > 2 && data[length - 2] == 0x0D && data[length - 1] == 0x0A) {
						Message message = handler.obtainMessage();
						message.what = ScanEarTagService.HANDLER_FLAG_MESSAGE;
						message.obj = buffer.toString();
						handler.sendMessage(message);
						
						buffer.setLength(0);
					}
				}
			}
			
			// This is reached only when stopped was already true at start, because the loop above
			// ends only by an exception.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				socket.close();
				socket = null;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} catch (IOException e) {
			handler.sendEmptyMessage(ScanEarTagService.HANDLER_FLAG_UNCONNECT);
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				socket.close();
				socket = null;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		super.run();
	}
}
