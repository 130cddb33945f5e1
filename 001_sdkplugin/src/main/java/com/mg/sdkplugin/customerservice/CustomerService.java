/*
 * Contract for an online customer service: initialize it with the application, then open its
 * window.
 */
package com.mg.sdkplugin.customerservice;

import android.app.Application;

/**
 * <pre>
 *     desc   : 定义在线客服统一接口
 * </pre>
 */
public interface CustomerService {

    void attachBaseContext(Application application);

    void openWindow();

}
