/*
 * Lets a logged-in user change their password through a non-cancelable dialog with an old-password
 * field and two new-password fields. The submit handler trims the inputs, checks them in a fixed
 * order, and only then calls changePasswordTask. That method shows a progress dialog, posts uid,
 * token, old and new password, and hides the progress dialog in both callbacks. On success it
 * saves the account with the new password through ParamsUtil and dismisses.
 */
package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mg.sdkplugin.MGUserManager;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.ParamsUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * 修改密码
 */
public class ChangePasswordDialog extends BasePluginDialog {

    private EditText mEtOldPassword;
    private EditText mEtPassword1;
    private EditText mEtPassword2;

    /**
     * Both flags start true, so the first tap on an eye icon unmasks its field and shows the
     * "cansee" icon; each icon toggles only its own field.
     */
    private boolean isHidePsw1 = true;
    private boolean isHidePsw2 = true;

    public ChangePasswordDialog(Context context) {
        super(context);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_change_password);

        // The dialog can only be left through the exit text or a successful change.
        setCancelable(false);
        mEtOldPassword = findViewById(R.id.et_old_passwrod);
        mEtPassword1 = findViewById(R.id.et_password1);
        mEtPassword2 = findViewById(R.id.et_password2);

        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.iv_hide_psw1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHidePsw1) {
                    mEtPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation resets the cursor, so it is moved back to the end of
                // the entered text.
                mEtPassword1.setSelection(mEtPassword1.getText().length());
                isHidePsw1 = !isHidePsw1;
                ImageView imageView = (ImageView) v;
                imageView.setImageResource(isHidePsw1 ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
            }
        });

        findViewById(R.id.iv_hide_psw2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHidePsw2) {
                    mEtPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEtPassword2.setSelection(mEtPassword2.getText().length());
                isHidePsw2 = !isHidePsw2;
                ImageView imageView = (ImageView) v;
                imageView.setImageResource(isHidePsw2 ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
            }
        });

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPswStr = mEtOldPassword.getText().toString().trim();
                String newPswStr = mEtPassword1.getText().toString().trim();
                String pswAgainStr = mEtPassword2.getText().toString().trim();
                // The checks run in order and stop at the first failure: with old "a", new "abc"
                // and repeat "abd", the mismatch toast appears before any format check.
                if (TextUtils.isEmpty(oldPswStr)) {
                    showToast("旧密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(newPswStr)) {
                    showToast("请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(pswAgainStr)) {
                    showToast("请再次输入新密码");
                    return;
                }
                if (!TextUtils.equals(newPswStr, pswAgainStr)) {
                    showToast("两次密码不一致，请重新输入");
                    return;
                }
                // The format rule lives in ParamsUtil.isPasswordCorrect; only the new password is
                // checked, because the old one is validated by the server.
                if (!ParamsUtil.isPasswordCorrect(newPswStr)) {
                    showToast("密码6-20位字母、数字、下划线");
                    return;
                }
                changePasswordTask(oldPswStr, newPswStr);
            }
        });

    }

    /**
     * newPwd is final because the anonymous callback reads it to store the new credentials.
     */
    private void changePasswordTask(String oldPwd, final String newPwd) {
        // Every path after this point hides the progress dialog in one of the two callbacks.
        showProgressDialog();
        // Captured as final so the success callback can save it under the same account the request
        // was made for.
        final UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getUserId());
        params.put("token", userInfo.getSdkToken());
        params.put("old_pwd", oldPwd);
        params.put("new_pwd", newPwd);

        String url = "https://api.sdk-host.example/safe/modifyPwd";
        HttpUtil.getInstance().post(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                hideProgressDialog();
                showToast(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                hideProgressDialog();
                if (response.isSuccess()) {
                    showToast("恭喜修改成功");
                    // The saved credentials are updated only after the server accepts the change,
                    // so a failed request leaves the stored password as it was.
                    ParamsUtil.saveUserInfo(mPluginContext, userInfo.getAccount(), newPwd);
                    dismiss();
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }
}
