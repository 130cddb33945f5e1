/*
 * Stand-in for the red-packet service named in MG_REDPACKET_SERVICE: keeps the activities that it
 * is started on.
 */
package com.mg.stubs.services;

import android.app.Activity;
import android.app.Application;

import com.mg.sdkplugin.redpacket.RedPacketService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RedPacketServiceStandIn implements RedPacketService {
    public static final List<Activity> startedOn = new CopyOnWriteArrayList<>();

    @Override
    public void attachBaseContext(Application context) {
    }

    @Override
    public void startRedPacket(Activity activity) {
        startedOn.add(activity);
    }
}
