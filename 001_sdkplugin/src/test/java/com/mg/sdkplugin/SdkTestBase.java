package com.mg.sdkplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mg.gamesdk.ApiCallback;
import com.mg.server.SdkServer;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.utils.ParamsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in once, sets the host config (game id and key, MG_SERVER) and puts the
 * plug-in's singletons back to a new process's state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String GAME_KEY = "test_game_key";
    protected static SdkServer server;

    protected final MGGameSDK sdk = MGGameSDK.getInstance();
    protected Application app;
    protected Bundle config;
    protected Activity game;
    /** What the callbacks of {@link #callback()} received, as "ok:text" or "fail:code:text". */
    protected final List<String> results = new ArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = new SdkServer(GAME_KEY).start(0);
        }
        server.gameKey = GAME_KEY;
        server.init.clear();
        server.requests.clear();
        server.init.put("payment_url", server.url() + "/");

        app = RuntimeEnvironment.getApplication();
        config = new Bundle();
        config.putString("MG_GAME_ID", "1001");
        config.putString("MG_GAME_KEY", GAME_KEY);
        config.putString("MG_SERVER", server.url());
        app.getApplicationInfo().metaData = config;

        resetStatics(ParamsUtil.class);
        set(sdk, "isInit", false);
        sdk.isFirstAnnounce = true;
        set(MGUserManager.getInstance(), "mUserInfo", null);
        set(MGUserManager.getInstance(), "mNeedAuth", 0);
        ConfigManager.getInstance().init(new JSONObject());
        set(com.mg.sdkplugin.floatwindow.FloatWindowManager.getInstance(), "isInit", false);

        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The host's start: attachBaseContext, then init on the game activity, waiting for its answer. */
    protected void startSdk() {
        sdk.attachBaseContext(app);
        sdk.applicationOnCreate(app);
        sdk.init(game, callback());
        await(() -> !results.isEmpty());
    }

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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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

    private static void resetStatics(Class<?> cls) throws IllegalAccessException {
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            }
        }
    }
}
