/*
 * Defines the contract every channel plugin implements: Application and Activity lifecycle hooks
 * that the host forwards, plus login, logout, role reporting, level upgrade, payment and exit.
 * Login, logout and pay return nothing; their results come back through the listener passed with
 * each call.
 */
package com.mg.sdkplugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.UserExtraData;

import org.json.JSONObject;

public interface ChannelService {
    /**
     * ChannelServiceImpl loads its plugin inside this call, so it must run before the other
     * methods for them to reach a plugin.
     */
    void attachBaseContext(Application context);

    void applicationOnCreate(Application context);

    void onCreate(Activity activity, JSONObject setting, ApiCallback initCallback);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void login(ChannelLoginListener loginListener);

    void logout(ChannelLogoutListener logoutListener);

    void reportRole(UserExtraData data);

    void upgrade(int lv);

    void pay(PayParams params, ChannelPayListener payListener);

    void init();
    
    /**
     * ChannelServiceImpl returns false here when no plugin was loaded, so false can also mean no
     * channel answered.
     */
    boolean exit();
}
