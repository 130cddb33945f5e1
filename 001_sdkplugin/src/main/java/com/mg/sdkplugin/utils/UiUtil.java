package com.mg.sdkplugin.utils;

import android.content.Context;

import com.mg.sdkplugin.ui.ProgressDialog;

/**
 * One progress dialog for callers that are not dialogs themselves, such as the float menu.
 */
public class UiUtil {
    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Context context) {
        hideProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.show();
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        sProgressDialog = null;
    }
}
