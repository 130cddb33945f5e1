/*
 * Shows a non-cancelable dialog that collects a real name and ID card number and submits them to a
 * real-name authentication endpoint for the currently logged-in user. onCreate wires the views:
 * two text watchers restyle the submit button, an eye icon masks or unmasks the card field, and a
 * tips link opens a configured URL in WebViewActivity. Submitting trims both fields, rejects empty
 * ones with a toast, then calls bindIdTask, which posts the user's uid and token with the entered
 * values. On a successful response the public isAuth flag is set before the dialog dismisses
 * itself.
 */
package com.mg.sdkplugin.ui.bind;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.sdkplugin.MGUserManager;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.ui.webview.WebViewActivity;
import com.mg.sdkplugin.utils.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

public class BindIdDialog extends BasePluginDialog {
    private Button mBtnSubmit;
    private TextView mTvTips;
    private EditText mEtName;
    private EditText mEtCard;

    /**
     * Set to true only after the server reports success, and before dismiss(), so code holding the
     * dialog can read it once the dialog closes; it stays false when the user closes or skips.
     */
    public boolean isAuth;
    /**
     * True while the card number is masked; it starts false, so the first eye tap masks the field
     * and switches the icon to the "nosee" drawable.
     */
    private boolean isHide;

    public BindIdDialog(Context context) {
        super(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_dialog_bind_id);

        // Back and outside taps cannot close the dialog, so it ends only through the close or play
        // buttons or a successful submit.
        setCancelable(false);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mTvTips = findViewById(R.id.tv_tips);
        mTvTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        mEtName = findViewById(R.id.et_name);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is only restyled, never disabled: with a name "Li" and an empty card
                // field it stays grey, and with both fields filled it takes the white drawable.
                // Whitespace-only input looks active, but the click handler's trim still rejects
                // it.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mEtCard.getText().toString())) {
                    mBtnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
                    mBtnSubmit.setBackgroundResource(R.color.mg_plugin_8e8e93);
                } else {
                    mBtnSubmit.setTextColor(Color.parseColor("#1F1E1E"));
                    mBtnSubmit.setBackgroundResource(R.drawable.mg_plugin_shape_solid_4_white);
                }

            }
        });

        mEtCard = findViewById(R.id.et_card);
        mEtCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the name watcher so the button style reflects both fields whichever one
                // changed last.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(mEtName.getText().toString())) {
                    mBtnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
                    mBtnSubmit.setBackgroundResource(R.color.mg_plugin_8e8e93);
                } else {
                    mBtnSubmit.setTextColor(Color.parseColor("#1F1E1E"));
                    mBtnSubmit.setBackgroundResource(R.drawable.mg_plugin_shape_solid_4_white);
                }
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming here means a field holding only spaces counts as empty and produces the
                // matching toast.
                String nameStr = mEtName.getText().toString().trim();
                String idStr = mEtCard.getText().toString().trim();
                if (TextUtils.isEmpty(nameStr)) {
                    showToast("真实姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(idStr)) {
                    showToast("身份证号码不能为空");
                    return;
                }
                bindIdTask(nameStr, idStr);
            }
        });

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mTvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fcmNewsUrl = ConfigManager.getInstance().getFcmnewsurl();
                if (!TextUtils.isEmpty(fcmNewsUrl)) {
                    // Nothing happens when the configuration holds no URL.
                    WebViewActivity.actionStart(mPluginContext, fcmNewsUrl);
                }
            }
        });
        findViewById(R.id.iv_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the transformation method moves the cursor, so setSelection puts it
                // back at the end of the text.
                if (isHide) {
                    mEtCard.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtCard.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEtCard.setSelection(mEtCard.getText().length());
                isHide = !isHide;
                ImageView imageView = (ImageView) v;
                imageView.setImageResource(isHide ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
            }
        });
    }


    /**
     * Returns silently without a request or a toast when no user is logged in, since uid and token
     * come from the stored UserInfo.
     */
    private void bindIdTask(String name, String cardId) {
        UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getUserId());
        params.put("token", userInfo.getSdkToken());
        params.put("name", name);
        params.put("id_no", cardId);

        String url = "https://api.sdk-host.example/safe/realAuth";
        HttpUtil.getInstance().post(url, params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // A network failure shows the exception text itself; the dialog stays open so the
                // user can retry.
                showToast(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    isAuth = true;
                    showToast("恭喜身份认证成功");
                    dismiss();
                } else {
                    // A server-side rejection shows the server's message and keeps the dialog and
                    // isAuth unchanged.
                    showToast(response.getMessage());
                }
            }
        });
    }

}
