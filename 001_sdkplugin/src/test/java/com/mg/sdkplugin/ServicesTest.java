package com.mg.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.mg.gamesdk.bean.PayParams;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.channel.ChannelLoginListener;
import com.mg.sdkplugin.channel.ChannelLogoutListener;
import com.mg.sdkplugin.channel.ChannelPayListener;
import com.mg.sdkplugin.channel.ChannelServiceImpl;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.event.EventManager;
import com.mg.sdkplugin.statistics.StatisticsImpl;
import com.mg.sdkplugin.ui.bind.ContactUsDialog;
import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.ui.login.WeixinLoginDialog;
import com.mg.sdkplugin.ui.register.AccountRegisterDialog;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.stubs.services.ChannelServiceStandIn;
import com.mg.stubs.services.CloudServiceStandIn;
import com.mg.stubs.services.CustomerServiceStandIn;
import com.mg.stubs.services.RedPacketServiceStandIn;
import com.mg.stubs.services.StatisticsPartnerStandIn;
import com.mg.stubs.services.TXOneClickServiceStandIn;
import com.mg.stubs.services.WeixinServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ServicesTest extends SdkTestBase {

    @After
    public void resetStandIns() {
        WeixinServiceStandIn.refusal = null;
        TXOneClickServiceStandIn.failure = null;
        TXOneClickServiceStandIn.cancel = false;
    }

    private void openMenu() {
        ball().performClick();
    }

    @Test
    public void weixinLoginLogsInWithTheServersAccount() {
        config.putString("MG_WEIXIN_SERVICE", WeixinServiceStandIn.class.getName());
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        startSdk();
        sdk.login(game, callback());
        LoginDialog dialog = latest();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_weixin_login).getVisibility());

        WeixinServiceStandIn.refusal = "用户取消授权";
        click(dialog, R.id.tv_weixin_login);
        assertEquals("用户取消授权", toast());
        assertEquals(0, server.count("user/wechatLogin"));

        WeixinServiceStandIn.refusal = null;
        click(dialog, R.id.tv_weixin_login);
        // Two answers: the one from init and the one from this login.
        await(() -> results.size() == 2);
        UserInfo user = MGUserManager.getInstance().getUserInfo();
        // For a Weixin login, the user's account equals its user id.
        assertEquals(user.getUserId(), user.getAccount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weixinLoginDialogLogsInTheSameWay() {
        config.putString("MG_WEIXIN_SERVICE", WeixinServiceStandIn.class.getName());
        startSdk();
        sdk.login(game, callback());
        // Built directly rather than reached from the login dialog; the sdk.login above supplies
        // the callback that receives the answer.
        WeixinLoginDialog dialog = new WeixinLoginDialog(game);
        dialog.show();
        click(dialog, R.id.tv_weixin_login);
        await(() -> results.size() == 2);
        assertEquals(1, server.count("user/wechatLogin"));
        assertNotNull(MGUserManager.getInstance().getUserInfo());
    }

    @Test
    public void oneClickLoginStartsAtOnce() {
        config.putString("MG_TX_ONECLICK", TXOneClickServiceStandIn.class.getName());
        startSdk();
        sdk.login(game, callback());
        // get(0) is the login dialog that login showed first.
        LoginDialog dialog = (LoginDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_oneclick_login).getVisibility());
        // No click is made: login alone sends one rapidAuth request, and the dialog closes once it
        // is answered.
        await(() -> results.size() == 2);
        assertEquals(1, server.count("user/rapidAuth"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneClickFailureOrCancelReopensTheLoginDialog() {
        config.putString("MG_TX_ONECLICK", TXOneClickServiceStandIn.class.getName());
        startSdk();
        // The failure is set before login, so the one-click attempt that login starts at once
        // fails.
        TXOneClickServiceStandIn.failure = "取号失败";
        sdk.login(game, callback());
        assertEquals("取号失败", toast());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        // A second LoginDialog, at index 1 of the shown list, replaces the closed first one and
        // still offers one-click.
        LoginDialog reopened = (LoginDialog) ShadowDialog.getShownDialogs().get(1);
        assertTrue(reopened.isShowing());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.tv_oneclick_login).getVisibility());

        TXOneClickServiceStandIn.failure = null;
        TXOneClickServiceStandIn.cancel = true;
        // A cancelled retry closes this dialog and shows yet another, again without any rapidAuth
        // request.
        click(reopened, R.id.tv_oneclick_login);
        assertFalse(reopened.isShowing());
        assertTrue(latest() != reopened && latest().isShowing());
        assertEquals(0, server.count("user/rapidAuth"));

        // a network error on the auth request leaves one login dialog
        TXOneClickServiceStandIn.cancel = false;
        // Because config is the Bundle installed as meta-data, the next auth request goes to port
        // 1 on the loopback address, where the connection is expected to be refused.
        config.putString("MG_SERVER", "http://127.0.0.1:1");
        click(latest(), R.id.tv_oneclick_login);
        // String.valueOf turns a missing toast into "null", so startsWith does not throw while the
        // test waits.
        await(() -> String.valueOf(toast()).startsWith("java.net.ConnectException"));
        // Counting the LoginDialogs still showing checks that the error path leaves exactly one,
        // not none or two.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof LoginDialog && shown.isShowing()).count());
    }

    @Test
    public void cloudModeShowsNothingAndHandsPaymentsOn() {
        config.putString("MG_CLOUD_SERVICE", CloudServiceStandIn.class.getName());
        startSdk();
        sdk.login(game, callback());
        // In cloud mode login opens no dialog; the answer comes when onLoginResult is called with
        // the user.
        assertNull(ShadowDialog.getLatestDialog());
        sdk.onLoginResult("cloud-user");
        assertEquals("ok:cloud-user", results.get(1));

        PayParams order = new PayParams();
        sdk.pay(game, order);
        assertSame(order, CloudServiceStandIn.payments.get(CloudServiceStandIn.payments.size() - 1));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void serviceEntryOpensTheCustomerServiceOrTheContactDialog() {
        // The kf_qq value in the server's init answer is what the contact dialog prints after the
        // tab-separated label.
        server.init.put("kf_qq", "800123");
        startSdk();
        loginAs("player01", "secret01");
        openMenu();
        menu().findViewById(R.id.tv_service).performClick();
        ContactUsDialog contact = latest();
        assertEquals("客服QQ\t\t800123", text(contact, R.id.tv_message));

        config.putString("MG_CUSTOMER_SERVICE", CustomerServiceStandIn.class.getName());
        sdk.attachBaseContext(app);
        int opened = CustomerServiceStandIn.windowsOpened.get();
        menu().findViewById(R.id.tv_service).performClick();
        assertEquals(opened + 1, CustomerServiceStandIn.windowsOpened.get());
        assertSame(contact, latest());
    }

    @Test
    public void redPacketServiceChangesTheBallAndMenu() {
        config.putString("MG_REDPACKET_SERVICE", RedPacketServiceStandIn.class.getName());
        startSdk();
        loginAs("player01", "secret01");
        // With a red-packet service, the ball's image is created from the red-packet drawable
        // resource.
        assertEquals(R.drawable.mg_plugin_ic_suspend_rp, shadowOf(ball().getDrawable()).getCreatedFromResId());
        openMenu();
        menu().findViewById(R.id.tv_redpacket).performClick();
        assertSame(game, RedPacketServiceStandIn.startedOn.get(RedPacketServiceStandIn.startedOn.size() - 1));
    }

    @Test
    public void statisticsPartnerHearsTheGame() {
        config.putString("MG_STATISTICS", StatisticsPartnerStandIn.class.getName());
        startSdk();
        // Resume and pause fall between init and login, matching their place in the expected list.
        sdk.onResume();
        sdk.onPause();
        String uid = loginAs("player01", "secret01").uid;
        sdk.logout();
        // The logout is awaited through the cleared user info before the event list is compared.
        await(() -> MGUserManager.getInstance().getUserInfo() == null);
        // The first two events are produced during startSdk; uid is the server's id for the
        // account.
        assertEquals(Arrays.asList("hookApplicationCreate", "onCreate", "onResume", "onPause", "login:" + uid, "logout"),
                StatisticsPartnerStandIn.events);
    }

    @Test
    public void paymentIsUploadedOnlyForAPartnerInAdCallback() {
        config.putString("MG_STATISTICS", StatisticsPartnerStandIn.class.getName());
        // ad_callback holds 6, the same value that is passed to payComplete below.
        server.init.put("ad_callback", Arrays.asList(6));
        startSdk();
        PayParams order = new PayParams();
        order.cpOrderNum = "cp1";
        StatisticsImpl.getInstance().payComplete(order, 6);
        assertTrue(StatisticsPartnerStandIn.events.contains("pay:cp1:6"));

        server.init.put("ad_callback", Arrays.asList(6, 8));
        set(sdk, "isInit", false);
        sdk.init(game, callback());
        await(() -> ConfigManager.getInstance().getAdCallback().length() == 2);
        StatisticsImpl.getInstance().payComplete(order, 6);
        await(() -> server.uploads.size() == 1);
        // This time payComplete also uploads to the server, as event type 2 with money 6.
        assertEquals("{\"event_type\":\"2\",\"money\":\"6\"}", server.uploads.get(0));
    }

    @Test
    public void channelServiceGetsTheForwardedCalls() {
        List<String> answers = new ArrayList<>();
        ChannelServiceImpl channel = ChannelServiceImpl.getInstance();
        startSdk();
        // With no MG_CHANNEL set, the facade neither answers login nor handles exit.
        channel.login(loginListener(answers));
        assertFalse(channel.exit());
        assertTrue(answers.isEmpty());

        config.putString("MG_CHANNEL", ChannelServiceStandIn.class.getName());
        // calls is static; it is cleared so that only this test's calls are compared.
        ChannelServiceStandIn.calls.clear();
        sdk.attachBaseContext(app);
        channel.login(loginListener(answers));
        channel.logout(new ChannelLogoutListener() {
            @Override
            public void onSuccess(String token) {
                answers.add("logout:" + token);
            }

            @Override
            public void onFailed(String error) {
            }
        });
        PayParams order = new PayParams();
        order.cpOrderNum = "cp9";
        channel.pay(order, new ChannelPayListener() {
            @Override
            public void onSuccess() {
                answers.add("paid");
            }

            @Override
            public void onFailed() {
                answers.add("unpaid");
            }
        });
        assertTrue(channel.exit());
        assertEquals(Arrays.asList("attachBaseContext", "login", "logout", "pay:cp9", "exit"), ChannelServiceStandIn.calls);
        assertEquals(Arrays.asList("login:channel-user", "logout:channel-token", "unpaid"), answers);
    }

    /**
     * Records only successful logins; a failure or a cancel adds nothing.
     */
    private static ChannelLoginListener loginListener(List<String> answers) {
        return new ChannelLoginListener() {
            @Override
            public void onSuccess(String token, String userId) {
                answers.add("login:" + userId);
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    @Test
    public void listenersGetEachRegisterAndLoginOnceInOrder() {
        List<String> events = new ArrayList<>();
        EventManager.OnRegisterEventListener onRegister = user -> events.add("register:" + user.getAccount());
        EventManager.OnLoginEventListener onLogin = user -> events.add("login:" + user.getAccount());
        EventManager.getInstance().addRegisterEventListener(onRegister);
        // Each listener is added twice, yet the expected list holds one event each, so a duplicate
        // registration does not deliver twice.
        EventManager.getInstance().addRegisterEventListener(onRegister);
        EventManager.getInstance().addLoginEventListener(onLogin);
        EventManager.getInstance().addLoginEventListener(onLogin);
        ParamsUtil.saveUserInfo(app, "player01", "secret01");
        server.addAccount("player01", "secret01");
        startSdk();
        sdk.login(game, callback());
        click(latest(), R.id.tv_account_register);
        AccountRegisterDialog register = latest();
        ((CheckBox) register.findViewById(R.id.cb_check)).setChecked(true);
        type(register, R.id.et_account, "newplayer");
        type(register, R.id.et_password1, "secret02");
        type(register, R.id.et_password2, "secret02");
        click(register, R.id.btn_register);
        // The register answer is the second entry in results; the later login makes the third.
        await(() -> results.size() == 2);

        sdk.login(game, callback());
        LoginDialog login = latest();
        type(login, R.id.et_account, "player01");
        type(login, R.id.et_password, "secret01");
        // Typed credentials of the account added to the server above.
        click(login, R.id.btn_enter);
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("register:newplayer", "login:player01"), events);
    }

    @Test
    public void gameInfoFromTheUrlReplacesTheConfiguredOne() {
        HashMap<String, String> args = new HashMap<>();
        args.put("g", "2002");
        args.put("p", "box_package");
        args.put("c", "77");
        args.put("sk", "box_key");
        server.gameKey = "box_key";
        sdk.attachBaseContext(app);
        // Called between attachBaseContext and startSdk; as the asserts show, startSdk's second
        // attachBaseContext does not undo it.
        sdk.setGameInfoByUrl(args);
        startSdk();

        assertEquals("ok:初始化成功", results.get(0));
        // lastForm is the init request's form, carrying g, p and c instead of 1001, mg_test and
        // 12.
        assertEquals("2002", server.lastForm.get("game_id"));
        assertEquals("box_package", server.lastForm.get("package_name"));
        assertEquals("77", server.lastForm.get("channel_id"));
    }
}
