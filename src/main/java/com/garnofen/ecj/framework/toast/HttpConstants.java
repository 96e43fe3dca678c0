/*
 * Mutable shared strings: a user-facing network failure message and a log tag.
 */
package com.garnofen.ecj.framework.toast;

public class HttpConstants
{
    public static String NETWORK_ERROR_MESSAGE = "网络连接异常，请稍后再试";
    public static String TAG = "MC_HTTP";
}
