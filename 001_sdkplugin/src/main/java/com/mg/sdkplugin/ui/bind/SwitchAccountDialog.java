/*
 * A dialog that names the current account and offers cancel or switch. Cancel only dismisses it;
 * switch dismisses it and then asks the SDK singleton to log out.
 */
package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.MGUserManager;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.UserInfo;

/**
 * Shows the logged-in account; switching logs it out, and the game's logout callback takes over.
 */
public class SwitchAccountDialog extends BasePluginDialog {

    public SwitchAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_switch_account);
        // The user manager may hold no user; the label then shows the prefix with an empty name
        // instead of failing on a null user.
        UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
        ((TextView) findViewById(R.id.tv_ncu_name)).setText("当前账号：" + (userInfo == null ? "" : userInfo.getAccount()));
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed, whatever the logout call
                // goes on to do.
                dismiss();
                MGGameSDK.getInstance().logout();
            }
        });
    }
}
