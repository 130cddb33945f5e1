/*
 * Singleton facade that loads the one-click login class named by the MG_TX_ONECLICK config through
 * reflection in attachBaseContext and forwards init and login to it. Without a loaded delegate
 * both calls return silently, so a login listener then receives no callback at all.
 */
package com.mg.sdkplugin.txoneclick;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.util.XmlUtil;

/**
 * TX一键登录实现
 */
public class TXOneClickServiceImpl implements TXOneClickService {
    private static final TXOneClickServiceImpl INSTANCE = new TXOneClickServiceImpl();

    public static TXOneClickServiceImpl getInstance() {
        return INSTANCE;
    }

    private static final String TAG = "TXOneClickService";
    private TXOneClickService mImpl;

    private TXOneClickServiceImpl() {
    }

    @Override
    public void attachBaseContext(Application app) {
        String config = getTXOneClickConfig(app);
        if (TextUtils.isEmpty(config))
            return;
        try {
            // A load, cast or construction failure leaves mImpl null; an exception from the
            // delegate's attachBaseContext leaves it set.
            mImpl = (TXOneClickService) Class.forName(config).newInstance();
            mImpl.attachBaseContext(app);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void init() {
        if (null == mImpl)
            return;
        mImpl.init();
    }

    /**
     * Public so callers can read the raw config string; it is logged at debug level on every call.
     */
    public String getTXOneClickConfig(Context context) {
        String oneClickConfig = XmlUtil.getStringValue(context, "MG_TX_ONECLICK");
        log("config==>" + oneClickConfig);
        return oneClickConfig;
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    public void login(TXOneClickLoginListener loginListener) {
        if (null == mImpl)
            return;
        mImpl.login(loginListener);
    }
}
