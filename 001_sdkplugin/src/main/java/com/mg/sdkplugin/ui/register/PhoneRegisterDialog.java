/*
 * Registers a new account with a phone number, SMS code and password, in a dialog that cannot be
 * cancelled. onCreate finds the views and sets the listeners. The register button checks the
 * agreement box and the fields before phoneRegister posts to the server, and the send button
 * checks input before sendVerifyCode. A successful code request starts a one-minute countdown on
 * the send button. A successful registration dismisses the dialog and hands the response to
 * MGGameSDK.onLoginResult. needImageCode, read from ConfigManager each time, decides whether the
 * image captcha row is shown, fetched, checked and sent.
 */
package com.mg.sdkplugin.ui.register;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.txoneclick.TXOneClickServiceImpl;
import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.ui.webview.WebViewActivity;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.sdkplugin.weixin.WeixinServiceImpl;

import java.io.IOException;
import java.util.HashMap;

public class PhoneRegisterDialog extends BasePluginDialog {
    private CheckBox mCbCheck;
    private ImageView mIvEye, mIvImageCode;
    private EditText mEtPassword, mEtPhone, mEtVerifyCode, mEtImageCode;
    private TextView mTvSendCode, mTvAgreement;
    /**
     * Created by the first successful code request and reused after that; null until then.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * True while the password is masked; the eye icon flips it.
     */
    private boolean isHidePassword = true;

    public PhoneRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_phone_register);
        // Back press cannot close this dialog. The user leaves through the back link, which
        // reopens login, or through a successful registration.
        setCancelable(false);
        mCbCheck = findViewById(R.id.cb_check);
        mIvEye = findViewById(R.id.iv_eye);
        mEtPassword = findViewById(R.id.et_password);
        mEtPhone = findViewById(R.id.et_phone);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mIvImageCode = findViewById(R.id.iv_image_code);
        mEtImageCode = findViewById(R.id.et_image_code);
        mTvAgreement = findViewById(R.id.tv_agreement);
        // The agreement text is built from HTML, so only the bracketed title gets the given color.
        mTvAgreement.setText(Html.fromHtml("同意<font color=\"#1F1E1E\">《用户注册和隐私协议》</font>"));


        // When the config flag is not "1", the captcha row and its divider are removed and no
        // image is fetched.
        if (needImageCode()) {
            getImageCode();
        } else {
            findViewById(R.id.rl_image_code).setVisibility(View.GONE);
            findViewById(R.id.image_code_line).setVisibility(View.GONE);
        }

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new LoginDialog is built on the game activity from MGGameSDK, not on
                // mPluginContext.
                Context context = MGGameSDK.getInstance().getGameActivity();
                LoginDialog loginDialog = new LoginDialog(context);
                loginDialog.show();
                String weixinConfig = WeixinServiceImpl.getInstance().getWeixinConfig(context);
                // The weixin and one-click entries are made visible only when their config strings
                // are non-empty. These calls come after show(), and by then the dialog's onCreate
                // has run.
                if(!TextUtils.isEmpty(weixinConfig)) {
                    loginDialog.setWeChatVisible();
                }
                String txConfig = TXOneClickServiceImpl.getInstance().getTXOneClickConfig(context);
                if(!TextUtils.isEmpty(txConfig)) {
                    loginDialog.setOneClickVisible();
                }
                // Dismissed last, so the login dialog is already showing when this one goes away.
                dismiss();
            }
        });
        mIvEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHidePassword) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end, because swapping the transformation method can
                // move it.
                mEtPassword.setSelection(mEtPassword.getText().length());
                isHidePassword = !isHidePassword;
                // The icon is chosen from the flipped value, so it matches the field's new state.
                mIvEye.setImageResource(isHidePassword ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
            }
        });

        mIvImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageCode();
            }
        });


        mTvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in WebViewActivity, started from the plugin context.
                WebViewActivity.actionStart(mPluginContext);
            }
        });
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement box is checked before any field is read, so an unchecked box is
                // reported ahead of every other error.
                if (!mCbCheck.isChecked()) {
                    showToast("请选择用户协议");
                    return;
                }
                String phoneStr = mEtPhone.getText().toString().trim();
                String codeStr = mEtVerifyCode.getText().toString().trim();
                // Because of the trim, leading or trailing spaces are never checked or sent as
                // part of the password.
                String passwordStr = mEtPassword.getText().toString().trim();

                if (TextUtils.isEmpty(phoneStr)) {
                    showToast("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(codeStr)) {
                    showToast("验证码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(passwordStr)) {
                    showToast("密码不能为空");
                    return;
                }
                // Checks run in order: phone, code, empty password, password format. The first
                // failure shows its toast and returns.
                if (!ParamsUtil.isPasswordCorrect(passwordStr)) {
                    showToast("密码6-20位字母、数字、下划线");
                    return;
                }
                phoneRegister(phoneStr, codeStr, passwordStr);
            }
        });
        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    showToast("手机号不能为空");
                    return;
                }
                // Only an empty image code is rejected; whether it is correct is left to the
                // server.
                if (needImageCode()) {
                    String photoCodeStr = mEtImageCode.getText().toString().trim();
                    if (TextUtils.isEmpty(photoCodeStr)) {
                        showToast("图片验证码不能为空");
                        return;
                    }
                }
                // The image code is not passed in; sendVerifyCode reads the field again.
                sendVerifyCode(phoneStr);
            }
        });
    }

    /**
     * Fills in the phone and password fields. These views are only assigned in onCreate, so this
     * must be called after the dialog has been shown; an earlier call meets null fields.
     */
    public void setAccount(String phone, String password) {
        mEtPhone.setText(phone);
        mEtPassword.setText(password);
    }


    /**
     * Asks for a captcha image of type "reg" and shows it. Failures and unsuccessful responses are
     * ignored, so the old image stays.
     */
    private void getImageCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "reg");
        HttpUtil.getInstance().post("https://api.plugin-host.example/construct/image", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    return;
                }
                String code = response.getData().optString("code");
                try {
                    // A malformed Base64 string throws IllegalArgumentException, which the catch
                    // absorbs. Bytes that are not an image make decodeByteArray return null, and
                    // that clears the view.
                    byte[] bitmapArray = Base64.decode(code, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    mIvImageCode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts the phone with type "reg" to ask for an SMS code, adding the image code when the
     * config requires one. Only a successful response starts the countdown.
     */
    private void sendVerifyCode(String phone) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "reg");
        if (needImageCode()) {
            String photoCodeStr = mEtImageCode.getText().toString().trim();
            params.put("image_code", photoCodeStr);
        }
        HttpUtil.getInstance().post("https://api.plugin-host.example/user/verity", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // The progress dialog is hidden in both callbacks, so it never stays on screen
                // after a reply.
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
                startCounting();
            }
        });
    }


    /**
     * Sends the phone number under "username", the SMS code under "verity", and a fixed reg_type
     * of "2".
     */
    private void phoneRegister(final String phone, String code, final String password) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", phone);
        params.put("password", password);
        params.put("verity", code);
        params.put("reg_type","2");
        HttpUtil.getInstance().post("https://api.plugin-host.example/user/reg", params, new HttpUtil.HttpCallback() {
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
                // Dismisses first, then passes the response, the phone, the password and true to
                // MGGameSDK.onLoginResult.
                dismiss();
                MGGameSDK.getInstance().onLoginResult(response, phone, password, true);
            }
        });
    }

    /**
     * Builds one 60-second, one-second-tick timer on first use. Calling cancel before start resets
     * a running countdown to a full minute instead of running two timers.
     */
    private void startCounting() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The button stays disabled from the first tick until onFinish, which blocks
                    // repeat requests.
                    mTvSendCode.setEnabled(false);
                    // Example: with 9000 ms left, the text is "9s重新发送", the keyword starts at
                    // index 1 and ends at 6, and only that suffix turns red while the number keeps
                    // its default color.
                    String text = millisUntilFinished / 1000 + "s重新发送";
                    String keyword = "s重新发送";
                    int index = text.indexOf(keyword);
                    int endIndex = index + keyword.length();
                    SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), index, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mTvSendCode.setText(spannable);
                }

                @Override
                public void onFinish() {
                    // Restores the first label and enables sending again.
                    mTvSendCode.setText("发送验证码");
                    mTvSendCode.setEnabled(true);
                }
            };
        }
        mCountDownTimer.cancel();
        mCountDownTimer.start();
    }

    /**
     * Reads ConfigManager again on every call. Only the exact string "1" turns on the image
     * captcha; null or any other value turns it off.
     */
    private boolean needImageCode() {
        String imageCode = ConfigManager.getInstance().getImageCode();
        if ("1".equals(imageCode)) {
            return true;
        }
        return false;
    }
}
