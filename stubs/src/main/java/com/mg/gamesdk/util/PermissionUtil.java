/*
 * Stand-in for the host SDK's PermissionUtil: whether this process holds a permission.
 */
package com.mg.gamesdk.util;

import android.content.Context;
import android.os.Process;

public class PermissionUtil {
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
