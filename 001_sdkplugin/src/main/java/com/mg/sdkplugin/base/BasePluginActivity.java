/*
 * Gives plugin activities a shared base type; all behavior comes from DLBasePluginActivity.
 */
package com.mg.sdkplugin.base;

import com.seldalor.sdk.dynamic.DLBasePluginActivity;

public class BasePluginActivity extends DLBasePluginActivity {
}
