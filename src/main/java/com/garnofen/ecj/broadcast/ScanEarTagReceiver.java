package com.garnofen.ecj.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garnofen.ecj.service.ScanEarTagService;

public class ScanEarTagReceiver extends BroadcastReceiver {
    private Handler handler;
    /**
     * The flag is never reset by this class, so one instance reports at most one "not found"
     * message.
     */
    public boolean tagFound = false;

    public ScanEarTagReceiver(Handler handler){
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(BluetoothDevice.ACTION_FOUND)){
            BluetoothDevice btm = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            //耳标一般为HRD-A03
            if((btm.getName() != null) && (btm.getName().equals("HRD-A03"))){
                Message msg = handler.obtainMessage();
                // HANDLER_FLAG_DISCOVERY carries the tag's MAC address in obj. It is sent for every
                // matching device found, not just the first.
                msg.what = ScanEarTagService.HANDLER_FLAG_DISCOVERY;
                msg.obj = btm.getAddress();
                handler.sendMessage(msg);
                tagFound = true;
            }
        }else  if(intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
             //扫描完毕
                if(!tagFound){
                    // HANDLER_FLAG_NODEVICE means discovery finished without a tag. The flag is set so
                    // a later finish event does not send it again.
                    handler.sendEmptyMessage(ScanEarTagService.HANDLER_FLAG_NODEVICE);
                    tagFound = true;
                }
        }else if(intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){
            // 连接状态变化时不做处理
        }
    }
}
