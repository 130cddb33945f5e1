/*
 * Shows a centered drop target while the floating button is dragged, and reports whether the drag
 * ended inside it. onMove adds the hint window on its first call and switches the text and color
 * depending on whether the pointer is over the hint. onUp removes the hint and returns the hit
 * test. changeSize recenters the hint for a new display size, using the size measured in the
 * constructor.
 */
package com.mg.sdkplugin.floatwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.utils.DimensionUtil;

public class FloatTripHelper {

    private Activity mGameActivity;
    private View mTripView;
    private WindowManager.LayoutParams mTripParams;
    private int tripHeight;
    private int tripWidth;
    private TextView mTripTv;
    /**
     * Holds the display size, which changeSize overwrites in place.
     */
    private Point mDisplaySize;

    public FloatTripHelper() {
        mGameActivity = MGGameSDK.getInstance().getGameActivity();
        mDisplaySize = DimensionUtil.getDisplaySize(mGameActivity);
        mTripView = View.inflate(mGameActivity, R.layout.mg_plugin_float_windows_trip, null);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mTripView.measure(w, h);
        tripWidth = mTripView.getMeasuredWidth();
        tripHeight = mTripView.getMeasuredHeight();

        mTripTv = mTripView.findViewById(R.id.tv_trip);

        mTripParams = new WindowManager.LayoutParams();
        // Centering uses the measured size: a 1080x1920 display with a 400x200 hint gives x 340
        // and y 860.
        mTripParams.x = mDisplaySize.x / 2 - tripWidth / 2;
        mTripParams.y = mDisplaySize.y / 2 - tripHeight / 2;
        mTripParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mTripParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mTripParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 悬浮窗
        mTripParams.format = PixelFormat.TRANSLUCENT;
        mTripParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mTripParams.gravity = Gravity.START | Gravity.TOP;
    }

    /**
     * Only mTripParams changes here, with no updateViewLayout call. The hit test uses the new
     * position at once, and the window takes it when onMove next adds the view.
     */
    public void changeSize(int width, int height) {
        mDisplaySize.x = width;
        mDisplaySize.y = height;

        mTripParams.x = mDisplaySize.x / 2 - tripWidth / 2;
        mTripParams.y = mDisplaySize.y / 2 - tripHeight / 2;
    }

    public void onMove(WindowManager windowManager, int x, int y) {


        // The hint is added lazily, so repeated move events attach it only once per drag.
        if (mTripView.getParent() == null) {
            windowManager.addView(mTripView, mTripParams);
        }

        if (isPointInTripView(x, y)) {
            mTripTv.setText("松开关闭悬浮窗");
            mTripTv.setTextColor(Color.RED);
        } else {
            mTripTv.setText("拖到此处关闭悬浮窗");
            mTripTv.setTextColor(Color.WHITE);
        }

        if (isPointInTripView(x, y)) {
            mTripTv.setText("松开关闭悬浮窗");
            mTripTv.setTextColor(Color.RED);
        }


    }

    public boolean onUp(WindowManager windowManager, int x, int y) {

        // Removes the hint only if it is attached, so an up event with no prior move still returns
        // the hit test without touching the window manager.
        if (mTripView.getParent() != null) {
            windowManager.removeView(mTripView);
        }
        return isPointInTripView(x, y);
    }

    /**
     * A rectangle test with strict bounds, so points on the edges miss. x and y must be in the same
     * screen coordinates as mTripParams.
     */
    private boolean isPointInTripView(int x, int y) {
        if (x > mTripParams.x &&
                y > mTripParams.y &&
                x < mTripParams.x + tripWidth &&
                y < mTripParams.y + tripHeight
        ) {
            return true;
        }
        return false;
    }
}
