/*
 * Drives SDK initialization against the test server and checks what reaches the host callback, the
 * stored settings, the upgrade dialog and the plug-in download. Each test seeds server.init or
 * config before startSdk(), then reads results, where each callback adds one "ok:" or "fail:"
 * string in call order. Work that runs in the background is awaited by polling. Server request
 * counts then show what was or was not posted, such as a single activation across three init
 * calls.
 */
package com.mg.sdkplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.ui.DownloadApkDialog;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.bean.HttpResponse;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class InitTest extends SdkTestBase {

    @Test
    public void initSucceedsActivatesOnceAndKeepsTheServersSettings() {
        // Entries put in server.init come back in the init answer, and ConfigManager must then
        // hold them, as the two assertions that follow check.
        server.init.put("kf_qq", "800123");
        server.init.put("image_code", "1");
        startSdk();

        assertEquals("ok:初始化成功", results.get(0));
        assertEquals("800123", ConfigManager.getInstance().getServiceQQ());
        assertEquals("1", ConfigManager.getInstance().getImageCode());
        // Activation is posted in the background, so the test waits for the stored activate_key
        // flag before it relies on that post having happened.
        await(() -> PreferenceUtil.getBoolean(game, "activate_key", false));

        // A second init in the same process still answers "ok" and becomes the second entry in
        // results.
        sdk.init(game, callback());
        assertEquals("ok:初始化成功", results.get(1));

        // a later process: the stored flag keeps activation from being posted again
        set(sdk, "isInit", false);
        // With isInit cleared by reflection, init runs in full again and answers later, so the
        // test polls until results has three entries.
        sdk.init(game, callback());
        await(() -> results.size() == 3);
        assertEquals("ok:初始化成功", results.get(2));
        // Three init calls give one activation post and two init posts: the first and the reset
        // call reach the server, while the call in between answers without a request.
        assertEquals(1, server.count("user/active"));
        assertEquals(2, server.count("construct/init"));
    }

    @Test
    public void initFailureReachesTheCallback() {
        // A game key that the server does not expect fails its check, and the server's message is
        // passed to the callback after the code -1.
        config.putString("MG_GAME_KEY", "another_key");
        startSdk();
        assertEquals("fail:-1:签名错误", results.get(0));

        // Nothing listens on port 1 of the loopback address, so the connection is refused and the
        // failure text is the ConnectException's own string.
        config.putString("MG_SERVER", "http://127.0.0.1:1");
        results.clear();
        sdk.init(game, callback());
        await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("fail:-1:java.net.ConnectException"));
    }

    /**
     * Under the German locale, whose decimal separator is a comma, the title must still read 1.5,
     * so the size text must not depend on the default locale.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void newerVersionOffersTheDownloadAndInstallsIt() throws Exception {
        // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which the dialog title shows as "大约1.5M".
        byte[] apk = new byte[3 * 1024 * 1024 / 2];
        server.downloads.put("game.apk", apk);
        server.init.put("upurl", server.url() + "/download/game.apk");
        // Version 2 leads to the download dialog, while sameVersionShowsNoUpgrade serves version 1
        // and gets no such dialog.
        server.init.put("upvs", 2);
        startSdk();

        DownloadApkDialog dialog = (DownloadApkDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.tv_title);
        // The title is filled in only once the size is known, so it is polled rather than read at
        // once.
        await(() -> title.getText().toString().equals("检测到新版本需要更新,大约1.5M"));

        // a failed download can be tried again
        server.downloads.remove("game.apk");
        // With the file gone, the update tap is followed by an AlertDialog whose positive button
        // starts the download; the failure only shows a toast and starts no install activity.
        dialog.findViewById(R.id.tv_update).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "下载失败请重试...".equals(toast()));
        assertNull(shadowOf(game).getNextStartedActivity());

        server.downloads.put("game.apk", apk);
        dialog.findViewById(R.id.tv_update).performClick();
        // After the file is served again, the same two steps run: tap update, then confirm the
        // AlertDialog.
        AlertDialog noWifi = (AlertDialog) ShadowDialog.getLatestDialog();
        noWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes the intent from the queue and a second read would return
        // null.
        await(() -> (install[0] = shadowOf(game).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file the install intent points to must hold exactly the served bytes, which shows
        // the whole download was written.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void sameVersionShowsNoUpgrade() {
        server.init.put("upurl", server.url() + "/download/game.apk");
        server.init.put("upvs", 1);
        startSdk();
        Dialog latest = ShadowDialog.getLatestDialog();
        // getLatestDialog may return null or some other dialog; in either case instanceof is
        // false, so the assertion only rules out the upgrade dialog.
        assertFalse(latest instanceof DownloadApkDialog);
    }

    @Test
    public void pluginUpdateIsDownloadedIntoTheHostsFile() throws Exception {
        byte[] plugin = "new plug-in".getBytes(StandardCharsets.UTF_8);
        server.downloads.put("plugin.apk", plugin);
        server.pluginVersion = 2;
        // The host's plug-in helper names the file the update is written to; deleting it first
        // means a matching length can only come from this download.
        File target = com.mg.gamesdk.MGGameSDK.getInstance().mPluginUtil.mPluginUpdateFile;
        target.delete();
        startSdk();
        // The file is written in the background, so its length is polled before its bytes are
        // compared.
        await(() -> target.length() == plugin.length);
        assertArrayEquals(plugin, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void serverRefusesParamsChangedAfterSigning() throws Exception {
        startSdk();
        HttpResponse[] answer = new HttpResponse[1];
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "reg");
        // A request signed by HttpUtil must succeed, and the server keeps the form it received in
        // lastForm.
        HttpUtil.getInstance().post("https://api.gamesdk.example/construct/image", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(HttpResponse response) {
                answer[0] = response;
            }
        });
        await(() -> answer[0] != null);
        assertTrue(answer[0].getMessage(), answer[0].isSuccess());

        // The copied form keeps its original signature while only type changes, so the server's
        // state 0 shows that the signature covers type.
        Map<String, String> tampered = new HashMap<>(server.lastForm);
        tampered.put("type", "find");
        assertTrue(postForm(server.url() + "/construct/image", tampered).contains("\"state\":0"));
    }

    /**
     * Posts the map form-encoded and unsigned, and returns the response body read as UTF-8; for
     * example, {"type":"find"} is sent as "type=find".
     */
    private static String postForm(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // The body is still empty only before the first pair, so every later pair gets a
            // leading '&'.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send the request as a POST with a body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
