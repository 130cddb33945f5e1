/*
 * Process-wide facade that loads the statistics backend named by the MG_STATISTICS config through
 * reflection and forwards every IStatistics call to it. attachBaseContext must run first; until it
 * sets mImpl, or if the config is empty or loading fails, every call is a no-op and getChannel
 * returns an empty string. The caller drives the order of lifecycle and game events, and this
 * class keeps no state beyond the delegate.
 */
package com.mg.sdkplugin.statistics;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.util.XmlUtil;
import com.mg.sdkplugin.bean.UserInfo;

public class StatisticsImpl implements IStatistics {
    private static final StatisticsImpl INSTANCE = new StatisticsImpl();

    public static StatisticsImpl getInstance() {
        return INSTANCE;
    }

    private static final String TAG = "Statistics";
    /**
     * Set by attachBaseContext; null means statistics are off.
     */
    private IStatistics mImpl;

    private StatisticsImpl() {
    }

    public void attachBaseContext(Application app) {
        String config = XmlUtil.getStringValue(app, "MG_STATISTICS");
        // The config is logged even when empty, before the check below.
        Log.d(TAG, "config==>" + config);
        if (TextUtils.isEmpty(config))
            return;
        try {
            // The named class needs a public no-argument constructor and must implement
            // IStatistics; if the delegate's own attachBaseContext throws, mImpl stays set, so
            // later calls still reach it.
            mImpl = (IStatistics) Class.forName(config).newInstance();
            mImpl.attachBaseContext(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applicationOnCreate(Application application) {
        if (null != mImpl)
            mImpl.applicationOnCreate(application);
    }

    public void onCreate(Activity activity) {
        if (null != mImpl)
            mImpl.onCreate(activity);
    }

    public void onStart(Activity activity) {
        if (null != mImpl)
            mImpl.onStart(activity);
    }

    public void onPause(Activity activity) {
        if (null != mImpl)
            mImpl.onPause(activity);
    }


    public void onResume(Activity activity) {
        if (null != mImpl)
            mImpl.onResume(activity);
    }

    public void onStop(Activity activity) {
        if (null != mImpl)
            mImpl.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (null != mImpl)
            mImpl.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        if (null != mImpl)
            mImpl.onRestart(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (null != mImpl)
            mImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Empty string rather than null when no backend is loaded, so callers can use the result
     * directly.
     */
    public String getChannel() {
        if (null != mImpl)
            return mImpl.getChannel();
        return "";
    }

    @Override
    public void debug() {
        if (null != mImpl)
            mImpl.debug();
    }

    public void login(UserInfo userInfo, boolean isRegister) {
        if (null != mImpl) {
            mImpl.login(userInfo, isRegister);
        }
    }

    public void onLogout() {
        if (null != mImpl) {
            mImpl.onLogout();
        }
    }

    public void createRole() {
        if (null != mImpl) {
            mImpl.createRole();
        }
    }

    public void upgrade(int role_level) {
        if (null != mImpl) {
            mImpl.upgrade(role_level);
        }
    }

    public void payComplete(PayParams payInfo, int money) {
        if (null != mImpl) {
            mImpl.payComplete(payInfo, money);
        }
    }
}
