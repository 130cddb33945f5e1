/*
 * Builds the floating button's menu as its own window, using a left or a right variant depending
 * on which screen edge the button sits on. The constructor inflates both variants (red-packet
 * layouts when supported), measures them and wires one shared click listener. showMenu adds the
 * chosen variant through WindowManager, changeSize repositions it after a display change, and
 * hideMenu removes whatever is attached. Menu items open account dialogs, a web page, customer
 * service or red packets; the bind-phone and real-name items first ask the server for the current
 * status.
 */
package com.mg.sdkplugin.floatwindow;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mg.gamesdk.util.XmlUtil;
import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.MGUserManager;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.customerservice.CustomerServiceIml;
import com.mg.sdkplugin.redpacket.RedPacketServiceIml;
import com.mg.sdkplugin.ui.bind.BindIdDialog;
import com.mg.sdkplugin.ui.bind.BindIdInfoDialog;
import com.mg.sdkplugin.ui.bind.BindPhoneDialog;
import com.mg.sdkplugin.ui.bind.BindPhoneInfoDialog;
import com.mg.sdkplugin.ui.bind.ChangePasswordDialog;
import com.mg.sdkplugin.ui.bind.ContactUsDialog;
import com.mg.sdkplugin.ui.bind.SwitchAccountDialog;
import com.mg.sdkplugin.ui.webview.WebViewActivity;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.LogUtil;
import com.mg.sdkplugin.utils.UiUtil;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class FloatMenuHelper {
    private Activity mGameActivity;
    private View mRightMenu;
    private View mLeftMenu;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * The variant most recently added by showMenu. It is cleared when the close item is clicked,
     * and changeSize does nothing while it is null.
     */
    private View mShowView;
    /**
     * Notified with onDismiss when the close item is clicked; the click handler itself removes no
     * view.
     */
    private PopupWindow.OnDismissListener mListener;
    /**
     * Natural widths measured once in the constructor. They size the left menu and place the right
     * menu against the screen edge.
     */
    private int rightWidth;
    private int leftWidth;

    public FloatMenuHelper(PopupWindow.OnDismissListener listener) {
        mListener = listener;
        // The game activity must already be set in MGGameSDK, because it is the context for
        // inflating, dialogs and toasts.
        mGameActivity = MGGameSDK.getInstance().getGameActivity();

        if (RedPacketServiceIml.getInstance().isSupportRp()) {
            mLeftMenu = View.inflate(mGameActivity, R.layout.mg_plugin_popup_float_left_rp, null);
            mRightMenu = View.inflate(mGameActivity, R.layout.mg_plugin_popup_float_right_rp, null);
        } else {
            mLeftMenu = View.inflate(mGameActivity, R.layout.mg_plugin_popup_float_left, null);
            mRightMenu = View.inflate(mGameActivity, R.layout.mg_plugin_popup_float_right, null);
        }

        // UNSPECIFIED specs with size 0 let each layout report its natural size before it is
        // attached to any window.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mRightMenu.measure(w, h);
        rightWidth = mRightMenu.getMeasuredWidth();

        mLeftMenu.measure(w, h);
        leftWidth = mLeftMenu.getMeasuredWidth();

        setMenuClick();
    }

    /**
     * 设置popupWindow 的点击
     */
    private void setMenuClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both variants, so it dispatches on the view id alone.
                int viewId = v.getId();
                if (viewId == R.id.iv_close) {
                    mShowView = null;
                    mListener.onDismiss();
                } else if (viewId == R.id.tv_change_psw) {
                    ChangePasswordDialog dialog = new ChangePasswordDialog(MGGameSDK.getInstance().getGameActivity());
                    dialog.show();
                } else if (viewId == R.id.tv_bind_phone) {
                    verifyBindPhone();
                } else if (viewId == R.id.tv_real_name) {
                    verifyBindId();
                } else if (viewId == R.id.tv_change_account) {
                    SwitchAccountDialog dialog = new SwitchAccountDialog(mGameActivity);
                    dialog.show();
                } else if (viewId == R.id.tv_policy) {
                    WebViewActivity.actionStart(mGameActivity);
                } else if (viewId == R.id.tv_service) { // 客服
                    // An empty MG_CUSTOMER_SERVICE value means no service class is configured, so
                    // a static contact dialog is shown instead. This matches CustomerServiceIml,
                    // which loads nothing in that case.
                    String config = XmlUtil.getStringValue(mGameActivity, "MG_CUSTOMER_SERVICE");
                    LogUtil.logD("MG_Customer_Service:::" + config);
                    if (TextUtils.isEmpty(config)){
                        ContactUsDialog dialog = new ContactUsDialog(mGameActivity);
                        dialog.show();
                    }else {
                        CustomerServiceIml.getInstance().openWindow();
                    }
                }else if (viewId == R.id.tv_redpacket){ // 红包
                    RedPacketServiceIml.getInstance().startRedPacket(mGameActivity);
                }
            }
        };
        int[] viewIds = new int[]{
                R.id.iv_close,
                R.id.tv_change_psw,
                R.id.tv_bind_phone,
                R.id.tv_real_name,
                R.id.tv_policy,
                R.id.tv_change_account,
                R.id.tv_service,
                R.id.tv_redpacket
        };

        for (int item : viewIds) {
            View leftMenuView = mLeftMenu.findViewById(item);
            View rightMenuView = mRightMenu.findViewById(item);
            // An id missing from either layout, such as an item present in only one variant, gets
            // no listener in either variant.
            if (leftMenuView == null || rightMenuView == null) {
                continue;
            }
            leftMenuView.setOnClickListener(clickListener);
            rightMenuView.setOnClickListener(clickListener);
        }
    }

    public void showMenu(WindowManager windowManager, WindowManager.LayoutParams floatParams, int displayWidth) {
        // New params are built on every call, and changeSize later mutates this same object in
        // place.
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch-modal, so touches outside the menu and key input still reach
        // the game.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 悬浮窗
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        // The menu is aligned vertically with the floating button.
        mLayoutParams.y = floatParams.y;

        // A button x of 0 or less counts as docked left; any positive x puts the menu on the
        // right. For example, a displayWidth of 1080 and a rightWidth of 300 place the right menu
        // at x 780, and a menu wider than the display is clamped to x 0.
        if (floatParams.x <= 0) {
            // Only the left menu gets a fixed width; the right one keeps WRAP_CONTENT.
            mLayoutParams.width = leftWidth;
            mLayoutParams.x = 0;
            mShowView = mLeftMenu;
        } else {
            int rightX = displayWidth - rightWidth;
            if (rightX < 0) {
                rightX = 0;
            }
            mLayoutParams.x = rightX;
            mShowView = mRightMenu;
        }
        // The chosen view must not already be attached, since addView throws for a view that has a
        // parent, so hideMenu should run before showing again.
        windowManager.addView(mShowView, mLayoutParams);
    }


    public void changeSize(int displayWidth, WindowManager.LayoutParams floatParams, WindowManager windowManager) {
        // Returns early before the first showMenu and after the close item has cleared mShowView.
        if (mLayoutParams == null || mShowView == null) {
            return;
        }
        mLayoutParams.y = floatParams.y;
        if (mShowView == mLeftMenu) {
            mLayoutParams.x = 0;
        } else {
            // the right menu keeps WRAP_CONTENT as width, so use its measured width
            mLayoutParams.x = displayWidth - rightWidth;
        }
        // mShowView must still be attached to this windowManager, because updateViewLayout throws
        // for a view that is not.
        windowManager.updateViewLayout(mShowView, mLayoutParams);
    }

    public void hideMenu(WindowManager windowManager) {
        // Each variant's parent is checked separately, so only what is currently attached is
        // removed, and calling this with nothing shown does nothing.
        if (mLeftMenu.getParent() != null) {
            windowManager.removeView(mLeftMenu);
        }
        if (mRightMenu.getParent() != null) {
            windowManager.removeView(mRightMenu);
        }
    }

    /**
     * 验证手机绑定信息
     */
    private void verifyBindPhone() {
        // Opens a progress dialog for the request; both callback paths hide it before showing a
        // dialog or a toast.
        showProgress();
        // A logged-in user is required, because the user info is dereferenced without a null
        // check.
        UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", userInfo.getUserId());
        map.put("token", userInfo.getSdkToken());
        HttpUtil.getInstance().post("https://api.game-sdk.example/safe/isBind", map, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                hideProgress();
                toast(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                hideProgress();
                if (response.isSuccess()) {
                    // optInt returns 0 when is_bind is absent, so a missing field is treated as
                    // not bound and opens the bind form.
                    if (response.getData().optInt("is_bind") == 1) { // 已经绑定过
                        BindPhoneInfoDialog dialog = new BindPhoneInfoDialog(mGameActivity, response.getData().optString("phone"));
                        dialog.show();
                    } else {
                        // 没有绑定手机
                        BindPhoneDialog dialog = new BindPhoneDialog(mGameActivity);
                        dialog.show();
                    }
                } else {
                    toast(response.getMessage());
                }
            }
        });
    }

    /**
     * 验证实名认证信息
     */
    private void verifyBindId() {
        showProgress();
        UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", userInfo.getUserId());
        map.put("token", userInfo.getSdkToken());
        // Follows the same request flow as verifyBindPhone, but against the real-name endpoint,
        // with the same uid and token parameters.
        HttpUtil.getInstance().post("https://api.game-sdk.example/safe/isRealAuth", map, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                hideProgress();
                toast(e.toString());
            }

            @Override
            public void onResponse(HttpResponse response) {
                hideProgress();
                if (response.isSuccess()) {
                    JSONObject data = response.getData();
                    // A missing real_auth reads as 0 and opens the real-name form; 1 shows the
                    // stored name and id instead.
                    if (data.optInt("real_auth") == 1) { // 已经实名认证过
                        BindIdInfoDialog dialog = new BindIdInfoDialog(mGameActivity, data.optString("name"), data.optString("id"));
                        dialog.show();
                    } else {
                        // 没有进行实名认证
                        BindIdDialog dialog = new BindIdDialog(mGameActivity);
                        dialog.show();
                    }
                } else {
                    toast(response.getMessage());
                }
            }
        });
    }


    private void showProgress() {
        UiUtil.showProgressDialog(mGameActivity);
    }

    private void hideProgress() {
        UiUtil.hideProgressDialog();
    }

    private void toast(String msg) {
        Toast.makeText(mGameActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
