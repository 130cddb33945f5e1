/*
 * Application subclass built outside normal startup so a statistics partner can run code in its
 * onCreate; the registered IStatisticsApplication is notified there only if it was set before
 * onCreate runs.
 */
package com.mg.sdkplugin.statistics;

import android.app.Application;
import android.util.Log;

public class HookApplication extends Application {

    private IStatisticsApplication iStatisticsApplication;

    public void setStatisticsApplication(IStatisticsApplication callback) {
        iStatisticsApplication = callback;
    }

    public HookApplication() {
        Log.e("testuser", "HookApplication111111111111");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (iStatisticsApplication != null) {
            iStatisticsApplication.onHookApplicationCreate();
        }
    }

    public interface IStatisticsApplication {
        void onHookApplicationCreate();
    }
}
