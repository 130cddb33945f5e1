/*
 * Stand-in for the host SDK's IUnionApplication: the application calls that the host passes on to
 * the plug-in.
 */
package com.mg.gamesdk;

import android.app.Application;

public interface IUnionApplication {
    void attachBaseContext(Application application);

    void applicationOnCreate(Application application);

    Application getApplication();
}
