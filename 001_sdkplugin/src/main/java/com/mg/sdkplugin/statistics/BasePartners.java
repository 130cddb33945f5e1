/*
 * Base for statistics partners in which every IStatistics and hook callback is an empty default,
 * so subclasses override only the events they report and must still supply debug() and
 * getChannelId(). attachBaseContext reaches the process's Instrumentation through ActivityThread
 * by reflection, builds a HookApplication with it, registers this object as its callback and runs
 * its onCreate, which calls back onHookApplicationCreate. isCallBack matches getChannelId against
 * the ConfigManager ad-callback list, and upload posts an event type and amount as JSON.
 */
package com.mg.sdkplugin.statistics;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;

import com.mg.gamesdk.bean.PayParams;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePartners implements IStatistics, HookApplication.IStatisticsApplication {

    @Override
    public void attachBaseContext(Application context) {
        // 通过系统Instrumentation创建HookApplication并调用其onCreate
        try {
            // ActivityThread is a hidden framework class reached by name; currentActivityThread is
            // static, hence invoke(null).
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);

            // mInstrumentation is a private field of that ActivityThread instance, read with
            // setAccessible.
            Field instrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            //获取ActivityThread对象中的mInstrumentation字段
            Instrumentation instrumentation = (Instrumentation) instrumentationField.get(activityThread);

            ClassLoader appClassLoader = context.getClassLoader();
            String appClass = "com.mg.sdkplugin.statistics.HookApplication";
            // newApplication loads HookApplication through the app's class loader and attaches it
            // to the application context; the cast holds because appClass names that class.
            HookApplication hookedApplication = (HookApplication) instrumentation.newApplication(appClassLoader, appClass, context.getApplicationContext());
            // The callback must be set before callApplicationOnCreate, because
            // HookApplication.onCreate checks it only at that moment.
            hookedApplication.setStatisticsApplication(this);

            instrumentation.callApplicationOnCreate(hookedApplication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applicationOnCreate(Application context) {

    }

    @Override
    public void onHookApplicationCreate() {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void login(UserInfo userInfo, boolean isRegister) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void payComplete(PayParams payInfo, int money) {

    }

    @Override
    public void createRole() {

    }

    @Override
    public void upgrade(int level) {

    }

    @Override
    public String getChannel() {
        return "";
    }

    protected abstract int getChannelId();

    /**
     * Example: with an ad-callback list of [3, 7] and getChannelId() 7, optInt(1) matches and this
     * returns true; a missing list returns false. optInt yields 0 for non-numeric entries, so a
     * channel id of 0 would match those.
     */
    public boolean isCallBack() {
        JSONArray adCallback = ConfigManager.getInstance().getAdCallback();
        if (adCallback == null)
            return false;

        int callbackId = getChannelId();
        for (int i = 0; i < adCallback.length(); i++) {
            if (adCallback.optInt(i) == callbackId)
                return true;
        }
        return false;
    }

    /**
     * Both values are sent as strings, e.g. type 2 and money 600 give
     * {"event_type":"2","money":"600"}; the outcome reaches only the callback below, which just
     * logs it.
     */
    protected void upload(int type, int money) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", String.valueOf(type));
            json.put("money", String.valueOf(money));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().postJson("https://api.sdk-vendor.example/adFeedback/upload",
                json.toString(), new HttpUtil.HttpCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        e.printStackTrace();
                        LogUtil.logE("statistics upload fail");
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        LogUtil.logD("statistics upload success");
                    }
                });
    }
}
