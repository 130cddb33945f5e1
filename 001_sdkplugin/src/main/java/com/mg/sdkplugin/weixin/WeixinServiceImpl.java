/*
 * Singleton facade that reads a class name from the MG_WEIXIN_SERVICE config value in
 * attachBaseContext, creates that class by reflection as its delegate, and forwards init and login
 * to it. attachBaseContext must run first. Before that, or when the config is empty or loading
 * fails, init and login do nothing.
 */
package com.mg.sdkplugin.weixin;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.util.XmlUtil;

public class WeixinServiceImpl implements WeixinService {
    private static final WeixinServiceImpl INSTANCE = new WeixinServiceImpl();
    private static final String TAG = "WeixinService";
    /**
     * Delegate built from configuration; null until attachBaseContext assigns it.
     */
    private WeixinService mImpl;

    public static WeixinServiceImpl getInstance() {
        return INSTANCE;
    }

    private WeixinServiceImpl() {

    }

    @Override
    public void init() {
        if (null != mImpl) {
            mImpl.init();
        }
    }

    @Override
    public void attachBaseContext(Application application) {
        String config = getWeixinConfig(application);
        if(TextUtils.isEmpty(config)){
            return;
        }
        // The configured value is the class name of the actual implementation
        try{
            // Needs a public no-argument constructor. Any exception, including a class that is not
            // a WeixinService, is printed. A failure before the assignment leaves mImpl as it was.
            Class services = Class.forName(config);
            mImpl = (WeixinService) services.newInstance();
            mImpl.attachBaseContext(application);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getWeixinConfig(Context context){
        String config = XmlUtil.getStringValue(context, "MG_WEIXIN_SERVICE");
        log("config==>"+config);
        return config;
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void login(WechatLoginListener wechatLoginListener) {
        if(mImpl!=null){
            mImpl.login(wechatLoginListener);
        }
    }

    public WeixinService getWeixinService(){
        if(mImpl!=null){
            return mImpl;
        }
        // With no delegate, init does nothing, so this still returns null.
        init();
        return mImpl;
    }
}
