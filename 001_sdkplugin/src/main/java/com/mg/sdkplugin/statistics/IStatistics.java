/*
 * Contract for a statistics backend, covering process setup, activity lifecycle and permission
 * results, plus game events such as login, logout, payment, role creation and level-up. getChannel
 * returns a channel string, and debug takes no parameters.
 */
package com.mg.sdkplugin.statistics;

import android.app.Activity;
import android.app.Application;

import com.mg.gamesdk.bean.PayParams;
import com.mg.sdkplugin.bean.UserInfo;

public interface IStatistics {
    String getChannel();

    void debug();

    void attachBaseContext(Application context);

    void applicationOnCreate(Application context);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void login(UserInfo userInfo, boolean isRegister);

    void onLogout();

    void payComplete(PayParams payInfo, int money);

    void createRole();

    void upgrade(int level);
}
