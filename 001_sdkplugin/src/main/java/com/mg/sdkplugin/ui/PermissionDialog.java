/*
 * Shows a tip dialog that the user cannot cancel, with two buttons. Each button first dismisses
 * the dialog and then calls the matching method of the listener given to the constructor, so the
 * caller learns the choice only through that listener.
 */
package com.mg.sdkplugin.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;

/**
 * Tells why storage is wanted before the account screenshot is saved.
 */
public class PermissionDialog extends BasePluginDialog {
    /**
     * Must not be null, because both click handlers call it without a check.
     */
    private final OnPermissionListener mListener;

    public PermissionDialog(Context context, OnPermissionListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_permision_tip);
        // Back presses and outside taps cannot close it, so the dialog ends only through the two
        // buttons, and each of them reaches the listener.
        setCancelable(false);
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onEnter();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onCancel();
            }
        });
    }

    public interface OnPermissionListener {
        void onEnter();

        void onCancel();
    }
}
