/*
 * Initializes the utilcode Utils helper with this Application as soon as the process starts.
 */
package com.garnofen.bxltcamera;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class CameraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
