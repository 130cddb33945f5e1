/*
 * Shows a fixed, non-cancelable dialog that displays a name and an ID number passed in at
 * construction, filling two text views in onCreate and closing when the close view is tapped.
 */
package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;

public class BindIdInfoDialog extends BasePluginDialog {

    private String mName, mIdNo;

    public BindIdInfoDialog(Context context, String name, String idNo) {
        super(context);
        mName = name;
        mIdNo = idNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_bind_id_info);
        // Back presses and outside touches do not close the dialog, so the close view's listener
        // is the only way it gets dismissed.
        setCancelable(false);

        ((TextView) findViewById(R.id.tv_name)).setText(mName);
        ((TextView) findViewById(R.id.tv_id_no)).setText(mIdNo);
        findViewById(R.id.tv_sbii_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
