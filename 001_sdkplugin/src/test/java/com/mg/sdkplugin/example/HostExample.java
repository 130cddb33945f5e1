package com.mg.sdkplugin.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import com.mg.gamesdk.ApiCallback;
import com.mg.server.SdkServer;
import com.mg.sdkplugin.MGGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part and no more, on Robolectric as the Android host: the server stand-in, the host
 * config, attachBaseContext and applicationOnCreate, then init and login on a game activity. Not
 * part of the test run; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Counts answers from every printing callback; waitForInit stops at the first one.
     */
    private int answers;

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer("example_game_key").start(0);
        server.init.put("kf_qq", "800123");
        System.out.println("server stand-in at " + server.url());

        Application application = RuntimeEnvironment.getApplication();
        Bundle config = new Bundle();
        config.putString("MG_GAME_ID", "1001");
        config.putString("MG_GAME_KEY", "example_game_key");
        config.putString("MG_SERVER", server.url());
        // Only the game id, key and server are set, unlike SdkTestBase, which also sets the
        // channel, package name and SDK version.
        application.getApplicationInfo().metaData = config;

        MGGameSDK sdk = MGGameSDK.getInstance();
        // attachBaseContext and applicationOnCreate run before the activity exists, as they would
        // for an Application.
        sdk.attachBaseContext(application);
        sdk.applicationOnCreate(application);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        sdk.init(game, printing("init"));
        // Returns at the first answer, or after about 1000 rounds of 10 ms, without failing if no
        // answer came.
        waitForInit();
        sdk.login(game, printing("login"));
        // A fixed half second of real time, then one looper pass, takes the place of a condition
        // wait; the printed dialog is whichever was latest by then.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("showing: " + (dialog == null ? "no dialog" : dialog.getClass().getSimpleName()));
        server.stop();
    }

    private ApiCallback printing(String call) {
        return new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                answers++;
                System.out.println(call + " onSuccess: " + result);
            }

            @Override
            public void onFailure(int code, String message) {
                answers++;
                System.out.println(call + " onFailure: " + code + " " + message);
            }
        };
    }

    private void waitForInit() throws InterruptedException {
        // Each round sleeps 10 ms and runs the main-thread messages; any answer ends the loop.
        for (int i = 0; i < 1000 && answers == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
