/*
 * Classifies the current connection as "wifi", "2G", "3G" or "unknown", and counts anything but
 * "unknown" as available. It reads the active network from ConnectivityManager and, for any type
 * other than WiFi, reads the mobile radio type from TelephonyManager.
 */
package com.garnofen.ecj.framework.toast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils 
{

	/**
	 * Any result from getNetworkType other than "unknown" counts as available.
	 */
	public static boolean isNetworkAvailable(Context context) 
	{
        // endsWith tests whether the result is a suffix of "unknown"; for example, "wifi" is not,
        // so it yields true.
        return !"unknown".endsWith(getNetworkType(context));
    }

	public static String getNetworkType(Context context)
	{
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = null;
        // Any exception, such as a SecurityException when network-state permission is missing,
        // leaves mNetworkInfo null and gives "unknown".
        try {
        	mNetworkInfo=  mConnectivityManager.getActiveNetworkInfo();
        }catch (Exception e){
        }
        
        String netType = "unknown";
        if (mNetworkInfo == null) {
            return netType;
        }
        int nType = mNetworkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI)
        {
            netType = "wifi";
        } 
        else
        {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int nSubType = mTelephonyManager.getNetworkType();
            // Only these five radio types count as 2G; every other type, including LTE and an
            // unknown subtype, is reported as "3G".
            if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || nSubType == TelephonyManager.NETWORK_TYPE_IDEN)
            {
                netType = "2G";
            }
            else
            {
                netType = "3G";
            }
        
        }  
        return netType;
    }
}
