/*
 * Converts density-independent sizes to pixels and reads the full display size.
 */
package com.mg.sdkplugin.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DimensionUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 10dp at density 2.75
        // gives 27.5, plus 0.5 makes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The whole display in pixels, bars included.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
