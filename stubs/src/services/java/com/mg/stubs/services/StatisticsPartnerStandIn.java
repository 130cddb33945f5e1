/*
 * Stand-in for an ad-attribution partner named in MG_STATISTICS (ad services are not rebuilt
 * here): it keeps the events that reach it and, as BasePartners provides, uploads a payment when
 * the server's ad_callback lists its channel.
 */
package com.mg.stubs.services;

import android.app.Activity;

import com.mg.gamesdk.bean.PayParams;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.constants.XMLConstants;
import com.mg.sdkplugin.statistics.BasePartners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsPartnerStandIn extends BasePartners {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    protected int getChannelId() {
        return XMLConstants.KS_CHANNEL_ID;
    }

    @Override
    public String getChannel() {
        return "ks";
    }

    @Override
    public void debug() {
        events.add("debug");
    }

    @Override
    public void onHookApplicationCreate() {
        events.add("hookApplicationCreate");
    }

    @Override
    public void onCreate(Activity activity) {
        events.add("onCreate");
    }

    @Override
    public void onResume(Activity activity) {
        events.add("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        events.add("onPause");
    }

    @Override
    public void login(UserInfo userInfo, boolean isRegister) {
        events.add((isRegister ? "register:" : "login:") + userInfo.getUserId());
    }

    @Override
    public void onLogout() {
        events.add("logout");
    }

    @Override
    public void payComplete(PayParams payInfo, int money) {
        events.add("pay:" + payInfo.cpOrderNum + ":" + money);
        if (isCallBack()) {
            upload(2, money);
        }
    }
}
