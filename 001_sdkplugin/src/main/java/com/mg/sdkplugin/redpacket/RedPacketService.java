/*
 * Red-packet contract: set up with the Application, later started from an Activity.
 */
package com.mg.sdkplugin.redpacket;

import android.app.Activity;
import android.app.Application;

public interface RedPacketService {
    void attachBaseContext(Application context);

    void startRedPacket(Activity activity);
}
