/*
 * Acts as a singleton proxy that picks the real channel plugin at run time. attachBaseContext
 * reads the MG_CHANNEL string through XmlUtil, loads that class by reflection and keeps the
 * instance in mImpl; every other ChannelService call then forwards to it with the same arguments.
 * Calls made before attachBaseContext, or after it found MG_CHANNEL empty, do nothing because each
 * forwarder checks mImpl for null first, and exit then returns false.
 */
package com.mg.sdkplugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.UserExtraData;
import com.mg.gamesdk.util.XmlUtil;

import org.json.JSONObject;

/**
 * Description:平台SDK管理类
 */

public class ChannelServiceImpl implements ChannelService {

    private static final String TAG = "ChannelService";

    /**
     * The loaded channel plugin; it stays null until attachBaseContext finds a non-empty
     * MG_CHANNEL, and it is replaced if that method runs again.
     */
    private ChannelService mImpl;

    private static final ChannelServiceImpl INSTANCE = new ChannelServiceImpl();

    public static ChannelServiceImpl getInstance() {
        return INSTANCE;
    }

    private ChannelServiceImpl() {

    }

    @Override
    public void attachBaseContext(Application context) {
        String className = XmlUtil.getStringValue(context, "MG_CHANNEL");  //读取MG_CHANNEL所配置的值，该值为SDK管理类全路径
        Log.d(TAG, "plugin==>" + className);
        // With no configured class there is no plugin, and the proxy stays inert instead of
        // failing startup.
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            // The named class needs a no-argument constructor for newInstance and must implement
            // ChannelService, otherwise the cast throws ClassCastException, which these catch
            // blocks do not handle.
            Class cls = Class.forName(className);
            mImpl = (ChannelService) cls.newInstance();
            mImpl.attachBaseContext(context);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void applicationOnCreate(Application context) {
        if (mImpl != null) {
            mImpl.applicationOnCreate(context);
        }
    }

    @Override
    public void onCreate(Activity activity, JSONObject setting, ApiCallback initCallback) {
        if (mImpl != null) {
            mImpl.onCreate(activity, setting, initCallback);
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void onStart(Activity activity) {
        if (mImpl != null) {
            mImpl.onStart(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mImpl != null) {
            mImpl.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mImpl != null) {
            mImpl.onResume(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mImpl != null) {
            mImpl.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mImpl != null) {
            mImpl.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mImpl != null) {
            mImpl.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mImpl != null) {
            mImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mImpl != null) {
            mImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void login(ChannelLoginListener loginListener) {
        if (mImpl != null) {
            mImpl.login(loginListener);
        }
    }

    @Override
    public void logout(ChannelLogoutListener logoutListener) {
        if (mImpl != null) {
            mImpl.logout(logoutListener);
        }
    }

    @Override
    public void reportRole(UserExtraData data) {
        if (mImpl != null) {
            mImpl.reportRole(data);
        }
    }

    @Override
    public void upgrade(int lv) {
        if (mImpl != null) {
            mImpl.upgrade(lv);
        }
    }

    @Override
    public void pay(PayParams params, ChannelPayListener payListener) {
        if (mImpl != null) {
            mImpl.pay(params, payListener);
        }
    }

    /**
     * Returns the same MG_CHANNEL value that attachBaseContext loads as a class name, so the
     * channel is identified by the plugin's class path; it works even when no plugin is loaded.
     */
    public String getChannel(Context context) {
        String channel = XmlUtil.getStringValue(context, "MG_CHANNEL");
        log("channel_type==>" + channel);
        return channel;
    }

    private void log(String message) {
        Log.d(TAG, message);
    }
    
    @Override
    public boolean exit() {
        // Returns false when no plugin is loaded; otherwise it returns the plugin's own answer.
        if(mImpl != null)
            return mImpl.exit();
        else 
            return false;
    }
}
