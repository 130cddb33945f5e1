/*
 * Acts as the single entry point the game calls. It is a singleton that keeps the Application and
 * the current Activity, and passes application and lifecycle callbacks on to the statistics,
 * customer service, WeChat, cloud, one-click, red packet and channel modules. It also runs init,
 * login, logout, pay and role reporting over HTTP. init must run before login or pay, because it
 * stores the Activity that later dialogs, toasts and permission checks use, and it loads the
 * server config that login reads. Login dialogs report back through onLoginResult, which may wait
 * on a storage permission request before realLoginSuccess stores the user in MGUserManager and
 * calls the login callback.
 */
package com.mg.sdkplugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.mg.gamesdk.ApiCallback;
import com.mg.gamesdk.IUnionApplication;
import com.mg.gamesdk.IUnionSdk;
import com.mg.gamesdk.LogoutCallback;
import com.mg.gamesdk.SdkExitCallBack;
import com.mg.gamesdk.bean.PayParams;
import com.mg.gamesdk.bean.UserExtraData;
import com.mg.gamesdk.util.PermissionUtil;
import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.sdkplugin.bean.HttpResponse;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.channel.ChannelServiceImpl;
import com.mg.sdkplugin.cloud.CloudServiceImpl;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.customerservice.CustomerServiceIml;
import com.mg.sdkplugin.event.EventManager;
import com.mg.sdkplugin.floatwindow.FloatWindowManager;
import com.mg.sdkplugin.redpacket.RedPacketServiceIml;
import com.mg.sdkplugin.statistics.StatisticsImpl;
import com.mg.sdkplugin.txoneclick.TXOneClickServiceImpl;
import com.mg.sdkplugin.ui.AnnouncementDialog;
import com.mg.sdkplugin.ui.DownloadApkDialog;
import com.mg.sdkplugin.ui.PayActivity;
import com.mg.sdkplugin.ui.SdkExitDialog;
import com.mg.sdkplugin.ui.bind.BindIdDialog;
import com.mg.sdkplugin.ui.login.LoginDialog;
import com.mg.sdkplugin.ui.register.FastRegisterDialog;
import com.mg.sdkplugin.utils.ApkPluginUtil;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.LogUtil;
import com.mg.sdkplugin.utils.ParamsUtil;
import com.mg.sdkplugin.weixin.WeixinServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取Application ==>MGGameSDK.getInstance().getApplication();
 * 获取当前activity ==>MGGameSDK.getInstance().getGameActivity();
 */
public class MGGameSDK implements IUnionSdk, IUnionApplication {

    /**
     * Built eagerly, so getInstance always returns this one object and every caller shares the
     * mutable fields below.
     */
    private static final MGGameSDK INSTANCE = new MGGameSDK();
    /**
     * Links the storage permission request in onLoginResult to its answer in
     * onRequestPermissionResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1010;
    /**
     * The first login that shows the announcement sets this to false, so the announcement appears
     * at most once per process even if login is called again.
     */
    public boolean isFirstAnnounce = true;
    private Application mApplication;
    /**
     * Set by init; every dialog, toast, preference read and permission check that uses mActivity
     * relies on init having run.
     */
    private Activity mActivity;

    /**
     * Null when init(Activity) is used, in which case initSuccess and initFail only log.
     */
    private ApiCallback mInitCallback;
    /**
     * Replaced on each login call; realLoginSuccess and onLoginResult(String) call it directly, so
     * login must run before any login result arrives.
     */
    private ApiCallback mLoginCallback;
    private LogoutCallback mLogoutCallback;

    private boolean isInit;
    /**
     * Screenshot kept while the storage permission request is pending, and written out if the
     * permission is granted.
     */
    private Bitmap mBitmap;
    /**
     * The login result is saved in these fields by onLoginResult, so onRequestPermissionResult can
     * finish the login after the permission dialog returns.
     */
    private HttpResponse response;
    private String username;
    private String password;
    private boolean isRegister;


    public static MGGameSDK getInstance() {
        return INSTANCE;
    }

    @Override
    public void attachBaseContext(Application application) {
        // Receives the Application before the other entry points run, keeps it for getApplication,
        // sets up ParamsUtil, then hands the Application to each service module in turn.
        this.mApplication = application;

        ParamsUtil.init(application);


        StatisticsImpl.getInstance().attachBaseContext(application);

        LogUtil.logD("tag=====七鱼");
        CustomerServiceIml.getInstance().attachBaseContext(application);

        LogUtil.logD("tag=====微信");
        WeixinServiceImpl.getInstance().attachBaseContext(application);

        LogUtil.logD("tag=====云游戏");
        CloudServiceImpl.getInstance().attachBaseContext(application);

        LogUtil.logD("tag=====腾讯一键登录");
        TXOneClickServiceImpl.getInstance().attachBaseContext(application);

        LogUtil.logD("tag=====红包");
        RedPacketServiceIml.getInstance().attachBaseContext(application);

        ChannelServiceImpl.getInstance().attachBaseContext(application);
    }

    @Override
    public void applicationOnCreate(Application application) {
        // Only the statistics module receives the application onCreate.
        StatisticsImpl.getInstance().applicationOnCreate(application);
    }

    @Override
    public void init(Activity activity) {
        // Passes a null callback, so the init result is only logged.
        init(activity, null);
    }

    @Override
    public void init(Activity activity, ApiCallback iApiCallback) {
        mActivity = activity;
        mInitCallback = iApiCallback;
        // Sends configuration changes such as rotation on to the float window manager; onLowMemory
        // does nothing.
        activity.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                //悬浮按钮 防止旋转屏幕时空指针
                FloatWindowManager.getInstance().onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {

            }
        });
        LogUtil.logD("SDK_INT==>" + Build.VERSION.SDK_INT);
        // Runs the one-time setup, or reports success at once if the setup has already started.
        init();
    }

    private void init() {
        if (!isInit) {
            // isInit is set before the init request finishes, so a later init call goes straight
            // to initSuccess; initFail clears it, so a call after a failure runs the setup again.
            isInit = true;
            StatisticsImpl.getInstance().onCreate(mActivity);
            new ApkPluginUtil().init();
            // Activation and the init request are sent independently, and the activation result
            // never reaches the init callback.
            active();
            initSdk();
        } else {
            initSuccess();
        }
    }

    private void active() {

        // The flag is stored only after a successful response, so a failed activation is retried
        // when init next runs its one-time setup.
        boolean hasActive = PreferenceUtil.getBoolean(mActivity, "activate_key", false);
        LogUtil.logD("active===" + hasActive);
        if (!hasActive) {
            String activateUrl = "https://api.gamesdk.example/user/active";
            HttpUtil.getInstance().post(activateUrl, null, new HttpUtil.HttpCallback() {
                @Override
                public void onFailure(IOException e) {
                    LogUtil.logE("active fail1===" + e);
                }

                @Override
                public void onResponse(HttpResponse response) {
                    if (response.isSuccess()) {
                        PreferenceUtil.putBoolean(mActivity, "activate_key", true);
                    } else {
                        LogUtil.logE("active fail2==>" + response.getMessage());
                    }
                }
            });
        }
    }

    private void initSdk() {
        HttpUtil.getInstance().post("https://api.gamesdk.example/construct/init", null, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // Used when the failure carries no exception; otherwise the exception's text
                // replaces it.
                String message = "网络异常";
                if (e != null) {
                    e.printStackTrace();
                    message = e.toString();
                }
                initFail(message);
                LogUtil.logE("initSdk fail1==>" + message);
            }

            @Override
            public void onResponse(HttpResponse response) {
                if (response.isSuccess()) {
                    LogUtil.logD("initSdk==>" + response.getMessage());
                    JSONObject jsonObject = response.getData();
                    // Loads the server config before anything reads it, since the update check
                    // here, the float window setup in initSuccess and the announcement check in
                    // login all read ConfigManager.
                    ConfigManager.getInstance().init(jsonObject);

                    //升级
                    String upUrl = ConfigManager.getInstance().getUpUrl();
                    int upVersion = ConfigManager.getInstance().getUpvs();
                    int localVersion = ParamsUtil.getPackageVersion(mActivity);
                    LogUtil.logD("upUrl==>" + upUrl);
                    LogUtil.logD("upVersion==>" + upVersion);
                    LogUtil.logD("localVersion==>" + localVersion);
                    // The update dialog shows only when a URL is present and the server version is
                    // strictly newer: upVersion 12 against local 11 shows it, 12 against 12 does
                    // not. Init reports success in both cases.
                    if (!TextUtils.isEmpty(upUrl) && upVersion > localVersion) {
                        //需要升级
                        DownloadApkDialog dialog = new DownloadApkDialog(mActivity, upUrl);
                        dialog.show();
                    }

                    initSuccess();
                } else {
                    initFail(response.getMessage());
                    LogUtil.logE("initSdk fail2==>" + response.getMessage());
                }
            }
        });
    }

    private void initSuccess() {
        // 悬浮球的初始位置来自服务器配置，所以在配置返回之后再初始化
        FloatWindowManager.getInstance().init();
        if (mInitCallback != null) {
            mInitCallback.onSuccess("初始化成功");
        } else {
            LogUtil.logE("初始化回调为空");
        }
        // WeChat setup runs after the init callback on every success, including repeated init
        // calls that skip the setup.
        WeixinServiceImpl.getInstance().init();
    }

    private void initFail(String message) {
        isInit = false;
        if (mInitCallback != null) {
            // A failure always reports code -1, with either the server message or the exception
            // text.
            mInitCallback.onFailure(-1, message);
        } else {
            LogUtil.logE("初始化回调为空");
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle hook passes the Activity stored by init, not a new one, to the statistics
        // module.
        StatisticsImpl.getInstance().onStart(mActivity);
    }

    @Override
    public void onResume() {
        StatisticsImpl.getInstance().onResume(mActivity);
    }

    @Override
    public void onPause() {
        StatisticsImpl.getInstance().onPause(mActivity);
    }

    @Override
    public void onRestart() {
        StatisticsImpl.getInstance().onRestart(mActivity);
    }

    @Override
    public void onStop() {
        StatisticsImpl.getInstance().onStop(mActivity);
    }

    @Override
    public void onDestroy() {
        StatisticsImpl.getInstance().onDestroy(mActivity);

        // Destroy also hides the float window.
        FloatWindowManager.getInstance().hide(true);
    }

    @Override
    public void login(Activity activity, ApiCallback callback) {
        // Stored before any dialog opens, because the dialogs answer through onLoginResult, which
        // calls this callback.
        mLoginCallback = callback;
        String cloud_service = CloudServiceImpl.getInstance().getConfig(activity);
        // When a cloud-game config exists, no login UI is shown and the method returns at once,
        // which also skips the announcement check below.
        if (!TextUtils.isEmpty(cloud_service)) {
            LogUtil.logD("云游戏登录");
            return;
        } else {
            String tx_one_click_config = TXOneClickServiceImpl.getInstance().getTXOneClickConfig(activity);
            String sharePreLogAcc = PreferenceUtil.getString(activity, "accountInfo", "");

            // With no saved account and no one-click config the quick register dialog opens.
            // Otherwise the login dialog opens, starts one-click login at once if it is
            // configured, and shows the WeChat option if that is configured.
            if (TextUtils.isEmpty(sharePreLogAcc) && TextUtils.isEmpty(tx_one_click_config)) {
                // 冇账号 或者无一键登录
                FastRegisterDialog dialog = new FastRegisterDialog(activity);
                dialog.show();
            } else {
                LoginDialog dialog = new LoginDialog(activity);
                dialog.show();

                //腾讯
                if (!TextUtils.isEmpty(tx_one_click_config)) {
                    // 有一键登录的账号
                    dialog.setOneClickVisible();
                    dialog.oneClickLogin();
                }

                // 微信
                String weixinConfig = WeixinServiceImpl.getInstance().getWeixinConfig(activity);
                if (!TextUtils.isEmpty(weixinConfig)) {
                    // 有微信登录的账号
                    dialog.setWeChatVisible();
                }
            }
        }

        // The announcement shows only when the server config has announce set to 1, and only on
        // the first login call that gets this far.
        int announce = ConfigManager.getInstance().getAnnounce();
        if (announce == 1 && isFirstAnnounce) {
            isFirstAnnounce = false;
            //公告
            AnnouncementDialog dialog = new AnnouncementDialog(activity);
            dialog.show();
        }

    }

    @Override
    public void setOnLogoutCallback(LogoutCallback logoutCallback) {
        mLogoutCallback = logoutCallback;
    }

    @Override
    public void logout() {
        // Uses the callback from setOnLogoutCallback, which is null if that was never called.
        logout(mLogoutCallback);
    }

    @Override
    public void logout(final LogoutCallback iLogoutCallback) {
        UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
        // With no logged-in user the call returns quietly and no callback fires.
        if (userInfo == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getUserId());
        params.put("token", userInfo.getSdkToken());

        HttpUtil.getInstance().post("https://api.gamesdk.example/safe/quit", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(mActivity, e.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(HttpResponse response) {
                // Local state is cleared only after the server confirms the logout; on failure the
                // user stays logged in and only a toast is shown.
                if (response.isSuccess()) {
                    FloatWindowManager.getInstance().hide(true);
                    MGUserManager.getInstance().logout();
                    StatisticsImpl.getInstance().onLogout();
                    if (iLogoutCallback != null) {
                        iLogoutCallback.onLogout();
                    }
                } else {
                    Toast.makeText(mActivity, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void pay(final Activity activity, final PayParams payParams) {
        String cloud_service = CloudServiceImpl.getInstance().getConfig(activity);
        // Cloud-game builds hand payment to the cloud service and skip the real-name check.
        if (!TextUtils.isEmpty(cloud_service)) {
            CloudServiceImpl.getInstance().pay(payParams);
        } else {
            // When anti-addiction auth is on, the server is asked whether the user has real-name
            // auth: real_auth 1 opens the pay screen, and any other value opens the ID binding
            // dialog instead.
            if (MGUserManager.getInstance().isNeedAuth()) {
                UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", userInfo.getUserId());
                params.put("token", userInfo.getSdkToken());
                HttpUtil.getInstance().post("https://api.gamesdk.example/safe/isRealAuth", params, new HttpUtil.HttpCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(HttpResponse response) {
                        if (response.isSuccess()) {
                            JSONObject data = response.getData();
                            // optInt gives 0 when real_auth is missing, which also leads to the
                            // binding dialog.
                            int realAuth = data.optInt("real_auth");
                            if (realAuth == 1) {
                                PayActivity.actionStart(activity, payParams);
                            } else {
                                BindIdDialog dialog = new BindIdDialog(activity);
                                dialog.show();
                            }
                        } else {
                            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                PayActivity.actionStart(activity, payParams);
            }
        }
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        UserInfo userInfo = MGUserManager.getInstance().getUserInfo();
        // Role data is sent only for a logged-in user.
        if (userInfo == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getUserId());
        params.put("server_id", extraData.serverId);
        params.put("server_name", extraData.serverName);
        params.put("role_id", extraData.roleId);
        params.put("role_name", extraData.roleName);
        params.put("role_level", extraData.roleLevel);
        params.put("update_time", extraData.updateTime);

        // The result of the role report is ignored in both callbacks.
        HttpUtil.getInstance().post("https://api.gamesdk.example/user/role", params, new HttpUtil.HttpCallback() {
            @Override
            public void onFailure(IOException e) {

            }

            @Override
            public void onResponse(HttpResponse response) {

            }
        });
    }

    @Override
    public void sdkExit(Activity activity, SdkExitCallBack callBack) {
        // The exit dialog receives the caller's callback and decides what happens on exit.
        SdkExitDialog exitDialog = new SdkExitDialog(activity, callBack);
        exitDialog.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        //不需要用
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //不需要用
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //不需要用
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Statistics sees every permission result, not only the one this class requested.
        StatisticsImpl.getInstance().onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The screenshot is saved only if the first requested permission, write storage, was
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (mBitmap != null) {
                    screenShot(mBitmap);
                }
            }
            // Login completes with the saved result whether or not permission was granted, so a
            // denial only loses the screenshot.
            realLoginSuccess(response, username, password, isRegister);
        }
    }

    @Override
    public void exitGame() {
        // Finishes the game activity, then kills the whole process.
        mActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public Activity getGameActivity() {
        return mActivity;
    }

    public void onLoginResult(HttpResponse response, String username, String password, boolean isRegister) {
        // Same as the screenshot variant, with no bitmap, so login completes at once.
        onLoginResult(response, username, password, isRegister, null);
    }

    public void onLoginResult(HttpResponse response, String username, String password, boolean isRegister, Bitmap bitmap) {
        // The result is saved first, because when permission must be requested the login finishes
        // later in onRequestPermissionResult.
        this.response = response;
        this.username = username;
        this.password = password;
        this.isRegister = isRegister;
        if (bitmap != null) {
            //截图
            int checkPermission = PermissionUtil.checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without write permission the bitmap is kept and both storage permissions are
            // requested; realLoginSuccess then waits for the permission result.
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                mBitmap = bitmap;
                //申请权限
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(mActivity, permissions, PERMISSION_REQUEST_CODE);
            } else {
                //允许
                screenShot(bitmap);
                realLoginSuccess(response, username, password, isRegister);
            }
        } else {
            realLoginSuccess(response, username, password, isRegister);
        }
    }

    public void onLoginResult(String message) {
        // Hands a message straight to the login callback without setting up a user.
        mLoginCallback.onSuccess(message);
    }

    public void onLoginResult(HttpResponse response) {

        // The account comes from the uid field, or the literal nullUID if it is absent; no
        // password is saved and the login does not count as a registration.
        String account = response.getData().optString("uid", "nullUID");
        realLoginSuccess(response, account, null, false);
    }

    private void realLoginSuccess(HttpResponse response, String account, String password, boolean isRegister) {
        //保存账号密码
        ParamsUtil.saveUserInfo(mActivity, account, password);

        // optString and optInt return an empty string or 0 for missing fields instead of throwing.
        JSONObject data = response.getData();
        UserInfo userInfo = new UserInfo();
        userInfo.setAccount(account);
        userInfo.setUserId(data.optString("uid"));
        userInfo.setCode(data.optString("code"));
        userInfo.setSdkToken(data.optString("sdk_token"));
        userInfo.setOpt(data.optInt("opt"));
        userInfo.setResultMessage(response.getMessage());

        // Registration and login post different events.
        if (isRegister) {
            EventManager.getInstance().postRegisterEvent(userInfo);
        } else {
            EventManager.getInstance().postLoginEvent(userInfo);
        }

        FloatWindowManager.getInstance().show();
        // Storing the user also starts MGUserManager's anti-addiction check.
        MGUserManager.getInstance().loginSuccess(userInfo);
        StatisticsImpl.getInstance().login(userInfo, isRegister);
        // The callback receives the raw response text, not the parsed user.
        mLoginCallback.onSuccess(response.getOriginalString());
    }

    private void screenShot(Bitmap bitmap) {
        try {
            // Writes to the app-specific pictures directory, under a file named by the current
            // time in milliseconds.
            File filesDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = new File(filesDir, System.currentTimeMillis() + ".png");
            if (!filesDir.exists()){
                filesDir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            // 此处插入系统相册或者当前媒体库
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, file.getAbsolutePath(), null);
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mActivity.sendBroadcast(intent);
            Toast.makeText(mActivity, "截屏文件已保存至" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasDevicePermission() {
        boolean hasPermission;
        // Returns true only if READ_PHONE_STATE is granted; nothing here requests that permission.
        int checkPermission = PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else {
            hasPermission = false;
        }
        LogUtil.logD("hasDevicePermission==>" + hasPermission);
        return hasPermission;
    }

    public void setGameInfoByUrl(HashMap<String, String> args) {
        // Passes the game info on to ParamsUtil unchanged.
        ParamsUtil.setGameInfoByUrl(args);
    }
}
