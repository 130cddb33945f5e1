/*
 * Holds the logged-in user and the anti-addiction state, and turns the server's opt code into the
 * matching prompt. MGGameSDK calls loginSuccess after each login; it stores the user and asks the
 * server whether anti-addiction auth is on. The answer sets mNeedAuth, and then the stored opt and
 * message decide which dialog shows. logout clears the user, and payment reads isNeedAuth.
 */
package com.mg.sdkplugin;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.ui.bind.BindIdDialog;
import com.mg.sdkplugin.ui.bind.NotifyDialog;
import com.mg.sdkplugin.utils.HttpUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class MGUserManager {

    /**
     * Single shared instance, so user state is global to the process.
     */
    private static final MGUserManager INSTANCE = new MGUserManager();
    private UserInfo mUserInfo;
    /**
     * 是否需要防沉迷验证
     */
    private int mNeedAuth;


    public static MGUserManager getInstance() {
        return INSTANCE;
    }

    public void loginSuccess(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        checkAntiAddiction();
    }

    public void logout() {
        // mNeedAuth keeps its last value.
        this.mUserInfo = null;
    }

    public void checkForbidResult(int opt, String resultMessage) {
        Context context = MGGameSDK.getInstance().getGameActivity();
        int needAuth = mNeedAuth;
        // opt 1 shows a toast and logs out through the SDK. opt 2 shows ID binding, 3 shows it
        // after a toast and logs out if it closes without auth, and 4 shows a notice. Options 2 to
        // 4 act only when needAuth is 1, and other values do nothing.
        switch (opt) {
            case 1:
                //禁封
                Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
                MGGameSDK.getInstance().logout();
                break;
            case 2:
                //未实名认证
                if (needAuth == 1) {
                    BindIdDialog bindIdDialog = new BindIdDialog(context);
                    bindIdDialog.show();
                }
                break;
            case 3:
                //根据时间结束时跳到实名认证
                if (needAuth == 1) {
                    Toast.makeText(context, resultMessage, Toast.LENGTH_SHORT).show();
                    BindIdDialog bindIdDialog = new BindIdDialog(context);
                    bindIdDialog.show();
                    bindIdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // isAuth is read when the dialog closes, so the user stays logged in
                            // only if binding succeeded while it was open.
                            if (!bindIdDialog.isAuth) {
                                MGGameSDK.getInstance().logout();
                            }
                        }
                    });
                }
                break;
            case 4:
                //每日登陆提示
                if (needAuth == 1) {
                    NotifyDialog notifyDialog = new NotifyDialog(context);
                    notifyDialog.show();
                    notifyDialog.setMessage(resultMessage);
                }
                break;
        }
    }

    private void checkAntiAddiction() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mUserInfo.getUserId());
        HttpUtil.getInstance().post("https://api.gamesdk.example/user/fcmIfOpen", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onResponse(HttpResponse response) {
                // The user check discards the answer if logout happened during the request; a
                // failed request leaves mNeedAuth unchanged.
                if (response.isSuccess() && mUserInfo != null) {
                    JSONObject data = response.getData();
                    // A missing need_auth reads as 0, which turns off the checks in
                    // checkForbidResult and isNeedAuth.
                    mNeedAuth = data.optInt("need_auth");
                    checkForbidResult(mUserInfo.getOpt(), mUserInfo.getResultMessage());
                }
            }
        });
    }

    public boolean isNeedAuth() {
        return mNeedAuth == 1;
    }

    public UserInfo getUserInfo() {
        return this.mUserInfo;
    }
}
