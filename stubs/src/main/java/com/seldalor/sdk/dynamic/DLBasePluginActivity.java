/*
 * Stand-in for the plug-in framework's DLBasePluginActivity (the framework that loads the plug-in
 * is not in this repository). Here a plug-in activity runs as an ordinary activity, so "that", the
 * activity the plug-in works through, is the activity itself.
 */
package com.seldalor.sdk.dynamic;

import android.app.Activity;

public class DLBasePluginActivity extends Activity {
    protected Activity that = this;
}
