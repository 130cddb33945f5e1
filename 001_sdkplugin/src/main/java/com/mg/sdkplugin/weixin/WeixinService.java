/*
 * Contract for a WeChat service that receives the Application context, has an init step, and
 * starts logins that report to a WechatLoginListener.
 */
package com.mg.sdkplugin.weixin;

import android.app.Application;

public interface WeixinService {
    public void init();
    public void attachBaseContext(Application application);
    public void login(WechatLoginListener wechatLoginListener);
}
