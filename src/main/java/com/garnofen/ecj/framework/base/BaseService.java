/*
 * Abstract service base whose onBind returns null, so binding clients receive no binder.
 */
package com.garnofen.ecj.framework.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service
{

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

}
