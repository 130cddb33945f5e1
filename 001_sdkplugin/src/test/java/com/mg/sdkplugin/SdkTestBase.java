package com.mg.sdkplugin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.gamesdk.ApiCallback;
import com.mg.server.SdkServer;
import com.mg.sdkplugin.channel.ChannelServiceImpl;
import com.mg.sdkplugin.cloud.CloudServiceImpl;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.customerservice.CustomerServiceIml;
import com.mg.sdkplugin.event.EventManager;
import com.mg.sdkplugin.floatwindow.FloatWindowManager;
import com.mg.sdkplugin.redpacket.RedPacketServiceIml;
import com.mg.sdkplugin.statistics.StatisticsImpl;
import com.mg.sdkplugin.txoneclick.TXOneClickServiceImpl;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.sdkplugin.weixin.WeixinServiceImpl;
import com.mg.stubs.services.StatisticsPartnerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts a server stand-in for each test, sets the host config (game id and key, MG_SERVER) and puts the
 * plug-in's singletons back to a new process's state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String GAME_KEY = "test_game_key";
    /**
     * Replaced in each setUpSdk and stopped in stopServer.
     */
    protected SdkServer server;

    /**
     * The same singleton in every test; setUpSdk resets its fields instead of creating a new
     * instance.
     */
    protected final MGGameSDK sdk = MGGameSDK.getInstance();
    protected Application app;
    protected Bundle config;
    protected Activity game;
    /** What the callbacks of {@link #callback()} received, as "ok:text" or "fail:code:text". */
    protected final List<String> results = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        // A new server for each test; its url() becomes MG_SERVER below.
        server = new SdkServer(GAME_KEY).start(0);

        app = RuntimeEnvironment.getApplication();
        config = new Bundle();
        config.putString("MG_GAME_ID", "1001");
        config.putString("MG_GAME_KEY", GAME_KEY);
        config.putString("MG_CHANNEL_ID", "12");
        config.putString("MG_PACKAGE_NAME", "mg_test");
        config.putString("MG_SDK_VERSION", "3.0");
        config.putString("MG_SERVER", server.url());
        // Tests edit config after this assignment, and the plug-in sees those edits when it reads
        // the meta-data again, because the Bundle object stays the same.
        app.getApplicationInfo().metaData = config;

        // ParamsUtil's mutable statics would otherwise keep values from an earlier test in the
        // same JVM.
        resetStatics(ParamsUtil.class);
        set(sdk, "isInit", false);
        // Set directly because the field is reachable from this package; the other fields need
        // reflection.
        sdk.isFirstAnnounce = true;
        set(MGUserManager.getInstance(), "mUserInfo", null);
        set(MGUserManager.getInstance(), "mNeedAuth", 0);
        // Replaces whatever an earlier test's init stored with an empty JSON object.
        ConfigManager.getInstance().init(new JSONObject());
        set(FloatWindowManager.getInstance(), "isInit", false);
        for (Object facade : new Object[]{StatisticsImpl.getInstance(), WeixinServiceImpl.getInstance(),
                CloudServiceImpl.getInstance(), TXOneClickServiceImpl.getInstance(), RedPacketServiceIml.getInstance(),
                CustomerServiceIml.getInstance(), ChannelServiceImpl.getInstance()}) {
            set(facade, "mImpl", null);
        }
        set(RedPacketServiceIml.getInstance(), "redPacketConfig", null);
        set(EventManager.getInstance(), "mRegisterEventList", new ArrayList<>());
        set(EventManager.getInstance(), "mLoginEventList", new ArrayList<>());
        StatisticsPartnerStandIn.events.clear();

        // Built last, once the config is in place; setup() takes the activity through create,
        // start and resume.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Runs after every test, passed or failed, so the next test's server is the only one
        // running.
        server.stop();
    }

    /** The host's start: attachBaseContext, then init on the game activity, waiting for its answer. */
    protected void startSdk() {
        // The host's order: attachBaseContext, applicationOnCreate, then init.
        sdk.attachBaseContext(app);
        sdk.applicationOnCreate(app);
        sdk.init(game, callback());
        // This returns at once if results already holds an answer, so startSdk needs results to
        // still be empty.
        await(() -> !results.isEmpty());
    }

    /** Logs in through the login dialog with an account that the server knows. */
    protected SdkServer.Account loginAs(String username, String password) {
        // The account is registered with the server first. Nothing is typed before btn_enter, so
        // the login succeeds only if the dialog fills in the credentials saved on the next line.
        SdkServer.Account account = server.addAccount(username, password);
        ParamsUtil.saveUserInfo(app, username, password);
        sdk.login(game, callback());
        click(latest(), R.id.btn_enter);
        // Waits on the user manager's user info rather than on results.
        await(() -> MGUserManager.getInstance().getUserInfo() != null);
        return account;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T latest() {
        // Null when no dialog has been shown in this test; a wrong T fails with ClassCastException
        // at the caller's assignment.
        return (T) ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        // findViewById gives null for an id that is not in the dialog, and that ends in
        // NullPointerException here.
        dialog.findViewById(id).performClick();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Text of the most recent toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every callback appends to the same results list, so results.size() is 1 after init and 2
     * after a following login, as the tests count.
     */
    protected ApiCallback callback() {
        return new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("ok:" + result);
            }

            @Override
            public void onFailure(int code, String message) {
                results.add("fail:" + code + ":" + message);
            }
        };
    }

    /** Runs the main looper until the condition holds, as answers arrive from the server. */
    protected static void await(BooleanSupplier condition) {
        // Ten seconds from now; each round pumps the looper, checks, then sleeps 10 ms, so there
        // are at most about a thousand rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Answers posted to the main thread run here, before the condition is checked.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + toast());
            }
            try {
                // Real time passes, so the server and any background threads can answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object target, String name) {
        try {
            // getDeclaredField sees only fields declared by the object's own class, not inherited
            // ones; a missing name becomes an AssertionError.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The float ball, and the menu that a tap on it opens. */
    protected static ImageView ball() {
        return get(FloatWindowManager.getInstance(), "mFloatView");
    }

    protected static View menu() {
        // Two reflective reads: first the helper object, then its mShowView field.
        return get(get(FloatWindowManager.getInstance(), "mMenuHelper"), "mShowView");
    }

    protected static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * int fields become 0 and every other static non-final field becomes null; final constants
     * keep their values.
     */
    private static void resetStatics(Class<?> cls) throws IllegalAccessException {
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            }
        }
    }
}
