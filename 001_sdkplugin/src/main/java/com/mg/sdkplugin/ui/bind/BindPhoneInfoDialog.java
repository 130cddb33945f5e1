/*
 * Shows a non-cancelable dialog that displays the phone number passed in at construction, and
 * closes it when the close view is tapped.
 */
package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;

public class BindPhoneInfoDialog extends BasePluginDialog {

    private String mPhone;


    public BindPhoneInfoDialog(Context context, String phone) {
        super(context);
        mPhone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_bind_phone_info);
        // With cancel disabled, back presses and outside touches are ignored, so only the
        // tv_sbpi_close view dismisses this dialog.
        setCancelable(false);

        ((TextView) findViewById(R.id.tv_phone)).setText(mPhone);
        findViewById(R.id.tv_sbpi_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
