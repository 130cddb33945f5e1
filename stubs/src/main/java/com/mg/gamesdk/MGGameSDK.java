/*
 * Stand-in for the host SDK's own MGGameSDK class: only what the plug-in reads of it by reflection,
 * the plug-in updater and the file where a downloaded plug-in update goes.
 */
package com.mg.gamesdk;

import java.io.File;

public class MGGameSDK {
    private static final MGGameSDK INSTANCE = new MGGameSDK();

    public final PluginUtil mPluginUtil = new PluginUtil();

    public static MGGameSDK getInstance() {
        return INSTANCE;
    }

    public static class PluginUtil {
        public final File mPluginUpdateFile = new File(System.getProperty("java.io.tmpdir"), "mg_plugin_update.apk");
    }
}
