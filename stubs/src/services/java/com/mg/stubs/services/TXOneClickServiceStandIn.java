/*
 * Stand-in for the carrier one-click sign-in service that a host names in MG_TX_ONECLICK (sign-in
 * is not rebuilt here): login answers a token and carrier for this device's number, or the failure
 * or cancel set below.
 */
package com.mg.stubs.services;

import android.app.Application;

import com.mg.sdkplugin.txoneclick.TXOneClickLoginListener;
import com.mg.sdkplugin.txoneclick.TXOneClickService;

public class TXOneClickServiceStandIn implements TXOneClickService {
    public static volatile String failure;
    public static volatile boolean cancel;
    public static volatile String deviceToken = "device-13800000000";

    @Override
    public void attachBaseContext(Application context) {
    }

    @Override
    public void init() {
    }

    @Override
    public void login(TXOneClickLoginListener callback) {
        if (cancel) {
            callback.onCancel();
        } else if (failure != null) {
            callback.onFailed(failure);
        } else {
            callback.onSuccess(deviceToken, "CM");
        }
    }
}
