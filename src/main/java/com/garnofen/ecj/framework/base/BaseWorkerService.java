/*
 * Gives each service subclass a background message loop. onCreate starts a HandlerThread named
 * after the concrete class, and sendWorkerMessage or the protected workerHandler queue messages
 * onto it. The handler calls the subclass's onWorkerMessage on that thread. onDestroy quits the
 * loop, and the handler refers to the service weakly so queued work does not keep it reachable.
 */
package com.garnofen.ecj.framework.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseWorkerService extends BaseService
{
    protected ServiceWorkerHandler workerHandler; // 工作线程消息处理器
    private HandlerThread workerThread; // 工作线程
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        workerThread = new HandlerThread("service worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new ServiceWorkerHandler(this, workerThread.getLooper());
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // HandlerThread.getLooper returns null once the thread is no longer alive, so the check
        // avoids a NullPointerException.
        if (workerThread.getLooper() != null)
        {
            workerThread.getLooper().quit();
        }
    }
    
    /**
     * Called on the worker thread, not the main thread, once for each queued message.
     */
    protected abstract void onWorkerMessage(Message msg);
    
    protected void sendWorkerMessage(Message msg)
    {
        workerHandler.sendMessage(msg);
    }
    
    private static class ServiceWorkerHandler extends Handler
    {
        private final WeakReference<BaseWorkerService> serviceRef;
        ServiceWorkerHandler(BaseWorkerService service, Looper looper)
        {
            super(looper);
            this.serviceRef = new WeakReference<BaseWorkerService>(service);
        }
        
        public WeakReference<BaseWorkerService> getServiceRef()
        {
            return serviceRef;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (getServiceRef() != null)
            {
                if (getServiceRef().get() != null)
                {
                    getServiceRef().get().onWorkerMessage(msg);
                }
            }
        }
    }
}
