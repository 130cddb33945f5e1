/*
 * Stand-in for the plug-in framework's DLPluginPackage: the loaded plug-in's package.
 */
package com.seldalor.sdk.dynamic.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public final PackageInfo packageInfo;

    public DLPluginPackage(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
