package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.config.ConfigManager;

public class ContactUsDialog extends BasePluginDialog {

    public ContactUsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_contact_us);
        setCancelable(false);
        // Read once when the dialog is created; both the label and the click handler use this
        // captured value, so a later config change only shows up in a new dialog.
        final String serviceQQ = ConfigManager.getInstance().getServiceQQ();
        final TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText("客服QQ\t\t".concat(serviceQQ));
        findViewById(R.id.tv_scu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsDialog.this.dismiss();
            }
        });
        findViewById(R.id.btn_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(serviceQQ)) {
                    showToast("获取QQ号失败");
                    return;
                }
                // startActivity throws when no installed app handles this scheme; that lands here
                // and tells the user to open the app by hand.
                try {
                    Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + serviceQQ + "&version=1&src_type=web&web_src=oicqzone.com");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mPluginContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("该设备不支持跳转到QQ，请手动打开");
                }
            }
        });
    }
}
