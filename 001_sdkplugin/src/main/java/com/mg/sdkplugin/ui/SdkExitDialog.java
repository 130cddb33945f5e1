/*
 * Asks the player whether to keep playing or leave, and reports the choice through
 * SdkExitCallBack. Continuing sends code 0 with "继续游戏". Leaving first hides the float window and
 * logs out, then sends code 1 with "退出游戏". The dialog cannot be cancelled, so one of the two
 * buttons must be pressed.
 */
package com.mg.sdkplugin.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mg.gamesdk.SdkExitCallBack;
import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.floatwindow.FloatWindowManager;

/**
 * sdk 退出
 */
public class SdkExitDialog extends BasePluginDialog {
    private SdkExitCallBack mCallback;

    public SdkExitDialog(Context context, SdkExitCallBack callBack) {
        super(context);
        mCallback = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_exit);
        setCancelable(false);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.onSdkExit(0,"继续游戏");
            }
        });

        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The float window is hidden and the user logged out before the callback, so the
                // game receives code 1 only after that SDK state has been torn down.
                FloatWindowManager.getInstance().hide(true);
                MGGameSDK.getInstance().logout();
                mCallback.onSdkExit(1,"退出游戏");
            }
        });

    }
}
