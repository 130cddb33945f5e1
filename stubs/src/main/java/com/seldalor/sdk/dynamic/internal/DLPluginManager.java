/*
 * Stand-in for the plug-in framework's DLPluginManager. The plug-in here runs inside the running
 * package, so its package is that one and its activities start as ordinary activities.
 */
package com.seldalor.sdk.dynamic.internal;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DLPluginManager {
    private static final DLPluginManager INSTANCE = new DLPluginManager();

    public static DLPluginManager getInstance() {
        return INSTANCE;
    }

    public DLPluginPackage getDlPluginPackage() {
        Application application = ActivityThread.currentApplication();
        try {
            return new DLPluginPackage(application.getPackageManager().getPackageInfo(application.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startPluginActivity(Context context, DLIntent intent) {
        intent.setClassName(context, intent.getPluginClass());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
