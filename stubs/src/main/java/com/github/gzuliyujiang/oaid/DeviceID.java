/*
 * Stand-in for the OAID library's DeviceID. It reaches no vendor's OAID service, so it answers as a
 * device without one does: with an error.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
    }
}
