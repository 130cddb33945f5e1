/*
 * Contract for a pluggable cloud service: setup with the Application first, then login, register,
 * user center and payment calls.
 */
package com.mg.sdkplugin.cloud;

import android.app.Application;

import com.mg.gamesdk.bean.PayParams;

public interface CloudService {

    void attachBaseContext(Application application);

    void login(CloudServiceLoginInterface loginInterface);

    void register(String userId);

    void openUserCenter();

    void pay(PayParams payInfo);
}
