/*
 * Stand-in for the host SDK's XmlUtil: the host app's <meta-data> configuration.
 */
package com.mg.gamesdk.util;

import android.content.Context;
import android.os.Bundle;

public class XmlUtil {
    /**
     * The value of the application's meta-data named key, or null when it is absent.
     */
    public static String getStringValue(Context context, String key) {
        Bundle metaData = context.getApplicationInfo().metaData;
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
