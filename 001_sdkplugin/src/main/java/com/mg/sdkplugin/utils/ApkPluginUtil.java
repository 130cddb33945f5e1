/*
 * Checks whether a newer plugin build is available and, if so, downloads it over the plugin update
 * file. init first pulls that target File out of another SDK object by reflection, then posts the
 * current plugin's versionCode through HttpUtil. The response callback runs on the main thread and
 * calls downloadPlugin, which reuses the stored file, so init's reflection step must finish before
 * any download can start. The download result is only logged here.
 */
package com.mg.sdkplugin.utils;

import com.seldalor.sdk.dynamic.internal.DLPluginManager;
import com.mg.sdkplugin.bean.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class ApkPluginUtil {

    /**
     * Target of every download; only init sets it, so it stays null until init has run.
     */
    private File mPluginUpdateFile;

    public void init() {
        try {
            // Walks the com.mg.gamesdk.MGGameSDK singleton to its private mPluginUtil field, then
            // to that object's private mPluginUpdateFile; setAccessible is needed because both
            // fields are private.
            Class<?> mgSdkClass = Class.forName("com.mg.gamesdk.MGGameSDK");
            Method getInstanceMethod = mgSdkClass.getDeclaredMethod("getInstance");
            Object instance = getInstanceMethod.invoke(null);
            Field pluginUtilField = mgSdkClass.getDeclaredField("mPluginUtil");
            pluginUtilField.setAccessible(true);
            Object pluginUtil = pluginUtilField.get(instance);
            Field pluginUpdateFileField = pluginUtil.getClass().getDeclaredField("mPluginUpdateFile");
            pluginUpdateFileField.setAccessible(true);
            mPluginUpdateFile= (File) pluginUpdateFileField.get(pluginUtil);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchecked, so any failed lookup aborts init before a network request is
            // made.
            throw new RuntimeException(e);
        }
        int  dlPluginVersion=DLPluginManager.getInstance().getDlPluginPackage().packageInfo.versionCode;
        HashMap<String, String> map = new HashMap<>();
        map.put("version", String.valueOf(dlPluginVersion));
        HttpUtil.getInstance().post("https://api.plugin-host.example/construct/checkPluginUpdate", map, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                LogUtil.logE("检查更新失败1");
            }

            @Override
            public void onResponse(HttpResponse response) {
                LogUtil.logD("检查更新==》"+response.getOriginalString());
                if (!response.isSuccess()) {
                    LogUtil.logE("检查更新失败2=>" + response.getMessage());
                    return;
                }
                JSONObject data = response.getData();
                // optInt yields 0 when the key is missing or not a number, so only an explicit 1
                // starts a download.
                int isNeedUpdate = data.optInt("needUpdate");
                String downloadUrl = data.optString("url");
                if (isNeedUpdate == 1) {
                    downloadPlugin(downloadUrl);
                }
            }
        });
    }

    private void downloadPlugin(String url) {
        HttpUtil.getInstance().downloadFile(mPluginUpdateFile, url, new HttpUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                LogUtil.logE("下载插件成功="+file.getAbsolutePath());
            }

            @Override
            public void onDownloading(int progress) {
                LogUtil.logE("下载插件进度="+progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                e.printStackTrace();
                LogUtil.logE("下载插件失败");
            }
        });
    }
}
