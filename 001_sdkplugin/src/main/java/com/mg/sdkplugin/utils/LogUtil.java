/*
 * Sends debug and error messages to Android's log under one fixed tag.
 */
package com.mg.sdkplugin.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG="mg_sdk";

    public static void logD(String mes){
       Log.d(TAG,mes);
    }

    public static void logE(String mes){
        Log.e(TAG,mes);
    }


}
