/* Stand-in for the Sophix hot-patch service: told the outcome of each patch query. */
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
