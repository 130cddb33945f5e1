/*
 * A plain platform dialog that inflates the progress layout in onCreate and cannot be cancelled by
 * the user, so the code that shows it must also dismiss it.
 */
package com.mg.sdkplugin.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.mg.sdkplugin.R;

/**
 * Spinner shown while a request runs.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_progress);
        setCancelable(false);
    }
}
