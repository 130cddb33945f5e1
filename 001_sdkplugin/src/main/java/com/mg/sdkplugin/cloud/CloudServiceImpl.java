/*
 * Singleton front for an optional CloudService whose class name is read from the XML config under
 * MG_CLOUD_SERVICE. attachBaseContext must run first: it loads that class by reflection, creates
 * it with its no-argument constructor and passes the Application on. Every other call forwards to
 * the loaded instance and is silently skipped while none exists.
 */
package com.mg.sdkplugin.cloud;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.util.XmlUtil;
import com.mg.sdkplugin.constants.XMLConstants;

public class CloudServiceImpl implements CloudService {

    private static final String TAG = "CloudService";

    private static final CloudServiceImpl INSTANCE = new CloudServiceImpl();

    public static CloudServiceImpl getInstance() {
        return INSTANCE;
    }

    private CloudService mImpl;

    private CloudServiceImpl() {

    }

    @Override
    public void attachBaseContext(Application application) {
        String className = getConfig(application);
        if (TextUtils.isEmpty(className)) {
            return;
        }
        // Any failure is caught and printed, leaving mImpl as it was: a missing class, no
        // accessible no-argument constructor, or a class not implementing CloudService. If only
        // the delegate's own attachBaseContext throws, mImpl stays set to the new instance.
        try {
            Class<?> serviceClass = Class.forName(className);
            mImpl = (CloudService) serviceClass.newInstance();
            mImpl.attachBaseContext(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConfig(Context context) {
        String config = XmlUtil.getStringValue(context, XMLConstants.MG_CLOUD_SERVICE);
        log("config==>" + config);
        return config;
    }

    @Override
    public void login(CloudServiceLoginInterface loginInterface) {
        if (mImpl != null) {
            mImpl.login(loginInterface);
        }
    }

    @Override
    public void register(String userId) {
        if (mImpl != null) {
            mImpl.register(userId);
        }
    }

    @Override
    public void openUserCenter() {
        if (mImpl != null) {
            mImpl.openUserCenter();
        }
    }

    @Override
    public void pay(PayParams payInfo) {
        if (mImpl != null) {
            mImpl.pay(payInfo);
        }
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }
}
