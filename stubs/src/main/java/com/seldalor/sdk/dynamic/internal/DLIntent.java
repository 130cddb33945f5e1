/*
 * Stand-in for the plug-in framework's DLIntent: an intent for a plug-in activity class.
 */
package com.seldalor.sdk.dynamic.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private final String mPluginClass;

    public DLIntent(Class<?> pluginClass) {
        mPluginClass = pluginClass.getName();
    }

    public String getPluginClass() {
        return mPluginClass;
    }
}
