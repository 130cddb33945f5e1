/*
 * Shows a non-cancellable quick-registration form whose account and password fields are filled
 * from a random pair the server returns when the dialog is created. The user may edit the pair;
 * the register link needs the agreement checkbox and ParamsUtil.checkUserInfo before registerTask
 * runs. registerTask sends a phone-like username to PhoneRegisterDialog and otherwise posts the
 * credentials for registration. After a successful registration, showPermissionDialog checks the
 * storage-write permission and may capture this dialog's window as a bitmap. It then passes the
 * response, the credentials and that bitmap to MGGameSDK.onLoginResult.
 */
package com.mg.sdkplugin.ui.register;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.gamesdk.util.PermissionUtil;
import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.txoneclick.TXOneClickServiceImpl;
import com.mg.sdkplugin.ui.PermissionDialog;
import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.ui.webview.WebViewActivity;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.LogUtil;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.sdkplugin.weixin.WeixinServiceImpl;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class FastRegisterDialog extends BasePluginDialog {

    private CheckBox mCbCheck;
    private EditText mEtAccount;
    private EditText mEtPassword;

    public FastRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_fast_register);
        setCancelable(false);
        mCbCheck = findViewById(R.id.cb_check);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);

        TextView tvAgreement = findViewById(R.id.tv_agreement);
        tvAgreement.setText(Html.fromHtml("同意" + "<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.actionStart(mPluginContext);
            }
        });

        //去登录
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context gameActivity = MGGameSDK.getInstance().getGameActivity();
                LoginDialog dialog = new LoginDialog(gameActivity);
                dialog.show();
                String weixinConfig = WeixinServiceImpl.getInstance().getWeixinConfig(gameActivity);
                if(!TextUtils.isEmpty(weixinConfig)){
                    dialog.setWeChatVisible();
                }
                String txOneClickConfig = TXOneClickServiceImpl.getInstance().getTXOneClickConfig(gameActivity);
                if(!TextUtils.isEmpty(txOneClickConfig)){
                    dialog.setOneClickVisible();
                }
                // This dialog is dismissed only after the login dialog, with any WeChat or
                // one-click entries made visible, is already showing.
                dismiss();
            }
        });

        //注册
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is a single password field and no confirmation here; an unchecked
                // agreement gets a plain short Toast on mPluginContext.
                if (mCbCheck.isChecked()) {
                    String usernameStr = mEtAccount.getText().toString().trim();
                    String passwordStr = mEtPassword.getText().toString().trim();
                    boolean isCheck = ParamsUtil.checkUserInfo(mPluginContext, usernameStr, passwordStr);
                    if (isCheck)
                        registerTask(usernameStr, passwordStr);
                } else {
                    Toast.makeText(mPluginContext, "请选择用户协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The fetch starts last in onCreate, after both fields are bound, so the callback can
        // write into them. On failure it only logs, leaving the fields empty for the user to fill.
        getRandomAccount();
    }

    //自动获取账号密码
    private void getRandomAccount() {
        HttpUtil.getInstance().post("https://api.vendor.example/user/init", null, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtil.logD("获取随机账号失败1==>" + e);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    JSONObject jsonObject = response.getData();
                    // optString yields an empty string for a missing key, so a success reply
                    // without "username" or "password" leaves that field blank instead of
                    // throwing.
                    mEtAccount.setText(jsonObject.optString("username"));
                    mEtPassword.setText(jsonObject.optString("password"));
                } else {
                    LogUtil.logD("获取随机账号失败1==>" + response.getMessage());
                }
            }
        });
    }

    //注册
    private void registerTask(final String username, final String password) {
        // For a phone-like username, no request is sent; after the toast and a 1000 ms delay the
        // phone dialog opens prefilled, then this one is dismissed.
        if (ParamsUtil.isMobile(username)) {
            showToast("检测到手机号，请使用手机号注册方式");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhoneRegisterDialog dialog = new PhoneRegisterDialog(mPluginContext);
                    dialog.show();
                    dialog.setAccount(username, password);
                    dismiss();
                }
            }, 1000);
            return;
        }

        // Both callbacks hide the progress dialog before anything else.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("reg_type", "1");
        HttpUtil.getInstance().post("https://api.vendor.example/user/reg", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                hideProgressDialog();
                e.printStackTrace();
                showToast(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                hideProgressDialog();
                if (!response.isSuccess()) {
                    showToast(response.getMessage());
                    return;
                }
                // The dialog is dismissed before the permission step, but initBitmap still draws
                // from this dialog's window afterwards.
                dismiss();
                showPermissionDialog(response, username, password);
            }
        });
    }

    //请求存储权限
    private void showPermissionDialog(final HttpResponse response, final String username, final String password) {
        // If write permission is already granted, the snapshot is taken and reported at once.
        // Otherwise onLoginResult waits until the user answers the PermissionDialog.
        int writePermission = PermissionUtil.checkPermission(mPluginContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            MGGameSDK.getInstance().onLoginResult(response, username, password, true, initBitmap());
            return;
        }

        new PermissionDialog(mPluginContext, new PermissionDialog.OnPermissionListener() {
            // mBitmap stays null unless onEnter runs. Confirming therefore reports a snapshot, and
            // cancelling reports null; onEnter delivers the result through onCancel so each choice
            // reports once.
            private Bitmap mBitmap;

            @Override
            public void onEnter() {
                mBitmap = initBitmap();
                onCancel();
            }

            @Override
            public void onCancel() {
                MGGameSDK.getInstance().onLoginResult(response, username, password, true, mBitmap);
            }
        }).show();
    }

    //生成图片
    private Bitmap initBitmap() {
        View decorView = getWindow().getDecorView();
        // Draws the decor view into an ARGB_8888 bitmap of its current size at 4 bytes per pixel,
        // so a 600×400 view takes 960,000 bytes. createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);
        return bitmap;
    }
}
