/*
 * Answers whether the device is online by handing the question to the charge library's
 * CommonUtils.
 */
package com.calrirel.util;

import android.content.Context;

import com.solsario.charge.library.utils.CommonUtils;

public class NetworkUtils {

    /**
     * True while a network is connected or connecting.
     */
    public static boolean isOnline(Context context) {
        return CommonUtils.isNetworkConnected(context);
    }
}
