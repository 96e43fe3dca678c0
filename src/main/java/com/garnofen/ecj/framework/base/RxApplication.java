/*
 * At startup, stores itself as a static application context and initializes the image loader with
 * default settings. It installs a CrashHandler, built with this object as both context and
 * RestartCallback, as the default uncaught-exception handler. Finally it creates an empty cache
 * table.
 */
package com.garnofen.ecj.framework.base;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Hashtable;

public abstract class RxApplication
        extends Application
        implements CrashHandler.RestartCallback
{
    private static Context appContext;
    private static Hashtable<String, Object> cache;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = this;

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);

        CrashHandler handler = new CrashHandler(this, this);
        Thread.setDefaultUncaughtExceptionHandler(handler);

        cache = new Hashtable<String, Object>();
    }

}
