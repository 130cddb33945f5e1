/*
 * Base AlertDialog for plugin screens that sizes its window from the game activity's orientation
 * and display. show() clears focus-blocking flags and sets the size once. Between onStart and
 * onStop, a ComponentCallbacks listener on the dialog's context resizes it on every configuration
 * change. Helpers show a short toast and lazily create, show and hide one shared progress dialog.
 */
package com.mg.sdkplugin.base;

import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.ui.ProgressDialog;

public class BasePluginDialog extends AlertDialog {


    /**
     * Context given to the constructor. Toasts and the progress dialog use it, while window sizing
     * uses the dialog's own context and the game activity.
     */
    protected Context mPluginContext;
    /**
     * Created on the first showProgressDialog call and reused afterwards, so repeated calls never
     * stack several spinners.
     */
    private ProgressDialog mProgressDialog;

    private ConfigurationChangedListener mOrientationChangedListener;

    public BasePluginDialog(Context context) {
        super(context);
        mPluginContext=context;
    }

    protected void showToast(String msg) {
        Toast.makeText(mPluginContext, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mPluginContext);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if the progress dialog was never created or is already hidden.
     */
    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered on the dialog's context each time the dialog starts and
        // removed in onStop, so the context stops holding a reference to a dismissed dialog.
        mOrientationChangedListener = new ConfigurationChangedListener();
        getContext().registerComponentCallbacks(mOrientationChangedListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers onStop running without a matching onStart, and clearing the field
        // stops a second unregister.
        if (mOrientationChangedListener != null) {
            getContext().unregisterComponentCallbacks(mOrientationChangedListener);
            mOrientationChangedListener = null;
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }

        //更新dialog的Flag，如果设置了，接收不到back事件
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Sizing runs after super.show(), once the window exists. It reads the requested
        // orientation of the activity held by MGGameSDK, which must already be set.
        setWindowSize(MGGameSDK.getInstance().getGameActivity().getRequestedOrientation());
    }

    /**
     * A portrait constant forces portrait; the value is 1 in both ActivityInfo and Configuration.
     * Any other value falls back to comparing the display's height and width. Example: on a
     * 1080x2340 display, portrait gives width 1080 with the height untouched. On a 2340x1080
     * display, landscape gives width 1080 (the display height) and a wrap-content height.
     */
    private void setWindowSize(int orientation) {
        Display defaultDisplay = MGGameSDK.getInstance().
                getGameActivity().
                getWindowManager().
                getDefaultDisplay();
        boolean isPortrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (!isPortrait) {
            isPortrait = defaultDisplay.getHeight() > defaultDisplay.getWidth();
        }
        Log.e("DialogDebug","isPortrait=" + isPortrait);
        // The attributes are changed in place and written back with setAttributes so the window
        // applies the new size.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (isPortrait) {
            attributes.width = Math.min(defaultDisplay.getWidth(), defaultDisplay.getHeight());
        } else {
            attributes.width = defaultDisplay.getHeight();
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        getWindow().setAttributes(attributes);
    }

    /**
     * Receives Configuration.orientation, not an ActivityInfo constant, and passes it to
     * setWindowSize.
     */
    private class ConfigurationChangedListener implements ComponentCallbacks {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            setWindowSize(newConfig.orientation);
        }

        @Override
        public void onLowMemory() {
            Log.e("DialogDebug","onLowMemory");
        }
    }
}
