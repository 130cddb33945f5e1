/*
 * Runs the SDK's main sign-in dialog: account and password login, WeChat login, carrier one-click
 * login, a saved-account dropdown, shortcuts to the register and forgot-password dialogs, and a
 * hidden debug trigger. onCreate inflates the layout through setupContentView, loads saved
 * accounts into mUserInfoArray, then wires the controls in setupButtonEvent; subclasses override
 * those two hooks. Each login path posts to the server through HttpUtil with a progress dialog
 * around the call. On a successful response it dismisses itself before passing the response to
 * MGGameSDK.onLoginResult; most failures show a toast and keep the dialog.
 */
package com.mg.sdkplugin.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginDialog;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.statistics.StatisticsImpl;
import com.mg.sdkplugin.txoneclick.TXOneClickLoginListener;
import com.mg.sdkplugin.txoneclick.TXOneClickServiceImpl;
import com.mg.sdkplugin.ui.register.AccountRegisterDialog;
import com.mg.sdkplugin.ui.register.FastRegisterDialog;
import com.mg.sdkplugin.ui.register.ForgetPasswordDialog;
import com.mg.sdkplugin.ui.register.PhoneRegisterDialog;
import com.mg.sdkplugin.utils.DimensionUtil;
import com.mg.sdkplugin.utils.EncryptUtil;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.sdkplugin.weixin.WechatLoginListener;
import com.mg.sdkplugin.weixin.WeixinServiceImpl;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends BasePluginDialog {

    private ImageView mIvAccountDown;
    private EditText mEtAccount, mEtPassword;
    private ImageView mIvEye;
    private TextView mWeChatLoginBtn;
    private TextView mOneClickLoginBtn;
    /**
     * True while the password is masked; it starts true, so the first eye tap reveals the text.
     */
    private boolean isHidePassword = true;
    /**
     * Saved accounts, each an object with username and password keys. initUserInfo leaves it
     * non-null, and popup rows and deletions address entries by their index here.
     */
    private JSONArray mUserInfoArray;

    /**
     * Taps counted in the current two-second debug window; mPressedTime marks when that window
     * began.
     */
    private int mDebugClickCount = 0;
    private long mPressedTime;
    /**
     * Kept for the toasts raised from asynchronous login callbacks.
     */
    private Context context;

    public LoginDialog(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. The layout must be set before the findViewById calls. initUserInfo
        // writes into mEtAccount and mEtPassword, so those must be found first. setupButtonEvent
        // uses mIvEye.
        setupContentView();
        setCancelable(false);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);
        mIvEye = findViewById(R.id.iv_eye);
        initUserInfo();
        setupButtonEvent();
    }

    /**
     * Hook that subclasses override to inflate another layout. Whatever they set must still hold
     * every id that onCreate and setupButtonEvent look up.
     */
    public void setupContentView() {
        setContentView(R.layout.mg_plugin_dialog_login);
    }

    /**
     * Every lookup here is used straight away with no null check, so a layout missing any of these
     * ids makes this method throw. It also assigns mWeChatLoginBtn and mOneClickLoginBtn, which
     * the visibility setters depend on.
     */
    public void setupButtonEvent() {
        // 微信登录
        mWeChatLoginBtn = findViewById(R.id.tv_weixin_login);
        mWeChatLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the login SDK yields an authorization code, which wechatRegister
                // exchanges with the server. An SDK failure only shows its message and leaves this
                // dialog open.
                WeixinServiceImpl.getInstance().login(new WechatLoginListener() {
                    @Override
                    public void onSuccess(String code) {
                        wechatRegister(code);
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // 一键登录
        mOneClickLoginBtn = findViewById(R.id.tv_oneclick_login);
        mOneClickLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oneClickLogin();
            }
        });

        //快速注册
        findViewById(R.id.tv_fast_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each register or recovery shortcut opens the next dialog on mPluginContext first
                // and then dismisses this one, handing the flow over.
                new FastRegisterDialog(mPluginContext).show();
                dismiss();
            }
        });

        //登录
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String usernameStr = mEtAccount.getText().toString().trim();
                final String passwordStr = mEtPassword.getText().toString().trim();
                // Both fields are trimmed before ParamsUtil validates them. A failed check sends
                // no request, and nothing here reports it.
                boolean isCheck = ParamsUtil.checkUserInfo(mPluginContext, usernameStr, passwordStr);
                if (isCheck) {
                    startLogin(usernameStr, passwordStr);
                }
            }
        });

        //眼睛
        mIvEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps between plain and masked rendering of the same text, then flips the flag
                // and the icon to match the new state.
                if (isHidePassword) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the password after the transformation change.
                mEtPassword.setSelection(mEtPassword.getText().length());
                isHidePassword = !isHidePassword;
                mIvEye.setImageResource(isHidePassword ? R.drawable.mg_plugin_ic_login_nosee : R.drawable.mg_plugin_ic_login_cansee);
            }
        });

        // 手机注册
        findViewById(R.id.tv_phone_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneRegisterDialog dialog = new PhoneRegisterDialog(mPluginContext);
                dialog.show();
                dismiss();
            }
        });

        // 账号注册
        findViewById(R.id.tv_account_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountRegisterDialog dialog = new AccountRegisterDialog(mPluginContext);
                dialog.show();
                dismiss();
            }
        });
        // 忘记密码
        findViewById(R.id.tv_forget_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordDialog dialog = new ForgetPasswordDialog(mPluginContext);
                dialog.show();
                dismiss();
            }
        });

        // PopupWindow
        mIvAccountDown = findViewById(R.id.iv_account_down);
        mIvAccountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open; the popup's dismiss listener sets
                // it back to down.
                mIvAccountDown.setImageResource(R.drawable.mg_plugin_ic_up);
                showAccountPopupWindow();
            }
        });

        // 调试开关
        findViewById(R.id.tv_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debug();
            }
        });
    }

    /**
     * Posts the authorization code with a fixed reg_type to the WeChat login endpoint. A network
     * failure or a rejected response shows a toast and keeps the dialog open for another try.
     * Success dismisses the dialog and hands the whole response to MGGameSDK.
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

    /**
     * Starts carrier one-click login; on success the SDK's token and carrier name go to the
     * two-argument overload below. A failure or a user cancel dismisses this dialog and opens a
     * fresh LoginDialog on the game activity through showLoginDialog.
     */
    public void oneClickLogin(){
        TXOneClickServiceImpl.getInstance().login(new TXOneClickLoginListener() {
            @Override
            public void onSuccess(String token,String carrier) {
                oneClickLogin(token, carrier);
            }
            @Override
            public void onFailed(String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                dismiss();
                showLoginDialog();
            }

            @Override
            public void onCancel() {
                dismiss();
                showLoginDialog();
            }
        });
    }

    /**
     * Builds a new LoginDialog on the game activity. show() must come first: it runs onCreate,
     * which assigns the WeChat and one-click buttons, and the setters below only act on buttons
     * that exist. Each button is made visible only when its service returns a non-empty config.
     */
    private void showLoginDialog(){
        Context activity = MGGameSDK.getInstance().getGameActivity();
        LoginDialog login=new LoginDialog(activity);
        login.show();
        String config = WeixinServiceImpl.getInstance().getWeixinConfig(activity);
        if (!TextUtils.isEmpty(config)){
            login.setWeChatVisible();
        }
        String oneClickConfig = TXOneClickServiceImpl.getInstance().getTXOneClickConfig(activity);
        if (!TextUtils.isEmpty(oneClickConfig)){
            login.setOneClickVisible();
        }
    }

    /**
     * Exchanges the one-click token and carrier for a login at the rapid-auth endpoint.
     */
    private void oneClickLogin(final String token,final String carrier) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("carrier", carrier);
        HttpUtil.getInstance().post("https://api.sdk-vendor.example/user/rapidAuth", map, new HttpUtil.HttpCallback() {

            @Override
            public void onFailure(IOException e) {
                hideProgressDialog();
                // A network failure replaces this dialog with a fresh one, whereas a rejected
                // response below only shows a toast and keeps this dialog.
                dismiss();
                showLoginDialog();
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

    /**
     * Loads saved accounts from the accountInfo preference, stored as Base64 of a JSON array. A
     * missing or empty value, or text that does not parse, leaves an empty array, so later code
     * never sees null.
     */
    private void initUserInfo() {
        String info = PreferenceUtil.getString(mPluginContext, "accountInfo");
        if (TextUtils.isEmpty(info)) {
            mUserInfoArray = new JSONArray();
            return;
        }
        String data = EncryptUtil.base64Decode(info);
        try {
            mUserInfoArray = new JSONArray(data);
        } catch (Exception e) {
            e.printStackTrace();
            mUserInfoArray = new JSONArray();
        }
        // Only reached when something was stored; with nothing stored, the fields keep their
        // layout contents.
        resetUserInfo();
    }

    /**
     * Hidden trigger: five taps within two seconds of the first tap open a test dialog whose
     * confirm button calls StatisticsImpl.debug. Example: taps at 0, 400, 800, 1200 and 1600 ms
     * reach a count of 5 on the last one. A tap at 2500 ms instead starts a new window with count
     * 1, since mPressedTime only moves on a reset.
     */
    private void debug() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - mPressedTime > 2000) {
            mPressedTime = nowTime;
            mDebugClickCount = 1;
        } else {
            mDebugClickCount++;
            if (mDebugClickCount >= 5) {
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setMessage("Test")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                StatisticsImpl.getInstance().debug();
                            }
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Fills the fields from the last entry of mUserInfoArray. If the array is empty, as after
     * deleting the only saved account, it clears them.
     */
    private void resetUserInfo() {
        if (mUserInfoArray.length() > 0) {
            JSONObject jsonObject = mUserInfoArray.optJSONObject(mUserInfoArray.length() - 1);
            mEtAccount.setText(jsonObject.optString("username"));
            mEtPassword.setText(jsonObject.optString("password"));
        } else {
            mEtAccount.setText("");
            mEtPassword.setText("");
        }
    }


    /**
     * Builds a dropdown of saved accounts under the account field. Tapping a row fills both
     * fields; its close icon asks for confirmation before deleting that account.
     */
    private void showAccountPopupWindow() {
        final PopupWindow popupWindow = new PopupWindow(mPluginContext);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ScrollView scroll = new ScrollView(mPluginContext);
        LinearLayout ll = new LinearLayout(mPluginContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(ll);
        popupWindow.setContentView(scroll);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvAccountDown.setImageResource(R.drawable.mg_plugin_ic_down);
            }
        });
        // The popup is already showing at this point, so with no saved accounts it simply has no
        // rows.
        popupWindow.showAsDropDown(mEtAccount);
        if (mUserInfoArray.length() <= 0) {
            return;
        }
        for (int i = 0; i < mUserInfoArray.length(); i++) {
            final JSONObject item = mUserInfoArray.optJSONObject(i);
            View inflate = LayoutInflater.from(mPluginContext).inflate(R.layout.mg_plugin_popup_item_account_list, null);
            TextView username = inflate.findViewById(R.id.tv_username);
            username.setText(item.optString("username"));
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    mEtAccount.setText(item.optString("username"));
                    mEtPassword.setText(item.optString("password"));
                }
            });
            ImageView ivClose = inflate.findViewById(R.id.iv_close);
            ivClose.setImageResource(R.drawable.mg_plugin_ic_close);
            // Index captured for the delete handler. It stays valid only while the array is
            // unchanged, which is why a deletion closes this popup instead of leaving its rows
            // open.
            final int finalI = i;
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mPluginContext).create();
                    alertDialog.setTitle("删除历史账号？");
                    alertDialog.setMessage("是否真的要删除当前历史账号？");
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removes the entry and saves the shortened array through ParamsUtil.
                            // It then closes the popup so no row keeps a shifted index, and
                            // refills the fields from what is left.
                            mUserInfoArray.remove(finalI);
                            ParamsUtil.saveUserInfo(mPluginContext, mUserInfoArray);
                            // 关闭
                            popupWindow.dismiss();
                            resetUserInfo();
                        }
                    });
                    alertDialog.show();
                }
            });
            // Each row is fixed at 48 dp, converted to pixels for the screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionUtil.dp2px(mPluginContext, 48));
            inflate.setLayoutParams(lp);
            ll.addView(inflate);
        }

    }

    /**
     * Password login. On success the entered username and password are also passed to
     * onLoginResult, unlike the WeChat and one-click paths, which pass the response alone.
     */
    private void startLogin(final String username, final String password) {
        showProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        HttpUtil.getInstance().post("https://api.sdk-vendor.example/user/login", map, new HttpUtil.HttpCallback() {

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
                MGGameSDK.getInstance().onLoginResult(response, username, password, false);
            }
        });
    }

    /**
     * Does nothing if called before onCreate has run, since the button is assigned there; call it
     * after show().
     */
    public void setWeChatVisible() {
        if (mWeChatLoginBtn != null) {
            mWeChatLoginBtn.setVisibility(View.VISIBLE);
        }
    }


    public void setOneClickVisible(){
        if (mOneClickLoginBtn != null) {
            mOneClickLoginBtn.setVisibility(View.VISIBLE);
        }
    }

}
