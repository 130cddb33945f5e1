/*
 * Shows a non-cancellable registration form for an account name, a password and its confirmation,
 * and posts a registration request over HTTP once local checks pass. The register button runs its
 * checks in a fixed order: the agreement checkbox, then ParamsUtil.checkUserInfo on the account
 * and first password, then a non-empty confirmation, then equality of the two passwords. Only
 * after all of them does it call register. register sends a username that looks like a phone
 * number to PhoneRegisterDialog instead of the server. On a successful reply it dismisses the
 * dialog and reports through MGGameSDK.onLoginResult. The exit link replaces this dialog with a
 * LoginDialog.
 */
package com.mg.sdkplugin.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.txoneclick.TXOneClickServiceImpl;
import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.ui.webview.WebViewActivity;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.sdkplugin.weixin.WeixinServiceImpl;

import java.io.IOException;
import java.util.HashMap;

public class AccountRegisterDialog extends BasePluginDialog {

    private CheckBox mCbCheck;
    private EditText mEtAccount;
    private EditText mEtPassword1, mEtPassword2;
    /**
     * Each flag is true while its password field is masked, and it is flipped after every toggle
     * so the next tap does the opposite.
     */
    private boolean isHidePsw1 = true;
    private boolean isHidePsw2 = true;
    private TextView mTvAgreement;

    public AccountRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_account_register);
        // Back and outside touches do not close the dialog, so it only closes through the exit
        // link, the phone-number redirect or a successful registration.
        setCancelable(false);
        mCbCheck = findViewById(R.id.cb_check);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassword1 = findViewById(R.id.et_password1);
        mEtPassword2 = findViewById(R.id.et_password2);
        mTvAgreement = findViewById(R.id.tv_agreement);

        mTvAgreement.setText(Html.fromHtml("同意" + "<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));
        mTvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.actionStart(mPluginContext);
            }
        });

        //去登录
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LoginDialog is built on the game activity and shown before its WeChat and
                // one-click entries are revealed; each entry appears only when its config string
                // is non-empty.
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
                // This dialog is dismissed only after the login dialog is already showing.
                dismiss();
            }
        });

        //隐藏显示密码1
        findViewById(R.id.iv_hide_psw1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is masked it switches to plain text; otherwise the password mask
                // is applied again.
                if (isHidePsw1)
                    mEtPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    mEtPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the display mode changes, so
                // typing continues after the last character.
                mEtPassword1.setSelection(mEtPassword1.getText().length());

                isHidePsw1 = !isHidePsw1;
                ImageView imageView = (ImageView) v;
                imageView.setImageResource(isHidePsw1 ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
            }
        });

        //隐藏显示密码2
        findViewById(R.id.iv_hide_psw2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHidePsw2)
                    mEtPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    mEtPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mEtPassword2.setSelection(mEtPassword2.getText().length());

                isHidePsw2 = !isHidePsw2;
                ImageView imageView = (ImageView) v;
                imageView.setImageResource(isHidePsw2 ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
            }
        });

        //注册按钮
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选定用户协议
                if (!mCbCheck.isChecked()) {
                    showToast("请同意用户协议");
                    return;
                }
                // All three values are trimmed, so leading and trailing spaces are never
                // registered; for example " abc " and "abc" count as equal passwords.
                String accountStr = mEtAccount.getText().toString().trim();
                String password1 = mEtPassword1.getText().toString().trim();
                String password2 = mEtPassword2.getText().toString().trim();
                //检查用户名和密码是否合法
                boolean isCheck = ParamsUtil.checkUserInfo(mPluginContext, accountStr, password1);
                if (!isCheck)
                    return;
                //检查密码是否一致
                if (TextUtils.isEmpty(password2)) {
                    showToast("确认密码不能为空");
                    return;
                }
                if (!TextUtils.equals(password1, password2)) {
                    showToast("两次密码不一致，请重新输入");
                    return;
                }

                register(accountStr, password1);
            }
        });
    }

    //注册
    private void register(final String username, final String password) {
        // For a phone-like username, no request is sent. The toast appears at once, and after a
        // 1000 ms delay the phone dialog is shown and prefilled with the same credentials before
        // this one is dismissed.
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

        // Both callbacks hide the progress dialog first, so it never stays up after the request
        // ends either way.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // reg_type "1" is the same value FastRegisterDialog sends for its registration.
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
                // A successful registration is passed on as a login result, carrying the response,
                // the typed credentials and the flag true.
                dismiss();
                MGGameSDK.getInstance().onLoginResult(response, username, password, true);
            }
        });
    }
}
