/*
 * Two device checks, one on the battery broadcast and one on build strings.
 */
package com.mg.sdkplugin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class DeviceUtil {

    /**
     * Whether the battery is on a charger, read from the sticky battery broadcast.
     */
    public static boolean isPlugged(Context context) {
        // Passing a null receiver registers nothing and only returns the last sticky battery
        // intent, or null; null counts as not plugged, and any nonzero plug type counts as
        // plugged.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * Whether the build names an emulator.
     */
    public static boolean isEmulator(Context context) {
        // Only build strings are compared, so a device whose fingerprint, model, hardware and
        // product match none of these patterns is reported as not an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
