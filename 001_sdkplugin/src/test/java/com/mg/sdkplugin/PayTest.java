/*
 * Tests the payment flow after a login made in logIn(). pay() starts PayActivity, whose WebView
 * posts the order to the test server, and destroying the page starts order checks that PayHelper
 * repeats on a timer. PostingWebView keeps the URL and body the page posts, so openPayPage can
 * forward them to the server itself. retryCount reads PayHelper's counter by reflection. Tests
 * then count server requests, advance the main-looper clock and read the events list of the
 * statistics class named in MG_STATISTICS.
 */
package com.mg.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.server.SdkServer;
import com.mg.sdkplugin.ui.PayActivity;
import com.mg.sdkplugin.ui.bind.BindIdDialog;
import com.mg.sdkplugin.utils.EncryptUtil;
import com.mg.stubs.services.StatisticsPartnerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric uses PostingWebView as the shadow of every WebView created in these tests.
 */
@Config(shadows = PayTest.PostingWebView.class)
public class PayTest extends SdkTestBase {
    /**
     * The server account logged in by logIn; its uid shows up in posted orders and stored
     * preferences.
     */
    private SdkServer.Account account;

    /** Keeps what the pay page posts, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the latest postUrl call is kept; both fields stay null until the page posts.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Before
    public void logIn() {
        // retry_count is static and survives from one test to the next, so each test starts it at
        // zero.
        retryCount(0);
        config.putString("MG_STATISTICS", StatisticsPartnerStandIn.class.getName());
        server.init.put("ad_callback", Arrays.asList(8));
        startSdk();
        account = loginAs("player01", "secret01");
    }

    /** PayHelper's static count of pending retries: sets it when given a value, and returns it. */
    private static int retryCount(int... value) {
        // retryCount() only reads the field, while retryCount(0) writes 0 and returns it.
        try {
            Field count = PayHelper.class.getDeclaredField("retry_count");
            count.setAccessible(true);
            if (value.length > 0) {
                count.set(null, value[0]);
            }
            return count.getInt(null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a fixed order with a fee of 6. ext contains '=' and '&' to show that the value is
     * encoded and decoded as one parameter.
     */
    private static PayParams order(String number) {
        PayParams order = new PayParams();
        order.serverId = "s1";
        order.roleId = "r1";
        order.roleName = "勇者";
        order.roleLevel = "10";
        order.cpOrderNum = number;
        order.totalFee = "6";
        order.ext = "a=1&b=2";
        return order;
    }

    /** pay() as the host calls it, the pay page it opens, and the page's post sent on to the server. */
    private ActivityController<PayActivity> openPayPage(PayParams order) throws Exception {
        // pay() starts PayActivity through an intent taken from the game activity. setup() then
        // runs the activity through create, start and resume.
        sdk.pay(game, order);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PayActivity> page = Robolectric.buildActivity(PayActivity.class, intent).setup();
        PostingWebView web = Shadow.extract(page.get().findViewById(R.id.webview));
        // The shadow does not send anything, so the test posts the captured body itself; the
        // server then registers the order and must answer 200.
        HttpURLConnection connection = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(web.postedData);
        }
        assertEquals(200, connection.getResponseCode());
        return page;
    }

    @Test
    public void payOpensThePayPageWithTheSortedOrder() throws Exception {
        ActivityController<PayActivity> page = openPayPage(order("cp100"));
        PostingWebView web = Shadow.extract(page.get().findViewById(R.id.webview));
        assertEquals(server.url() + "/order/?", web.postedUrl);
        String posted = new String(web.postedData);
        assertTrue(posted.startsWith("data="));
        // The body is "data=" followed by Base64 of a query string with keys in alphabetical
        // order. ext is URL-encoded, while role_name appears as plain text.
        String params = EncryptUtil.base64Decode(posted.substring(5));
        assertEquals("channel_id=12&cp_order_num=cp100&ext=a%3D1%26b%3D2&game_id=1001&package_name=ks&package_version=1"
                + "&role_id=r1&role_level=10&role_name=勇者&sdk_version=3.0&server_id=s1&total_fee=6&uid=" + account.uid
                + "&union_channel=12", params);
        // The server decodes ext back to a=1&b=2 and records the fee of 6 as the order's money.
        assertEquals("a=1&b=2", server.orders.get("cp100").params.get("ext"));
        assertEquals(6, server.orders.get("cp100").money);
    }

    @Test
    public void javascriptBridgeAndUrlRouting() throws Exception {
        ActivityController<PayActivity> page = openPayPage(order("cp101"));
        PayActivity activity = page.get();
        WebView webView = activity.findViewById(R.id.webview);
        PostingWebView web = Shadow.extract(webView);
        // The page's script bridge is registered as androidPayJSPlug, and its methods are called
        // by reflection through call.
        Object bridge = web.getJavascriptInterface("androidPayJSPlug");
        // qqPay returns true and wxPay returns false. The toast that WeChat is not installed
        // appears only after the main looper runs.
        assertEquals(true, call(bridge, "qqPay"));
        assertEquals(false, call(bridge, "wxPay"));
        ShadowLooper.idleMainLooper();
        assertEquals("您还没有安装微信，请先安装微信客户端", toast());

        // Ordinary https links load in the same WebView, with the previous URL as Referer: loading
        // step2 sends step1.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/step1"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/step2"));
        assertEquals("https://pay.example/step2", web.getLastLoadedUrl());
        assertEquals("https://pay.example/step1", web.getLastAdditionalHttpHeaders().get("Referer"));
        // The kuaijiezhifu scheme is consumed without starting anything, while a mailto link
        // starts an ACTION_VIEW intent with that URI.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "kuaijiezhifu://x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:pay@example.com"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("mailto:pay@example.com", other.getDataString());

        // backGame finishes the pay activity.
        call(bridge, "backGame");
        assertTrue(activity.isFinishing());
    }

    private static Object call(Object target, String name) throws Exception {
        // getDeclaredMethod finds only methods declared on the bridge's own class, including
        // private ones, taking no arguments.
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    @Test
    public void unpaidOrderIsCheckedFiveTimesThirtySecondsApart() throws Exception {
        // Destroying the page starts the checks. Each check raises retry_count by one and sends
        // one adPayResultAction, and the next check follows 30 seconds of looper time later.
        openPayPage(order("cp102")).destroy();
        for (int check = 1; check <= 5; check++) {
            int retries = check;
            await(() -> retryCount() == retries);
            assertEquals(check, server.count("order/adPayResultAction"));
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        }
        // After the fifth check the counter is back to 0, and another minute brings no further
        // requests. The order was never paid, so no pay event is reported.
        assertEquals(0, retryCount());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Each of the five checks also sent one order/report.
        assertEquals(5, server.count("order/report"));
        assertEquals(5, server.count("order/adPayResultAction"));
        assertFalse(StatisticsPartnerStandIn.events.contains("pay:cp102:6"));
    }

    @Test
    public void paidOrderIsReportedAndLaterChecksSkipTheReport() throws Exception {
        ActivityController<PayActivity> page = openPayPage(order("cp103"));
        // The order is marked paid before the page closes, so the first check reports
        // "pay:cp103:6" (order number and money). It stores the uid under is_first_pay and uploads
        // event type 2 with money 6.
        server.orders.get("cp103").paid = true;
        page.destroy();
        await(() -> StatisticsPartnerStandIn.events.contains("pay:cp103:6"));
        assertEquals(account.uid, PreferenceUtil.getString(game, "is_first_pay"));
        await(() -> server.uploads.size() == 1);
        assertEquals("{\"event_type\":\"2\",\"money\":\"6\"}", server.uploads.get(0));

        ActivityController<PayActivity> second = openPayPage(order("cp104"));
        server.orders.get("cp104").paid = true;
        second.destroy();
        await(() -> StatisticsPartnerStandIn.events.contains("pay:cp104:6"));
        // The second paid order is also reported to statistics, but order/report stays at one.
        assertEquals(1, server.count("order/report"));
    }

    @Test
    public void refusedReportIsCheckedAgain() throws Exception {
        ActivityController<PayActivity> page = openPayPage(order("cp107"));
        // Removing the order makes the server refuse the report, so a second check and report
        // follow 30 seconds later.
        server.orders.remove("cp107");
        page.destroy();
        await(() -> retryCount() == 1);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(() -> server.count("order/report") == 2);
    }

    @Test
    public void pendingCheckGoesOnAfterLogout() throws Exception {
        // is_first_pay already holds this uid, as it would after an earlier payment.
        PreferenceUtil.putString(game, "is_first_pay", account.uid);
        openPayPage(order("cp108")).destroy();
        await(() -> retryCount() == 1);
        // After logout clears the user, the check scheduled 30 seconds on still runs and reports
        // the now-paid order.
        sdk.logout();
        await(() -> MGUserManager.getInstance().getUserInfo() == null);
        server.orders.get("cp108").paid = true;
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(() -> StatisticsPartnerStandIn.events.contains("pay:cp108:6"));
    }

    @Test
    public void realNameGateComesFirstWhenNeedAuthIsOn() throws Exception {
        // needAuth 1 makes the logged-in user need real-name checks, so pay opens BindIdDialog and
        // starts no PayActivity.
        server.needAuth = 1;
        loginAs("player02", "secret02");
        await(() -> MGUserManager.getInstance().isNeedAuth());
        sdk.pay(game, order("cp105"));
        await(() -> ShadowDialog.getLatestDialog() instanceof BindIdDialog);
        assertNull(shadowOf(game).getNextStartedActivity());

        // Once the server holds a real name for the account, the same pay call opens PayActivity.
        server.accounts.get("player02").realName = "李四";
        sdk.pay(game, order("cp105"));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), started[0].getComponent().getClassName());

        // A token changed on the server makes pay fail with the "login expired" toast.
        server.accounts.get("player02").token = "replaced";
        sdk.pay(game, order("cp106"));
        await(() -> "登录已失效，请重新登录".equals(toast()));
    }
}
