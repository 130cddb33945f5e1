/*
 * One-click login contract: attach to the Application, init, then login with a listener.
 */
package com.mg.sdkplugin.txoneclick;

import android.app.Application;

/**
 * 腾讯一键登录服务接口
 */
public interface TXOneClickService {
    void attachBaseContext(Application context);

    void init();

    void login(TXOneClickLoginListener callback);
}
