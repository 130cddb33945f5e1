/*
 * Stand-in for the host SDK's IUnionSdk: the game calls that the host passes on to the plug-in.
 */
package com.mg.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.UserExtraData;

/**
 * Declares the lifecycle, login, logout, pay, role-data and exit calls as an interface with no
 * behaviour of its own.
 */
public interface IUnionSdk {
    void init(Activity activity);

    void init(Activity activity, ApiCallback callback);

    void onStart();

    void onResume();

    void onPause();

    void onRestart();

    void onStop();

    void onDestroy();

    void login(Activity activity, ApiCallback callback);

    void setOnLogoutCallback(LogoutCallback logoutCallback);

    void logout();

    void logout(LogoutCallback logoutCallback);

    void pay(Activity activity, PayParams payParams);

    void submitExtraData(UserExtraData extraData);

    void sdkExit(Activity activity, SdkExitCallBack callBack);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void exitGame();

    Activity getGameActivity();
}
