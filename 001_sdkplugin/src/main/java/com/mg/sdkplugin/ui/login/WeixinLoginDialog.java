/*
 * A LoginDialog variant with a WeChat-specific layout: setupContentView swaps the layout, and
 * setupButtonEvent runs the parent's wiring before replacing the WeChat control's listener. That
 * listener feeds the SDK's authorization code to this class's own wechatRegister. On success
 * wechatRegister dismisses the dialog and hands the response to MGGameSDK.
 */
package com.mg.sdkplugin.ui.login;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.weixin.WechatLoginListener;
import com.mg.sdkplugin.weixin.WeixinService;
import com.mg.sdkplugin.weixin.WeixinServiceImpl;

import java.io.IOException;
import java.util.HashMap;

public class WeixinLoginDialog extends LoginDialog {

    private WeixinService weixinIml;
    /**
     * Set once the parent constructor returns, which is before onCreate and any click, so the
     * toast sees it.
     */
    private Context context;

    public WeixinLoginDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void setupContentView() {
        // This layout must still contain every id that the parent's onCreate and setupButtonEvent
        // look up, or the parent wiring throws.
        setContentView(R.layout.mg_plugin_dialog_login_weixin);
    }

    @Override
    public void setupButtonEvent() {
        super.setupButtonEvent();
        // A new listener on the same view replaces the one the parent just installed, so WeChat
        // clicks reach only this handler.
        findViewById(R.id.tv_weixin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeixinServiceImpl.getInstance().login(new WechatLoginListener() {
                    @Override
                    public void onSuccess(String code) {
                        wechatRegister(code);
                    }

                    @Override
                    public void onFailed(String errorMessage){
                        Toast.makeText(context,errorMessage,Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    /**
     * A separate copy is needed because the parent's wechatRegister is private; it posts the same
     * fields.
     */
    private void wechatRegister(final String code) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("reg_type","6");
        HttpUtil.getInstance().post("https://api.sdk-vendor.example/user/wechatLogin", map, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                hideProgressDialog();
                showToast(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                hideProgressDialog();
                if (!response.isSuccess()) {
                    showToast(response.getMessage());
                    return;
                }
                dismiss();
                MGGameSDK.getInstance().onLoginResult(response);
            }
        });
    }
}
