/*
 * Stand-in for the cloud-gaming host's service named in MG_CLOUD_SERVICE: in cloud mode that host
 * signs the user in and takes payments, so here it only keeps what it is handed.
 */
package com.mg.stubs.services;

import android.app.Application;

import com.mg.gamesdk.bean.PayParams;
import com.mg.sdkplugin.cloud.CloudService;
import com.mg.sdkplugin.cloud.CloudServiceLoginInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudServiceStandIn implements CloudService {
    public static final List<PayParams> payments = new CopyOnWriteArrayList<>();

    @Override
    public void attachBaseContext(Application application) {
    }

    @Override
    public void login(CloudServiceLoginInterface loginInterface) {
    }

    @Override
    public void register(String userId) {
    }

    @Override
    public void openUserCenter() {
    }

    @Override
    public void pay(PayParams payInfo) {
        payments.add(payInfo);
    }
}
