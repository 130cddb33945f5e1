/*
 * Robolectric tests that drive the account centre through the SDK against an in-process fake
 * server. They cover the floating ball's placement, dragging, snapping, removal and menus;
 * password change and phone and real-name binding; switching account, logout, exit and role
 * submission; and anti-addiction handling after login. Most tests log in through loggedIn, read
 * private fields of the float window manager by name with get, and wait for asynchronous server
 * replies with await before checking dialogs, toasts, saved preferences, and the fake server's
 * account records and request counts.
 */
package com.mg.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mg.gamesdk.bean.UserExtraData;
import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.server.SdkServer;
import com.mg.sdkplugin.floatwindow.FloatWindowManager;
import com.mg.sdkplugin.ui.SdkExitDialog;
import com.mg.sdkplugin.ui.bind.BindIdDialog;
import com.mg.sdkplugin.ui.bind.BindIdInfoDialog;
import com.mg.sdkplugin.ui.bind.BindPhoneDialog;
import com.mg.sdkplugin.ui.bind.BindPhoneInfoDialog;
import com.mg.sdkplugin.ui.bind.ChangePasswordDialog;
import com.mg.sdkplugin.ui.bind.ContactUsDialog;
import com.mg.sdkplugin.ui.bind.NotifyDialog;
import com.mg.sdkplugin.ui.bind.SwitchAccountDialog;
import com.mg.sdkplugin.ui.webview.WebViewActivity;
import com.mg.sdkplugin.utils.EncryptUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountCentreTest extends SdkTestBase {
    /**
     * The singleton instance, so its private fields describe the ball the tests are driving.
     */
    private final FloatWindowManager floatWindow = FloatWindowManager.getInstance();
    /**
     * Exit callback results stored as "code:message" strings in call order.
     */
    private final List<String> exits = new ArrayList<>();
    /**
     * Incremented by the logout callbacks; tests compare it with the number of logouts they
     * expect.
     */
    private int logouts;

    /**
     * The ball's window layout; x and y are its position in pixels, and width is its size.
     */
    private WindowManager.LayoutParams ballParams() {
        return get(floatWindow, "mLayoutParams");
    }

    private int screenWidth() {
        return get(floatWindow, "mScreenWidth");
    }

    /**
     * Sends a single-pointer event with equal down and event times straight to the ball view, so
     * the ball's own touch handling runs.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ball().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * One move between down and up is enough for the ball to treat the gesture as a drag and
     * settle at the release point.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Starts the SDK, counts logouts and logs in as player01. The returned account is the fake
     * server's live record, so server-side changes show through it later.
     */
    private SdkServer.Account loggedIn() {
        startSdk();
        sdk.setOnLogoutCallback(() -> logouts++);
        return loginAs("player01", "secret01");
    }

    @Test
    public void ballStandsAtTheConfiguredPlaceDragsSnapsAndHalfHides() {
        // An iconX of 1.0 puts the ball at the right edge; an iconY of 0.5 puts its bottom edge at
        // half the screen height, hence the minus size below.
        server.init.put("iconX", 1.0);
        server.init.put("iconY", 0.5);
        loggedIn();
        int width = screenWidth();
        int height = get(floatWindow, "mScreenHeight");
        int size = ballParams().width;
        assertEquals(width - size, ballParams().x);
        // For example, a height of 800 and a size of 50 give y = 400 - 50 = 350.
        assertEquals(Math.round(height * 0.5f) - size, ballParams().y);

        // After 2.3 s of idle time the ball slides half its width past the right edge, so a 100 px
        // ball is translated by 50.
        ShadowLooper.idleMainLooper(2300, TimeUnit.MILLISECONDS);
        assertEquals(size / 2f, ball().getTranslationX(), 0.1f);

        // Dropped at x 60, left of the middle, the ball snaps to x 0, its half-hide is undone, and
        // its y is saved to preferences.
        drag(width - 10, height / 2f, 60, 100);
        assertEquals(0, ballParams().x);
        assertEquals(0f, ball().getTranslationX(), 0.1f);
        assertTrue(PreferenceUtil.getBoolean(game, "float_has_location"));
        assertEquals(ballParams().y, PreferenceUtil.getInt(game, "float_last_y"));
        // The drop at y 100 moved the ball above its starting row.
        assertTrue(ballParams().y < height / 2 - size);
    }

    @Test
    public void droppingTheBallOnTheTripZoneRemovesIt() {
        loggedIn();
        int width = screenWidth();
        int height = get(floatWindow, "mScreenHeight");
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging to the screen centre adds the trip view with its release hint; releasing there
        // removes both the ball and the trip view.
        touch(MotionEvent.ACTION_MOVE, width / 2f, height / 2f);
        TextView trip = get(get(floatWindow, "mTripHelper"), "mTripTv");
        assertEquals("松开关闭悬浮窗", trip.getText().toString());
        assertNotNull(trip.getParent());
        touch(MotionEvent.ACTION_UP, width / 2f, height / 2f);
        assertNull(ball().getParent());
        assertNull(trip.getParent());
    }

    @Test
    public void tapOpensTheMenuOnTheBallsSideAndClosingBringsTheBallBack() {
        loggedIn();
        // A tap hides the ball and shows the left menu, because by default the ball starts on the
        // left side.
        ball().performClick();
        assertSame(get(get(floatWindow, "mMenuHelper"), "mLeftMenu"), menu());
        assertNull(ball().getParent());
        menu().findViewById(R.id.iv_close).performClick();
        assertNotNull(ball().getParent());

        // After a drag to the right edge, the next tap picks the right-hand menu.
        drag(10, 10, screenWidth() - 10, 10);
        ball().performClick();
        assertSame(get(get(floatWindow, "mMenuHelper"), "mRightMenu"), menu());
        assertNotNull(menu().getParent());
    }

    @Test
    public void rotationRescalesAndSnapsTheBall() {
        loggedIn();
        drag(10, 10, screenWidth() - 10, 10);
        int portraitWidth = screenWidth();
        int height = get(floatWindow, "mScreenHeight");
        // Landscape swaps the screen sides, so the new width is the larger of the old width and
        // height, and a ball snapped to the right edge stays there.
        RuntimeEnvironment.setQualifiers("+land");
        // a game activity that handles orientation changes itself
        game.onConfigurationChanged(game.getResources().getConfiguration());
        assertEquals(Math.max(portraitWidth, height), screenWidth());
        assertEquals(screenWidth() - ballParams().width, ballParams().x);
    }

    @Test
    public void logoutAndDestroyRemoveTheBall() {
        loggedIn();
        ball().performClick();
        View shownMenu = menu();
        // Logout clears the user asynchronously, and the wait keeps the later checks from racing
        // it.
        sdk.logout();
        await(() -> MGUserManager.getInstance().getUserInfo() == null);
        assertNull(ball().getParent());
        assertNull(shownMenu.getParent());
        assertEquals(1, logouts);
        assertEquals(1, server.count("safe/quit"));

        // Logging in again brings a new ball, which onDestroy then removes.
        loginAs("player02", "secret02");
        assertNotNull(ball().getParent());
        sdk.onDestroy();
        assertNull(ball().getParent());
    }

    @Test
    public void changePasswordChecksInOrderAndSavesTheNewOne() throws Exception {
        SdkServer.Account account = loggedIn();
        ball().performClick();
        menu().findViewById(R.id.tv_change_psw).performClick();
        ChangePasswordDialog dialog = latest();
        // Checks run in a fixed order, and each failure toasts without sending a request: old
        // password, repeated password, match, then the 6-to-20-character rule.
        click(dialog, R.id.btn_submit);
        assertEquals("旧密码不能为空", toast());
        type(dialog, R.id.et_old_passwrod, "secret01");
        type(dialog, R.id.et_password1, "newpass1");
        click(dialog, R.id.btn_submit);
        assertEquals("请再次输入新密码", toast());
        type(dialog, R.id.et_password2, "newpass2");
        click(dialog, R.id.btn_submit);
        assertEquals("两次密码不一致，请重新输入", toast());
        // The three-letter "new" passes the match check but fails the length rule.
        type(dialog, R.id.et_password1, "new");
        type(dialog, R.id.et_password2, "new");
        click(dialog, R.id.btn_submit);
        assertEquals("密码6-20位字母、数字、下划线", toast());
        // None of the local failures reached the server.
        assertEquals(0, server.count("safe/modifyPwd"));

        // Only the server can detect a wrong old password, so that toast arrives asynchronously.
        type(dialog, R.id.et_old_passwrod, "wrongold");
        type(dialog, R.id.et_password1, "newpass1");
        type(dialog, R.id.et_password2, "newpass1");
        click(dialog, R.id.btn_submit);
        await(() -> "原密码错误".equals(toast()));
        type(dialog, R.id.et_old_passwrod, "secret01");
        click(dialog, R.id.btn_submit);
        await(() -> !dialog.isShowing());
        assertEquals("newpass1", account.password);
        // The saved account list is stored in preferences as Base64-encoded JSON, and its first
        // entry must now hold the new password.
        JSONArray saved = new JSONArray(EncryptUtil.base64Decode(PreferenceUtil.getString(app, "accountInfo")));
        assertEquals("newpass1", saved.getJSONObject(0).getString("password"));
    }

    @Test
    public void bindPhoneSendsACodeAndBindsThenShowsTheNumber() {
        SdkServer.Account account = loggedIn();
        ball().performClick();
        menu().findViewById(R.id.tv_bind_phone).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        BindPhoneDialog dialog = latest();
        assertEquals("账号：player01", text(dialog, R.id.tv_username));
        type(dialog, R.id.et_phone, "13700137000");
        click(dialog, R.id.tv_send_code);
        // The send button turns into a countdown that ends in the resend text, and it stays
        // disabled while the countdown runs.
        await(() -> text(dialog, R.id.tv_send_code).endsWith("s重新发送"));
        assertFalse(dialog.findViewById(R.id.tv_send_code).isEnabled());
        type(dialog, R.id.et_verify_code, "000000");
        click(dialog, R.id.btn_bind);
        await(() -> "验证码错误".equals(toast()));
        // The fake server records the code it sent to each number, so the test can type the real
        // one.
        type(dialog, R.id.et_verify_code, server.smsCodes.get("13700137000"));
        click(dialog, R.id.btn_bind);
        await(() -> !dialog.isShowing());
        assertEquals("13700137000", account.phone);

        // Once the account has a phone, the same menu entry opens the info dialog instead.
        menu().findViewById(R.id.tv_bind_phone).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneInfoDialog);
        assertEquals("13700137000", text(latest(), R.id.tv_phone));
    }

    @Test
    public void realNameIsBoundThenShown() {
        // fcmnewsurl supplies the tips link; clicking the link starts the web view activity with
        // that address.
        server.init.put("fcmnewsurl", "https://news.example/fcm");
        SdkServer.Account account = loggedIn();
        ball().performClick();
        menu().findViewById(R.id.tv_real_name).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof BindIdDialog);
        BindIdDialog dialog = latest();
        // The name is checked before the card number, and each check has its own toast.
        click(dialog, R.id.btn_submit);
        assertEquals("真实姓名不能为空", toast());
        type(dialog, R.id.et_name, "张三");
        click(dialog, R.id.btn_submit);
        assertEquals("身份证号码不能为空", toast());
        click(dialog, R.id.tv_tips);
        assertEquals("https://news.example/fcm", shadowOf(game).getNextStartedActivity().getStringExtra("url"));

        type(dialog, R.id.et_card, "110101199001011234");
        click(dialog, R.id.btn_submit);
        await(() -> !dialog.isShowing());
        // isAuth is set only after the server accepts the binding.
        assertTrue(dialog.isAuth);
        assertEquals("张三", account.realName);

        // Once real-name binding is done, the same entry shows the bound card number.
        menu().findViewById(R.id.tv_real_name).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof BindIdInfoDialog);
        assertEquals("110101199001011234", text(latest(), R.id.tv_id_no));
    }

    @Test
    public void switchAccountPolicyAndContactEntries() {
        server.init.put("kf_qq", "800123");
        loggedIn();
        ball().performClick();
        // The policy entry starts the web view activity, checked through the recorded intent's
        // class name.
        menu().findViewById(R.id.tv_policy).performClick();
        Intent policy = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());

        menu().findViewById(R.id.tv_service).performClick();
        assertTrue(latest() instanceof ContactUsDialog);

        menu().findViewById(R.id.tv_change_account).performClick();
        SwitchAccountDialog dialog = latest();
        assertEquals("当前账号：player01", text(dialog, R.id.tv_ncu_name));
        // Confirming the switch logs out through the SDK and fires the logout callback once.
        click(dialog, R.id.tv_enter);
        await(() -> MGUserManager.getInstance().getUserInfo() == null);
        assertEquals(1, logouts);
    }

    @Test
    public void bannedAccountIsLoggedOutWhateverNeedAuthIs() {
        // Login option 1 reports a ban, and the user is logged out with the server's message even
        // though needAuth is not set.
        server.loginOpt = 1;
        server.loginMessage = "账号已被封禁";
        loggedIn();
        await(() -> MGUserManager.getInstance().getUserInfo() == null);
        assertEquals("账号已被封禁", toast());
        assertEquals(1, logouts);
    }

    @Test
    public void antiAddictionOptsActOnlyWhenNeedAuthIsOn() {
        // With needAuth on, option 2 opens real-name binding; the later options are tried with
        // fresh logins.
        server.needAuth = 1;
        server.loginOpt = 2;
        loggedIn();
        await(() -> ShadowDialog.getLatestDialog() instanceof BindIdDialog);

        // Option 4 shows the server's message in a notice dialog.
        server.loginOpt = 4;
        server.loginMessage = "今日已游戏1小时";
        loginAs("player02", "secret02");
        await(() -> ShadowDialog.getLatestDialog() instanceof NotifyDialog);
        assertEquals("今日已游戏1小时", text(latest(), R.id.tv_message));

        // Option 3 toasts the message and opens binding, and pressing play in that dialog logs the
        // user out.
        server.loginOpt = 3;
        server.loginMessage = "未实名已到时";
        loginAs("player03", "secret03");
        await(() -> ShadowDialog.getLatestDialog() instanceof BindIdDialog);
        assertEquals("未实名已到时", toast());
        click(latest(), R.id.btn_play);
        await(() -> MGUserManager.getInstance().getUserInfo() == null);

        // With needAuth off, the same options show neither dialog and the user stays logged in.
        server.needAuth = 0;
        for (int opt = 2; opt <= 4; opt++) {
            server.loginOpt = opt;
            // Clearing the recorded dialogs makes the latest dialog one from this login.
            ShadowDialog.reset();
            loginAs("player1" + opt, "secret01");
            // Each login asks fcmIfOpen once, and three logins came before the loop, so option 2
            // waits for 4 requests, option 3 for 5 and option 4 for 6.
            int asked = opt + 2;
            await(() -> server.count("user/fcmIfOpen") == asked);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertFalse(shown instanceof BindIdDialog || shown instanceof NotifyDialog);
            assertNotNull(MGUserManager.getInstance().getUserInfo());
        }
    }

    @Test
    public void logoutWithoutUserDoesNothingAndRefusalKeepsTheUser() {
        startSdk();
        // With no user, logout sends no request and does not call back.
        sdk.logout(() -> logouts++);
        assertEquals(0, server.count("safe/quit"));

        SdkServer.Account account = loginAs("player01", "secret01");
        // Changing the token on the server makes it refuse the quit; the user stays logged in and
        // the callback never runs.
        account.token = "replaced";
        sdk.logout(() -> logouts++);
        await(() -> "登录已失效，请重新登录".equals(toast()));
        assertNotNull(MGUserManager.getInstance().getUserInfo());
        assertEquals(0, logouts);
    }

    @Test
    public void exitDialogContinuesOrLogsOutAndExits() {
        loggedIn();
        sdk.sdkExit(game, (code, message) -> exits.add(code + ":" + message));
        SdkExitDialog dialog = latest();
        // Cancel reports code 0 and keeps the user; exit reports code 1, removes the ball and logs
        // out.
        click(dialog, R.id.tv_cancel);
        assertEquals("0:继续游戏", exits.get(0));
        assertNotNull(MGUserManager.getInstance().getUserInfo());

        sdk.sdkExit(game, (code, message) -> exits.add(code + ":" + message));
        click(latest(), R.id.tv_exit);
        assertEquals("1:退出游戏", exits.get(1));
        assertNull(ball().getParent());
        await(() -> MGUserManager.getInstance().getUserInfo() == null);

        // exitGame finishes the game activity.
        sdk.exitGame();
        assertTrue(game.isFinishing());
    }

    @Test
    public void roleDataIsPostedForALoggedInUserOnly() {
        startSdk();
        UserExtraData role = new UserExtraData();
        role.serverId = "s1";
        role.roleName = "勇者";
        // A role submitted before login is dropped rather than queued, so logging in afterwards
        // posts nothing.
        sdk.submitExtraData(role);
        SdkServer.Account account = loginAs("player01", "secret01");
        assertEquals(0, server.count("user/role"));
        // After login, the role is posted with the user's uid and the role name.
        sdk.submitExtraData(role);
        await(() -> server.roles.size() == 1);
        assertEquals(account.uid, server.roles.get(0).get("uid"));
        assertEquals("勇者", server.roles.get(0).get("role_name"));
    }
}
