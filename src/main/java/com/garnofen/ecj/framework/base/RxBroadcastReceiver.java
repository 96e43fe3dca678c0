/*
 * Base receiver that logs each intent's action at error level; a null action is logged as
 * "action:null".
 */
package com.garnofen.ecj.framework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnofen.ecj.framework.toast.Logger;

public abstract class RxBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Logger.logError("action:" + action);
    }
}
