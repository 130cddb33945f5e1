/*
 * Lets the current user bind a phone number in two server steps. The constructor takes the user
 * info from MGUserManager, and every request and the account label are built from it. Tapping
 * send-code posts the phone with uid and token, and on success starts a 60-second countdown on
 * that same view. Tapping bind checks both fields, then posts phone, code, uid and token and
 * dismisses the dialog on success. Both requests show a progress dialog and hide it in either
 * callback, then toast the exception text or the server message when they fail.
 */
package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mg.sdkplugin.MGUserManager;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.utils.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

public class BindPhoneDialog extends BasePluginDialog {

    private EditText mEtVerifyCode, mEtPhone;
    private TextView mTvSendCode, mTvUsername;
    private CountDownTimer mCountDownTimer;
    /**
     * Read once in the constructor; onCreate needs it for the account label, and both requests
     * need it for uid and token.
     */
    private UserInfo mUserInfo;

    public BindPhoneDialog(Context context) {
        super(context);
        mUserInfo = MGUserManager.getInstance().getUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_bind_phone);
        // Not cancelable, so leaving goes through the tv_bind_phone view or a successful bind,
        // both of which call dismiss.
        setCancelable(false);

        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mEtPhone = findViewById(R.id.et_phone);
        mTvUsername = findViewById(R.id.tv_username);

        mTvUsername.setText("账号：" + mUserInfo.getAccount());

        // This view closes the dialog without sending anything, even though its name says bind.
        findViewById(R.id.tv_bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mEtPhone.getText().toString().trim();
                // Input is trimmed first, so a phone typed as only spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(phoneStr)) {
                    showToast("手机号不能为空");
                    return;
                }
                sendCodeTask(phoneStr);
            }
        });
        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mEtPhone.getText().toString().trim();
                String codeStr = mEtVerifyCode.getText().toString().trim();
                // The phone is checked before the code, so if both are empty only the phone
                // message appears.
                if (TextUtils.isEmpty(phoneStr)) {
                    showToast("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(codeStr)) {
                    showToast("验证码不能为空");
                    return;
                }
                bindPhoneTask(phoneStr, codeStr);
            }
        });
    }

    private void bindPhoneTask(String phone, String code) {
        // The progress dialog stays up until one of the two callbacks hides it, and every path
        // through them does.
        showProgressDialog();

        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("uid", mUserInfo.getUserId());
        map.put("token", mUserInfo.getSdkToken());

        HttpUtil.getInstance().post("https://api.plugin-service.example/safe/bind", map, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                hideProgressDialog();
                showToast(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                hideProgressDialog();
                // A failed result keeps the dialog open with the entered values, so the user can
                // correct them and try again.
                if (!response.isSuccess()) {
                    showToast(response.getMessage());
                    return;
                }
                showToast("绑定手机成功");
                dismiss();

            }
        });
    }


    private void sendCodeTask(String phone) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("uid", mUserInfo.getUserId());
        map.put("token", mUserInfo.getSdkToken());

        // Posts to the verity endpoint; the code sent here is what the user types into the
        // verify-code field.
        HttpUtil.getInstance().post("https://api.plugin-service.example/safe/verity", map, new HttpUtil.HttpCallback() {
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
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button enabled.
                startCounting();
            }
        });
    }

    private void startCounting() {
        if (mCountDownTimer == null) {
            // Created lazily once and reused, so the field always holds one timer that counts 60
            // seconds in one-second ticks.
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTvSendCode.setEnabled(false);
                    // Whole seconds left, truncated. For example, 59400 ms gives "59s重新发送". Its
                    // suffix starts at index 2 and is 5 characters long, so the span covers
                    // indexes 2 to 7: the digits keep the default color and the suffix turns red.
                    String text = millisUntilFinished / 1000 + "s重新发送";
                    int start = text.indexOf("s重新发送");
                    int end = start + "s重新发送".length();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    mTvSendCode.setText(ssb);
                }

                @Override
                public void onFinish() {
                    mTvSendCode.setText("发送验证码");
                    mTvSendCode.setEnabled(true);
                }
            };
        }

        // Cancelling before starting makes any repeat call restart the count from the full 60
        // seconds.
        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

}
