/*
 * Gathers the game, channel, device and account parameters the SDK sends or shows, and caches them
 * in static fields shared by every caller in the process. Most getters fill their field lazily on
 * first use from manifest-style config read through XmlUtil, from the installed APK, or from the
 * package manager, and reuse it afterwards. Values handed in through setGameInfoByUrl take
 * precedence over packaged ones for game id, game key, channel id and channel name. The OAID is
 * filled asynchronously, so getOaid only has a value after init's callback has run. Account
 * helpers validate credentials and keep a Base64-wrapped JSON list of them in preferences.
 */
package com.mg.sdkplugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.mg.gamesdk.util.PreferenceUtil;
import com.mg.gamesdk.util.XmlUtil;
import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.statistics.StatisticsImpl;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtil {
    /**
     * These override fields are written only by setGameInfoByUrl; whenever one is non-empty, the
     * matching getter returns it instead of the packaged value.
     */
    private static String sBoxGameId;    // 盒子SDK传入gameId
    private static String sBoxChannelId; // 盒子SDK传入channelId
    private static String sBoxChannelName; // 盒子SDK传入channelName
    private static String sBoxGameKey;   // 盒子SDK传入gameKey

    private static String sGameId;       // 打包时填入gameId
    private static String sGameKey;      // 打包时填入gameKey
    private static String sChannelId;  // 渠道编码
    private static String sChannelName; // 渠道名称
    private static String sSdkVersion; // sdk版本号
    private static String sImei; // imei
    private static String sUUID;  // 手机唯一编码
    /**
     * Zero means not loaded yet, so getPackageVersion queries the package manager again on each
     * call while the stored versionCode is 0.
     */
    private static int sPackageVersion;  // 当前安装的应用版本号

    /**
     * Stays null until init's success callback runs; an error callback leaves it null.
     */
    private static String sOaid;  // oaid

    public static void init(Context context) {
        // The lookup is asynchronous, so this returns before sOaid is set, and callers reading
        // getOaid right after init may get an empty string.
        DeviceID.getOAID(context, new IGetter() {
            /**
             * 获取OAID完成回调
             *
             * @param oaid 结果
             */
            @Override
            public void onOAIDGetComplete(String oaid) {
                LogUtil.logD("oaid=>" + oaid);
                sOaid = oaid;
            }

            /**
             * 获取OAID出错回调
             *
             * @param throwable 异常
             */
            @Override
            public void onOAIDGetError(Exception throwable) {
                LogUtil.logD("oaid error=>" + throwable);
            }
        });
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // The pattern removes every whitespace run, not only the ends, e.g. "Pixel 7 Pro"
            // becomes "Pixel7Pro", keeping the model free of spaces.
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取游戏id
     *
     * @param context
     * @return
     */
    public static String getGameId(Context context) {
        // The packaged id is loaded even when an override exists, so it is already cached if the
        // override is later cleared.
        if(TextUtils.isEmpty(sGameId)) {
            sGameId = XmlUtil.getStringValue(context, "MG_GAME_ID");
        }
        if(!TextUtils.isEmpty(sBoxGameId)) {
            return sBoxGameId;
        }
        return sGameId;
    }

    /**
     * 获取游戏密钥
     *
     * @param context
     * @return
     */
    public static String getGameKey(Context context) {
        if(TextUtils.isEmpty(sGameKey)) {
            sGameKey = XmlUtil.getStringValue(context, "MG_GAME_KEY");
        }

        if(!TextUtils.isEmpty(sBoxGameKey)) {
            return sBoxGameKey;
        }
        return sGameKey;
    }

    public static int getPackageVersion(Context context) {
        if(sPackageVersion == 0) {
            PackageManager manager = context.getPackageManager();
            try {
                // 通过包管理器，获得当前包名的包信息
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                sPackageVersion = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return sPackageVersion;
    }

    /**
     * 获取sdk版本号
     *
     * @param context
     * @return
     */
    public static String getSdkVersion(Context context) {
        if(TextUtils.isEmpty(sSdkVersion)) {
            sSdkVersion = XmlUtil.getStringValue(context, "MG_SDK_VERSION");
        }
        return sSdkVersion;
    }

    /**
     * 获取设备附加信息，以"|"分隔
     *
     * @param context
     * @return
     */
    public static String getExtraData(Context context) {
        StringBuilder sb = new StringBuilder();
        String model = getModel();
        String wifiName = NetworkUtil.getWifiName(context);
        String macAddress = NetworkUtil.getWifiMac();
        String ipAddress = NetworkUtil.getIPAddress(true);
        String networkOperatorName = NetworkUtil.getNetworkOperatorName(context);
        String net = NetworkUtil.is4G(context) ? "4G" : "";
        String sysVersion = getSysVersion();
        boolean weixinInstalled = ApkUtil.isInstall(context, "com.tencent.mm");// 微信是否安装
        boolean alipayInstalled = ApkUtil.isInstall(context, "com.eg.android.AlipayGphone");// 支付宝是否安装
        boolean plugged = DeviceUtil.isPlugged(context);// 手机是否在充电
        boolean emulator = DeviceUtil.isEmulator(context);// 是否模拟器

        sb.append(emulator ? "Y" : "N");
        sb.append("|");
        sb.append(model);
        sb.append("|");
        sb.append(wifiName);
        sb.append("|");
        sb.append(macAddress);
        sb.append("|");
        sb.append(ipAddress);
        sb.append("|");
        sb.append(networkOperatorName);
        sb.append("|");
        sb.append(net);
        sb.append("|");
        sb.append(sysVersion);
        sb.append("|");
        sb.append("wx");
        sb.append(weixinInstalled ? 1 : 0);
        sb.append("|");
        sb.append("al");
        sb.append(alipayInstalled ? 1 : 0);
        sb.append("|");
        sb.append("cg");
        sb.append(plugged ? 1 : 0);
        return sb.toString();
    }

    public static String getUUID(Context context) {
        if(!TextUtils.isEmpty(sUUID)) {
            return sUUID;
        }
        // Lookup order is memory, then the hidden file on external storage, then preferences, then
        // a new random value; each time one store supplies the id it is copied into the other, so
        // losing either store alone keeps the same id.
        String path = FileUtil.getExternalStoragePath() + "/.mggame/mg.txt";
        sUUID = FileUtil.readFile(path);
        if(!TextUtils.isEmpty(sUUID)) {
            PreferenceUtil.putString(context, "uuid_key", sUUID);
            return sUUID;
        }
        sUUID = PreferenceUtil.getString(context, "uuid_key", "");
        if (!TextUtils.isEmpty(sUUID)) {
            FileUtil.saveInfoInFile(path, sUUID);
            return sUUID;
        }
        // Stripping the four hyphens from a random UUID leaves 32 hex characters.
        sUUID = UUID.randomUUID().toString().replace("-", "");
        sUUID = sUUID.toLowerCase();
        FileUtil.saveInfoInFile(path, sUUID);
        PreferenceUtil.putString(context, "uuid_key", sUUID);
        return sUUID;
    }

    public static String getIMEI(Context context) {
        // The permission check runs before the cache, so once permission is gone this returns an
        // empty string even if an IMEI was read earlier.
        if (!MGGameSDK.getInstance().hasDevicePermission()) {
            LogUtil.logE("getIMEI无权限");
            return "";
        }
        if (!TextUtils.isEmpty(sImei)) {
            return sImei;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // On API 26 and above a null result returns an empty string directly without
                // trying getDeviceId; only a thrown exception falls through to it.
                sImei = manager.getImei();
                return sImei != null ? sImei : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> managerClass = manager.getClass();
                // On API 21 to 25 getImei is reached by reflection; a null result or any exception
                // falls through to getDeviceId below.
                Method m = managerClass.getDeclaredMethod("getImei");
                m.setAccessible(true);
                sImei = (String) m.invoke(manager);
                if (null != sImei) {
                    return sImei;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            sImei = manager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sImei != null ? sImei : "";
    }

    public static String getOaid() {
        if(sOaid == null) {
            return "";
        }
        return sOaid;
    }

    /**
     * 获取渠道编码
     *
     * @param context
     * @return
     */
    public static String getChannelId(Context context) {
        // The APK entry is tried first and the XML config only if that left the id empty; the
        // override is checked last so both packaged sources are cached regardless.
        if (TextUtils.isEmpty(sChannelId)) {
            getChannelForApk(context);
        }
        if (TextUtils.isEmpty(sChannelId)) {
            getChannelForXml(context);
        }
        if(!TextUtils.isEmpty(sBoxChannelId)) {
            return sBoxChannelId;
        }
        LogUtil.logD("channelId="+sChannelId);
        return sChannelId;
    }

    /**
     * 获取渠道名称
     *
     * @param context
     * @return
     */
    public static String getChannelName(Context context) {
        if (TextUtils.isEmpty(sChannelName)) {
            getChannelForApk(context);
        }
        LogUtil.logD("getChannelName1="+sChannelName);
        if (TextUtils.isEmpty(sChannelName)) {
            getChannelForXml(context);
        }
        LogUtil.logD("getChannelName2="+sChannelName);
        // Name precedence, lowest to highest: APK entry, XML config, the statistics channel, then
        // the override; the later two also overwrite the cached sChannelName, so the replaced
        // value is not restored later.
        String masterChannelName = StatisticsImpl.getInstance().getChannel();
        LogUtil.logD("getChannelName3="+masterChannelName);
        if(!TextUtils.isEmpty(masterChannelName)) {
            sChannelName = masterChannelName;
        }

        if (!TextUtils.isEmpty(sBoxChannelName)) {
            sChannelName = sBoxChannelName;
            LogUtil.logD("box channel is " + sChannelName);
            return sBoxChannelName;
        }
        LogUtil.logD("box channel is null");
        LogUtil.logD("getChannelName4="+sChannelName);
        return sChannelName;
    }

    /**
     * Scans the installed APK for the first entry starting with META-INF/channel and stops there
     * even if it has no "___" separator. For "META-INF/channel_abc_def___123": splitting on "___"
     * gives "META-INF/channel_abc_def" and "123"; the part after "/" is "channel_abc_def";
     * dropping the first underscore-separated token and its underscore leaves name "abc_def", and
     * the id is "123".
     */
    private static void getChannelForApk(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String sourceDir = ai.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();

                // 渠道信息写在 META-INF/channel 开头的条目名中，只处理第一个
                if (entryName.startsWith("META-INF/channel")) {
                    String[] split1 = entryName.split("___");
                    if(split1.length >= 2) {
                        String s = split1[0].split("/")[1];
                        String[] split2 = s.split("_");
                        sChannelName = s.substring(split2[0].length() + 1);
                        sChannelId = split1[1];
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is closed in finally so the APK file handle is released whether the scan
            // finds an entry, finds none, or fails with an IOException.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void getChannelForXml(Context context) {
        // Overwrites both id and name together, so calling this for a missing id also replaces any
        // name the APK scan set.
        sChannelId = XmlUtil.getStringValue(context, "MG_CHANNEL_ID");
        sChannelName = XmlUtil.getStringValue(context, "MG_PACKAGE_NAME");
    }

    /**
     * 检查用户名和密码是否符合要求
     *
     * @param username
     * @param password
     */
    public static boolean checkUserInfo(Context context, String username, String password) {
        // Checks run in a fixed order and stop at the first failure, so the user sees only one
        // toast; e.g. "abc" with a valid password fails the username length rule.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isUserNameCorrect(username)) {
            Toast.makeText(context, "用户名6-20位字母、数字、下划线", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isPasswordCorrect(password)) {
            Toast.makeText(context, "密码6-20位字母、数字、下划线", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 判断用户名是否符合要求
     *
     * @param username
     */
    public static boolean isUserNameCorrect(String username) {
        // The pattern is anchored at both ends, so find behaves like a full match: 6 to 20 ASCII
        // letters, digits or underscores; the pattern is compiled again on each call.
        Pattern p = Pattern.compile("^[0-9a-zA-Z_]{6,20}$");
        Matcher m = p.matcher(username);

        return m.find();
    }

    /**
     * 判断密码是否符合要求
     *
     * @param password
     */
    public static boolean isPasswordCorrect(String password) {
        Pattern p = Pattern.compile("^[0-9a-zA-Z_]{6,20}$");
        Matcher m = p.matcher(password);

        return m.find();
    }

    /**
     * 是否是手机号
     *
     * @param input
     * @return
     */
    public static boolean isMobile(String input) {
        // Accepts exactly 11 digits starting with 1 followed by 3 to 9, e.g. "13812345678" passes
        // and "12812345678" fails.
        String regex = "^1[3-9][0-9]{9}$";
        final Pattern REG_MOBILE = Pattern.compile(regex);
        Matcher m = REG_MOBILE.matcher(input);
        return m.find();
    }

    /**
     * 保存用户信息
     *
     * @param context
     * @param username
     * @param password
     */
    public static void saveUserInfo(Context context, String username, String password) {
        String accountInfos = PreferenceUtil.getString(context, "accountInfo", "");
        String decode = EncryptUtil.base64Decode(accountInfos);

        JSONArray jsonArray = null;
        // If the stored text does not parse as a JSON array, the list starts empty and any earlier
        // stored entries are dropped when this method saves.
        try {
            jsonArray = new JSONArray(decode);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }

        // Removes the first entry with the same username before appending, so re-saving an account
        // moves it to the end of the list with its new password.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (TextUtils.equals(username, jsonObject.optString("username"))) {
                jsonArray.remove(i);
                break;
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveUserInfo(context, jsonArray);
    }

    public static void saveUserInfo(Context context, JSONArray jsonArray) {
        // Replaces the whole stored list with this array, so callers must pass every account they
        // want to keep.
        String encode = EncryptUtil.base64Encode(jsonArray.toString());
        PreferenceUtil.putString(context, "accountInfo", encode);
    }

    /**
     * Keys "g", "p", "c" and "sk" fill game id, channel name, channel id and game key; a missing
     * key sets its field to null, which switches that override off and makes the getter return the
     * packaged value again.
     */
    public static void setGameInfoByUrl(HashMap<String, String> map) {
        sBoxGameId = map.get("g");
        sBoxChannelName = map.get("p");
        sBoxChannelId = map.get("c");
        sBoxGameKey = map.get("sk");
    }
}
