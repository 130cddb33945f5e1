/*
 * Exercises the login and registration dialogs. Each test opens a dialog through sdk.login after
 * startSdk, fills fields with type, presses buttons with click, and then reads toasts, the host
 * callback results, the saved account list and the test server's records. results.get(0) is always
 * the init answer, so a finished login or registration shows up as the second entry. Register and
 * login events are collected in events once listen() has run. Saved accounts are read back from
 * the preferences, where they are stored as Base64 text of a JSON array.
 */
package com.mg.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.server.SdkServer;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.constants.UrlConstants;
import com.mg.sdkplugin.event.EventManager;
import com.mg.sdkplugin.ui.AnnouncementDialog;
import com.mg.sdkplugin.ui.PermissionDialog;
import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.ui.register.AccountRegisterDialog;
import com.mg.sdkplugin.ui.register.FastRegisterDialog;
import com.mg.sdkplugin.ui.register.ForgetPasswordDialog;
import com.mg.sdkplugin.ui.register.PhoneRegisterDialog;
import com.mg.sdkplugin.ui.webview.WebViewActivity;
import com.mg.sdkplugin.utils.EncryptUtil;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.stubs.services.StatisticsPartnerStandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoginTest extends SdkTestBase {
    /**
     * Holds "register:<account>" and "login:<account>" strings in the order the listeners fire.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Must be called before the action under test, because events fired earlier are not recorded.
     */
    private void listen() {
        EventManager.getInstance().addRegisterEventListener(user -> events.add("register:" + user.getAccount()));
        EventManager.getInstance().addLoginEventListener(user -> events.add("login:" + user.getAccount()));
    }

    private JSONArray savedAccounts() throws Exception {
        // The accountInfo preference holds Base64 text of a JSON array whose objects carry
        // username and password.
        return new JSONArray(EncryptUtil.base64Decode(PreferenceUtil.getString(app, "accountInfo")));
    }

    /**
     * With no saved account, the login call opens the fast register dialog. Its account field is
     * filled in the background, so the helper waits until the field is non-empty.
     */
    private FastRegisterDialog openFastRegister() {
        startSdk();
        sdk.login(game, callback());
        FastRegisterDialog dialog = latest();
        await(() -> !text(dialog, R.id.et_account).isEmpty());
        return dialog;
    }

    @Test
    public void withoutSavedAccountFastRegisterIsPrefilledAndNeedsTheAgreement() {
        FastRegisterDialog dialog = openFastRegister();
        // The generated account starts with "mg" and comes with a non-empty generated password.
        assertTrue(text(dialog, R.id.et_account).startsWith("mg"));
        assertFalse(text(dialog, R.id.et_password).isEmpty());

        // While the agreement box is unticked, a tap on enter only shows a toast and sends no
        // user/reg request.
        click(dialog, R.id.tv_enter);
        assertEquals("请选择用户协议", toast());
        assertEquals(0, server.count("user/reg"));

        click(dialog, R.id.tv_agreement);
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link opens in WebViewActivity, with the game id 1001 appended to
        // AGREEMENT_URL.
        assertEquals(UrlConstants.AGREEMENT_URL + "1001", web.getStringExtra("url"));
    }

    @Test
    public void fastRegisterWithStorageSavesTheScreenshotAndLogsIn() throws Exception {
        // Granting the storage permission beforehand lets the registration save its screenshot
        // without asking the user.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listen();
        FastRegisterDialog dialog = openFastRegister();
        String name = text(dialog, R.id.et_account);
        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(true);
        click(dialog, R.id.tv_enter);
        // Two results: the init answer first, then the registration answer.
        await(() -> results.size() == 2);

        assertTrue(results.get(1), results.get(1).startsWith("ok:{\"state\":1"));
        // A fast registration fires only the register event, not a login event.
        assertEquals(Arrays.asList("register:" + name), events);
        assertEquals(name, savedAccounts().getJSONObject(0).getString("username"));
        // Exactly one picture is saved in the game's external Pictures folder, and the last
        // broadcast asks the media scanner to scan that same file.
        File[] shots = game.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(shots[0]), scan.getData());
    }

    @Test
    public void refusedStoragePermissionStillCompletesTheRegistration() {
        FastRegisterDialog dialog = openFastRegister();
        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(true);
        // a network error leaves the dialog open to try again
        config.putString("MG_SERVER", "http://127.0.0.1:1");
        // Against the unreachable server, the ConnectException text is shown as a toast and the
        // register dialog stays open. The last dialog shown during the attempt is a different one,
        // and it is closed again.
        click(dialog, R.id.tv_enter);
        await(() -> String.valueOf(toast()).startsWith("java.net.ConnectException"));
        assertTrue(dialog.isShowing());
        assertFalse(latest().isShowing());

        config.putString("MG_SERVER", server.url());
        click(dialog, R.id.tv_enter);
        // Once the server is back, success brings up a PermissionDialog before any system
        // permission request is made.
        await(() -> ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        click(latest(), R.id.tv_enter);

        // Its enter button requests storage with request code 1010. The registration answer is
        // held back meanwhile, so results still holds only the init entry.
        assertEquals(1010, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(1, results.size());
        // A denial passed to onRequestPermissionResult with the same code releases the answer, so
        // the registration succeeds and a user is set even without storage.
        sdk.onRequestPermissionResult(1010, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(results.get(1), results.get(1).startsWith("ok:{\"state\":1"));
        assertNotNull(MGUserManager.getInstance().getUserInfo());
    }

    @Test
    public void mobileNumberAsAccountMovesToPhoneRegister() {
        FastRegisterDialog dialog = openFastRegister();
        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(true);
        // An eleven-digit mobile number typed as the account name is refused by fast register and
        // sent to phone registration.
        type(dialog, R.id.et_account, "13800138000");
        type(dialog, R.id.et_password, "secret01");
        click(dialog, R.id.tv_enter);
        assertEquals("检测到手机号，请使用手机号注册方式", toast());

        // The switch to the phone dialog happens only after the main looper runs one second ahead.
        // The typed number and password carry over, and the fast register dialog closes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PhoneRegisterDialog phone = latest();
        assertEquals("13800138000", text(phone, R.id.et_phone));
        assertEquals("secret01", text(phone, R.id.et_password));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedAccountIsPrefilledAndBadInputIsRefusedUnsent() {
        // A saved account makes login open LoginDialog instead of fast register, with both fields
        // filled in.
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        startSdk();
        sdk.login(game, callback());

        LoginDialog dialog = latest();
        assertEquals("player01", text(dialog, R.id.et_account));
        assertEquals("secret01", text(dialog, R.id.et_password));
        // An empty name and a two-character name both fail the local check of 6 to 20 letters,
        // digits or underscores, so no user/login request is made.
        type(dialog, R.id.et_account, "");
        click(dialog, R.id.btn_enter);
        assertEquals("用户名不能为空", toast());
        type(dialog, R.id.et_account, "ab");
        click(dialog, R.id.btn_enter);
        assertEquals("用户名6-20位字母、数字、下划线", toast());
        assertEquals(0, server.count("user/login"));
    }

    @Test
    public void accountLoginCompletesTheLoginResult() throws Exception {
        // Naming the statistics class in MG_STATISTICS lets the SDK use it, and its events list
        // then records "login:<uid>".
        config.putString("MG_STATISTICS", StatisticsPartnerStandIn.class.getName());
        listen();
        startSdk();
        // loginAs returns the server's Account, whose uid and token the stored UserInfo must
        // match.
        SdkServer.Account account = loginAs("player01", "secret01");

        await(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("ok:{\"state\":1,\"msg\":\"登录成功\""));
        UserInfo user = MGUserManager.getInstance().getUserInfo();
        assertEquals("player01", user.getAccount());
        assertEquals(account.uid, user.getUserId());
        assertEquals(account.token, user.getSdkToken());
        assertEquals(Arrays.asList("login:player01"), events);
        // After login the floating ball view is attached to a parent, and one user/fcmIfOpen
        // request follows in the background.
        assertNotNull(ball().getParent());
        await(() -> server.count("user/fcmIfOpen") == 1);
        assertTrue(StatisticsPartnerStandIn.events.contains("login:" + account.uid));
        // The saved entry keeps the password as typed, not a hashed form.
        assertEquals("secret01", savedAccounts().getJSONObject(0).getString("password"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The server knows the right password, while the saved and prefilled one is wrong, so one
        // tap sends a bad login.
        server.addAccount("player01", "secret01");
        ParamsUtil.saveUserInfo(app, "player01", "wrong001");
        startSdk();
        sdk.login(game, callback());
        LoginDialog dialog = latest();
        click(dialog, R.id.btn_enter);
        await(() -> "账号或密码错误".equals(toast()));
        assertTrue(dialog.isShowing());
        // A failed login shows the server's message but does not call the host callback, so only
        // the init answer is in results.
        assertEquals(1, results.size());
    }

    @Test
    public void savedAccountsCanBePickedAndDeleted() throws Exception {
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        ParamsUtil.saveUserInfo(app, "player02", "secret02");
        startSdk();
        sdk.login(game, callback());
        LoginDialog dialog = latest();
        // With two saved accounts, the one saved last (player02) is the one filled in.
        assertEquals("player02", text(dialog, R.id.et_account));

        click(dialog, R.id.iv_account_down);
        // The popup's first child is the list, with one row per saved account in the order saved,
        // so row 0 is player01.
        ViewGroup list = (ViewGroup) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(2, list.getChildCount());
        list.getChildAt(0).performClick();
        assertEquals("player01", text(dialog, R.id.et_account));
        assertEquals("secret01", text(dialog, R.id.et_password));

        click(dialog, R.id.iv_account_down);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0).findViewById(R.id.iv_close).performClick();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the first row and confirming the AlertDialog deletes player01 from storage.
        // Running the main looper lets the posted work finish, which leaves one entry and closes
        // the popup.
        ShadowLooper.idleMainLooper();
        assertEquals(1, savedAccounts().length());
        assertEquals("player02", savedAccounts().getJSONObject(0).getString("username"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void announcementShowsOnceAndClosesItselfOrStays() {
        // announce 1 in the init answer turns the notice on. The announcement text holds a literal
        // backslash-n, which the dialog shows as a real line break.
        server.init.put("announce", 1);
        server.announcement = "维护公告\\n今晚停服";
        server.announcementTime = 3;
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        startSdk();
        sdk.login(game, callback());
        AnnouncementDialog notice = latest();
        await(() -> text(notice, R.id.tv_msg).equals("维护公告\n今晚停服"));
        // With announcementTime 3, the notice closes itself once three seconds of main-looper time
        // have passed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(notice.isShowing());

        // The next login skips the notice and goes straight to LoginDialog, because the SDK shows
        // it only while isFirstAnnounce is set.
        sdk.login(game, callback());
        assertTrue(latest() instanceof LoginDialog);

        // Setting the flag again allows a second notice. With time 0, the close icon is hidden and
        // back does not dismiss the dialog.
        sdk.isFirstAnnounce = true;
        server.announcementTime = 0;
        sdk.login(game, callback());
        AnnouncementDialog stays = latest();
        await(() -> stays.findViewById(R.id.img_sa_close).getVisibility() == View.GONE);
        stays.onBackPressed();
        assertTrue(stays.isShowing());
    }

    @Test
    public void accountRegisterChecksBothPasswords() {
        listen();
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        startSdk();
        sdk.login(game, callback());
        click(latest(), R.id.tv_account_register);
        AccountRegisterDialog dialog = latest();
        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(true);
        type(dialog, R.id.et_account, "newplayer");
        type(dialog, R.id.et_password1, "secret01");
        type(dialog, R.id.et_password2, "secret02");
        click(dialog, R.id.btn_register);
        // Different passwords are refused locally with a toast before any request is made.
        assertEquals("两次密码不一致，请重新输入", toast());

        type(dialog, R.id.et_password2, "secret01");
        // A connection failure leaves the dialog open, so the same filled form can be sent again
        // once the server is restored.
        config.putString("MG_SERVER", "http://127.0.0.1:1");
        click(dialog, R.id.btn_register);
        await(() -> String.valueOf(toast()).startsWith("java.net.ConnectException"));
        assertTrue(dialog.isShowing());

        config.putString("MG_SERVER", server.url());
        click(dialog, R.id.btn_register);
        await(() -> results.size() == 2);
        // The new account fires only its register event, and the server stores the typed password.
        assertEquals(Arrays.asList("register:newplayer"), events);
        assertEquals("secret01", server.accounts.get("newplayer").password);
    }

    @Test
    public void phoneRegisterSendsTheCodesAndRegisters() {
        // image_code "1" shows the image-code row, and opening the phone dialog makes it fetch an
        // image code of type "reg".
        server.init.put("image_code", "1");
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        startSdk();
        sdk.login(game, callback());
        click(latest(), R.id.tv_phone_register);
        PhoneRegisterDialog dialog = latest();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_image_code).getVisibility());
        await(() -> server.imageCodes.containsKey("reg"));

        type(dialog, R.id.et_phone, "13900139000");
        click(dialog, R.id.tv_send_code);
        // Sending the SMS code needs the image code first. The code the server issued is typed
        // back from server.imageCodes.
        assertEquals("图片验证码不能为空", toast());
        type(dialog, R.id.et_image_code, server.imageCodes.get("reg"));
        click(dialog, R.id.tv_send_code);
        // After a send, the button counts down in the form "5Xs重新发送" and stays disabled. Sixty
        // seconds of looper time bring back "发送验证码" and re-enable it.
        await(() -> text(dialog, R.id.tv_send_code).matches("5\\ds重新发送"));
        assertFalse(dialog.findViewById(R.id.tv_send_code).isEnabled());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("发送验证码", text(dialog, R.id.tv_send_code));
        assertTrue(dialog.findViewById(R.id.tv_send_code).isEnabled());

        ((CheckBox) dialog.findViewById(R.id.cb_check)).setChecked(true);
        type(dialog, R.id.et_verify_code, server.smsCodes.get("13900139000"));
        type(dialog, R.id.et_password, "secret09");
        click(dialog, R.id.btn_register);
        await(() -> results.size() == 2);
        // The phone number becomes the account name and is stored as the account's phone on the
        // server.
        assertEquals("13900139000", MGUserManager.getInstance().getUserInfo().getAccount());
        assertEquals("13900139000", server.accounts.get("13900139000").phone);
    }

    @Test
    public void forgetPasswordResetsSavesAndReturnsToLogin() throws Exception {
        server.init.put("kf_qq", "800123");
        // addAccount returns the stored Account, whose phone is set to the same number so a reset
        // by phone can find it.
        server.addAccount("13800138000", "oldpass1").phone = "13800138000";
        ParamsUtil.saveUserInfo(app, "13800138000", "oldpass1");
        startSdk();
        sdk.login(game, callback());
        click(latest(), R.id.tv_forget_psw);
        ForgetPasswordDialog dialog = latest();
        // image_code is not set here, so the image-code row stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_image_code).getVisibility());
        assertEquals("客服QQ：800123", text(dialog, R.id.tv_service));
        click(dialog, R.id.tv_service);
        // Tapping the service line starts an activity whose URI carries the QQ number in its uin
        // query parameter.
        Uri qq = shadowOf(game).getNextStartedActivity().getData();
        assertEquals("800123", qq.getQueryParameter("uin"));

        type(dialog, R.id.et_phone, "13800138000");
        click(dialog, R.id.tv_send_code);
        await(() -> server.smsCodes.containsKey("13800138000"));
        type(dialog, R.id.et_verify_code, server.smsCodes.get("13800138000"));
        type(dialog, R.id.et_password, "newpass1");
        click(dialog, R.id.btn_submit);
        // A successful reset closes the dialog and opens a new LoginDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);

        assertEquals("重置密码成功", toast());
        assertEquals("newpass1", server.accounts.get("13800138000").password);
        // The new password replaces the saved one and is filled into the reopened login dialog.
        assertEquals("newpass1", savedAccounts().getJSONObject(0).getString("password"));
        assertEquals("newpass1", text(latest(), R.id.et_password));
    }

    @Test
    public void fiveQuickTapsOpenTheDebugDialog() {
        config.putString("MG_STATISTICS", StatisticsPartnerStandIn.class.getName());
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        startSdk();
        sdk.login(game, callback());
        LoginDialog dialog = latest();
        // Four taps in a row leave the login dialog on top, and the fifth opens a debug
        // AlertDialog.
        for (int i = 0; i < 4; i++) {
            click(dialog, R.id.tv_debug);
        }
        assertTrue(latest() instanceof LoginDialog);
        click(dialog, R.id.tv_debug);
        AlertDialog debug = latest();
        // Confirming the debug dialog reports "debug" to the statistics class.
        debug.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(StatisticsPartnerStandIn.events.contains("debug"));
    }
}
