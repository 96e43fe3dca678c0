/*
 * Stand-in for the Sophix hot-patch service's application base class: a plain Application, as no
 * patch service can be had here.
 */
package com.taobao.sophix;

public class SophixApplication extends android.app.Application {
}
