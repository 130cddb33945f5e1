/*
 * A notice dialog that the user cannot cancel, whose single button only dismisses it; its text is
 * put into the layout's message view through setMessage.
 */
package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;

/**
 * Anti-addiction notice. The message is set after show(), once the views exist.
 */
public class NotifyDialog extends BasePluginDialog {

    public NotifyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_notify);
        setCancelable(false);
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Looks the view up on each call; before onCreate has set the content view, the lookup returns
     * null and the setText call would throw.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
    }
}
