/*
 * Lets a user reset an account password by phone, in a dialog that cannot be cancelled. onCreate
 * finds the views, loads an image captcha if the config asks for one, and checks input before
 * sendVerifyCode or resetPassword posts through HttpUtil. A successful code request starts a
 * one-minute countdown on the send button. A successful reset saves the credentials and swaps this
 * dialog for a LoginDialog. needImageCode is checked at setup, before sending and while building
 * the code request, so that config value decides whether the image row is hidden, checked and
 * sent.
 */
package com.mg.sdkplugin.ui.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.LogUtil;
import com.mg.sdkplugin.utils.ParamsUtil;

import java.io.IOException;
import java.util.HashMap;

public class ForgetPasswordDialog extends BasePluginDialog {
    private ImageView mIvImageCode;
    private EditText mEtPhone, mEtPassword, mEtImageCode, mEtVerifyCode;
    private TextView mTvSendCode, mTvService;
    /**
     * Created on the first successful code request and reused after that; it stays null until
     * then.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * True while the password field is masked; the eye handler flips it after each switch.
     */
    private boolean isHide = true;

    public ForgetPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_forget_password);
        // Back press cannot cancel this dialog. The exit link and a successful reset are the only
        // paths that close it, and both open a LoginDialog first.
        setCancelable(false);
        mIvImageCode = findViewById(R.id.iv_image_code);
        mEtPhone = findViewById(R.id.et_phone);
        mEtPassword = findViewById(R.id.et_password);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mEtImageCode = findViewById(R.id.et_image_code);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mTvService = findViewById(R.id.tv_service);
        mTvService.setText("客服QQ：" + ConfigManager.getInstance().getServiceQQ());


        // When the config flag is not "1", the captcha row and its divider are removed and no
        // image is fetched.
        if (needImageCode()) {
            getImageCode();
        } else {
            findViewById(R.id.rl_image_code).setVisibility(View.GONE);
            findViewById(R.id.image_code_line).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LoginDialog is shown before this dialog is dismissed, so the user is never
                // left without a dialog.
                LoginDialog loginDialog = new LoginDialog(mPluginContext);
                loginDialog.show();
                dismiss();
            }
        });
        findViewById(R.id.tv_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qqCode = ConfigManager.getInstance().getServiceQQ();
                LogUtil.logD("qqCode==>" + qqCode);
                // With no contact configured, a tap does nothing.
                if (TextUtils.isEmpty(qqCode)) {
                    return;
                }
                // startActivity throws when no installed app handles the mqqwpa scheme. The catch
                // turns that into a toast that shows the number so the user can use it by hand.
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqCode + "&version=1&src_type=web&web_src=oicqzone.com";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mPluginContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("该设备不支持跳转到QQ，请手动打开，QQ：" + qqCode);
                }
            }
        });
        mIvImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the captcha image asks the server for a new one.
                getImageCode();
            }
        });
        findViewById(R.id.iv_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHide) {
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod masks it again.
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end, because swapping the transformation method can
                // move it.
                mEtPassword.setSelection(mEtPassword.getText().length());
                // The icon below is chosen from the flipped value, so it shows the state the field
                // is now in.
                isHide = !isHide;
                ((ImageView) v).setImageResource(isHide ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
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
                // Only an empty image code is rejected here; whether it is correct is left to the
                // server.
                if (needImageCode()) {
                    String photoCodeStr = mEtImageCode.getText().toString().trim();
                    if (TextUtils.isEmpty(photoCodeStr)) {
                        showToast("图片验证码不能为空");
                        return;
                    }
                }
                // The image code is not passed in; sendVerifyCode reads the field again itself.
                sendVerifyCode(phoneStr);
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mEtPhone.getText().toString().trim();
                String codeStr = mEtVerifyCode.getText().toString().trim();
                // Because of the trim, leading or trailing spaces are never checked, sent or saved
                // as part of the password.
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
                // failure shows its toast and returns, so a tap shows at most one message.
                if (!ParamsUtil.isPasswordCorrect(passwordStr)) {
                    showToast("密码6-20位字母、数字、下划线");
                    return;
                }
                resetPassword(phoneStr, codeStr, passwordStr);
            }
        });
    }


    /**
     * Asks for a captcha image of type "find" and shows it. Network failures and unsuccessful
     * responses are ignored, so the previous image stays in place.
     */
    private void getImageCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "find");
        HttpUtil.getInstance().post("https://api.plugin-host.example/construct/image", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (!response.isSuccess()) {
                    return;
                }
                try {
                    String code = response.getData().optString("code");
                    // The "code" field carries the image as Base64, and a malformed string throws
                    // IllegalArgumentException, which the catch absorbs. If the bytes are not an
                    // image, decodeByteArray returns null and the view is cleared.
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
     * "verity" is the field name the request sends, so keep it as is. On success the phone and new
     * password are saved through ParamsUtil before control goes back to the login dialog.
     */
    private void resetPassword(final String phone, String code, final String password) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("verity", code);
        HttpUtil.getInstance().post("https://api.plugin-host.example/user/resetPwd", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // Both callbacks hide the progress dialog first, so it never stays on screen after
                // a reply or a failure.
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
                showToast("重置密码成功");
                ParamsUtil.saveUserInfo(mPluginContext, phone, password);
                LoginDialog loginDialog = new LoginDialog(mPluginContext);
                loginDialog.show();
                dismiss();
            }
        });
    }


    /**
     * Posts the phone with type "find" to ask for an SMS code, adding the image code when the
     * config requires one. Only a successful response starts the countdown.
     */
    private void sendVerifyCode(String phone) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "find");
        if (needImageCode()) {
            String photoCodeStr = mEtImageCode.getText().toString().trim();
            params.put("image_code", photoCodeStr);
        }
        HttpUtil.getInstance().post("https://api.plugin-host.example/user/verity", params, new HttpUtil.HttpCallback() {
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
                startCounting();
            }
        });
    }

    /**
     * Builds one 60-second timer that ticks each second and restarts it on every call. Calling
     * cancel before start means a second success resets the count to a full minute instead of
     * running two timers.
     */
    private void startCounting() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The button stays disabled from the first tick until onFinish, which blocks
                    // repeat requests during the countdown.
                    mTvSendCode.setEnabled(false);
                    // Example: with 42500 ms left, integer division gives 42 and the text is
                    // "42s重新发送". The keyword starts at index 2 and ends at 7, so only the suffix
                    // after the number turns red.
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
