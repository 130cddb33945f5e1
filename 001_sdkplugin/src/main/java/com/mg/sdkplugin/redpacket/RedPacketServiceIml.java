/*
 * Singleton that loads the red-packet class named by the MG_REDPACKET_SERVICE config through
 * reflection and forwards startRedPacket to it, so attachBaseContext must run first.
 */
package com.mg.sdkplugin.redpacket;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.util.XmlUtil;

/**
 * 红包
 */
public class RedPacketServiceIml implements RedPacketService {
    private static final RedPacketServiceIml INSTANCE = new RedPacketServiceIml();

    public static RedPacketServiceIml getInstance() {
        return INSTANCE;
    }

    private static final String TAG = "RedPacketService";
    private RedPacketService mImpl;
    private String redPacketConfig;

    private RedPacketServiceIml() {
    }

    @Override
    public void attachBaseContext(Application app) {
        redPacketConfig = XmlUtil.getStringValue(app, "MG_REDPACKET_SERVICE");
        if (TextUtils.isEmpty(redPacketConfig)) {
            Log.e(TAG, "redPacket is null config==>");
            return;
        }
        try {
            // The named class needs a public no-argument constructor; a load, cast or construction
            // failure leaves mImpl null.
            mImpl = (RedPacketService) Class.forName(redPacketConfig).newInstance();
            mImpl.attachBaseContext(app);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void startRedPacket(Activity act) {
        if (null != mImpl) {
            mImpl.startRedPacket(act);
        }else {
            Log.e(TAG, "mImpl is null config==>");

        }
    }


    /**
     * True whenever a config string exists, even if the class failed to load, so startRedPacket
     * may still only log an error.
     */
    public boolean isSupportRp() {
        return !TextUtils.isEmpty(redPacketConfig);
    }

}
