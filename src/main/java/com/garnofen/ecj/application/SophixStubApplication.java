/*
 * Boot application that runs the Sophix hot-patch library before the app proper: attachBaseContext
 * installs MultiDex and configures SophixManager, and onCreate then asks for a new patch. The
 * nested stub names NxtApp as the entry application.
 */
package com.garnofen.ecj.application;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixStubApplication extends SophixApplication {

    private final String TAG = "SophixStubApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed before initSophix so classes in secondary dex files can load while
        // patching is set up.
        MultiDex.install(this);
        initSophix();
    }

    private void initSophix() {
        String version = "2.2.9";
        try {
            // The installed versionName replaces the built-in default; if the lookup throws, the
            // default is kept.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.e(TAG, version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SophixManager instance = SophixManager.getInstance();

        Log.e(TAG, version);
        instance.setContext(this).setAppVersion(version).setSecretMetaData(null, null, null)
                .setEnableDebug(false).setEnableFullLog().setPatchLoadStatusStub(new PatchLoadStatusListener() {
            @Override
            public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                // Codes 1, 12 and 13 get their own log lines; any other code is logged with its
                // number.
                if (code == 1) {
                    Log.i(TAG, "表明补丁加载成功");
                } else if (code == 12) {
                    Log.i(TAG, "用户可以监听进入后台事件, 然后应用自杀");
                } else if (code == 13) {
                    Log.i(TAG, "内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载");
                } else {
                    Log.i(TAG, " 其它错误信息, 查看PatchStatus类说明" + " code = " + code);
                }
            }
        }).initialize();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Relies on initialize having run in attachBaseContext.
        SophixManager.getInstance().queryAndLoadNewPatch();
    }
    @Keep
    @SophixEntry(NxtApp.class)
    static class RealApplicationStub {
    }
}
