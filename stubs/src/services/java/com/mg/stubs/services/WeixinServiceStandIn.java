/*
 * Stand-in for the WeChat sign-in service that a host names in MG_WEIXIN_SERVICE (sign-in is not
 * rebuilt here): login answers a new authorization code, or the refusal set in REFUSAL.
 */
package com.mg.stubs.services;

import android.app.Application;

import com.mg.sdkplugin.weixin.WechatLoginListener;
import com.mg.sdkplugin.weixin.WeixinService;

import java.util.UUID;

public class WeixinServiceStandIn implements WeixinService {
    public static volatile String refusal;

    @Override
    public void init() {
    }

    @Override
    public void attachBaseContext(Application application) {
    }

    @Override
    public void login(WechatLoginListener listener) {
        if (refusal != null) {
            listener.onFailed(refusal);
        } else {
            listener.onSuccess(UUID.randomUUID().toString());
        }
    }
}
