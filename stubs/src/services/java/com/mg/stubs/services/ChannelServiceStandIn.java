/*
 * Stand-in for a channel SDK named in MG_CHANNEL (a channel's sign-in and billing are not rebuilt
 * here): it keeps the calls it gets; login answers this device's channel account, payment answers
 * unpaid, and exit leaves the exit to the channel.
 */
package com.mg.stubs.services;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.UserExtraData;
import com.mg.sdkplugin.channel.ChannelLoginListener;
import com.mg.sdkplugin.channel.ChannelLogoutListener;
import com.mg.sdkplugin.channel.ChannelPayListener;
import com.mg.sdkplugin.channel.ChannelService;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records attachBaseContext, login, logout, pay (with its order number) and exit in one static
 * list shared by all instances; login and logout call their listener's onSuccess at once with
 * fixed strings, pay always calls onFailed, exit returns true, and the other callbacks do nothing.
 */
public class ChannelServiceStandIn implements ChannelService {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void attachBaseContext(Application context) {
        calls.add("attachBaseContext");
    }

    @Override
    public void applicationOnCreate(Application context) {
    }

    @Override
    public void onCreate(Activity activity, JSONObject setting, ApiCallback initCallback) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void login(ChannelLoginListener loginListener) {
        calls.add("login");
        loginListener.onSuccess("channel-token", "channel-user");
    }

    @Override
    public void logout(ChannelLogoutListener logoutListener) {
        calls.add("logout");
        logoutListener.onSuccess("channel-token");
    }

    @Override
    public void reportRole(UserExtraData data) {
    }

    @Override
    public void upgrade(int lv) {
    }

    @Override
    public void pay(PayParams params, ChannelPayListener payListener) {
        calls.add("pay:" + params.cpOrderNum);
        payListener.onFailed();
    }

    @Override
    public void init() {
    }

    @Override
    public boolean exit() {
        calls.add("exit");
        return true;
    }
}
