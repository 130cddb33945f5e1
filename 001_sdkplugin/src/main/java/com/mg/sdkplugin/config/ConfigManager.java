/*
 * Process-wide singleton holding settings parsed from one JSON object by init, which overwrites
 * every field on each call. Values are read with the org.json opt methods, so missing keys become
 * empty strings, 0, false, NaN or null instead of throwing. Most string getters also turn null
 * into an empty string for calls made before init.
 */
package com.mg.sdkplugin.config;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private String mServiceQQ;
    private String mImageCode;
    private String mEdition;
    private int mDt;
    private int mAnnounce;
    private String mIdNo;
    private String mUpUrl;  // 升级地址
    private int mUpvs;  // 升级版本
    private String mFcmnewsurl; // 防沉迷地址
    private JSONArray mAdCallback;
    private double mIconX;
    private double mIconY;
    private boolean mIconS;
    private String wxlogin_appid;
    private String payment_url;

    public void init(JSONObject object) {
        mServiceQQ = object.optString("kf_qq");
        mImageCode = object.optString("image_code");
        mEdition = object.optString("edition");
        mDt = object.optInt("dt");
        mAnnounce = object.optInt("announce");
        mIdNo = object.optString("id_no");
        mUpUrl = object.optString("upurl");
        mUpvs = object.optInt("upvs");
        mFcmnewsurl = object.optString("fcmnewsurl");
        mAdCallback = object.optJSONArray("ad_callback");
        mIconX = object.optDouble("iconX");
        mIconY = object.optDouble("iconY");
        mIconS = object.optBoolean("iconS");
        wxlogin_appid = object.optString("wxlogin_appid");
        // When payment_url is absent, a fixed default URL is used instead of an empty string.
        payment_url = object.optString("payment_url", "https://pay.sdkvendor.example/");
    }

    public String getServiceQQ() {
        return TextUtils.isEmpty(mServiceQQ) ? "" : mServiceQQ;
    }

    public String getImageCode() {
        return TextUtils.isEmpty(mImageCode) ? "" : mImageCode;
    }

    public String getEdition() {
        return TextUtils.isEmpty(mEdition) ? "" : mEdition;
    }

    public int getDt() {
        return mDt;
    }

    public int getAnnounce() {
        return mAnnounce;
    }

    public String getIdNo() {
        return TextUtils.isEmpty(mIdNo) ? "" : mIdNo;
    }

    public String getUpUrl() {
        return TextUtils.isEmpty(mUpUrl) ? "" : mUpUrl;
    }

    public int getUpvs() {
        return mUpvs;
    }

    public String getFcmnewsurl() {
        return TextUtils.isEmpty(mFcmnewsurl) ? "" : mFcmnewsurl;
    }

    public JSONArray getAdCallback() {
        // Before init, or when ad_callback is absent, each call returns a fresh empty array, so
        // changes made to it are not kept.
        return mAdCallback == null ? new JSONArray() : mAdCallback;
    }

    /**
     * optDouble yields NaN for a missing or non-numeric iconX, and the value is boxed into a
     * Double, so the result is never null; getIconY behaves the same way.
     */
    public Double getIconX() {
        return mIconX;
    }

    public Double getIconY() {
        return mIconY;
    }

    public boolean isIconS() {
        return mIconS;
    }

    /**
     * This getter is not normalized. It returns null before init and the empty string from
     * optString when the key is missing after init.
     */
    public String getWxlogin_appid() {
        return wxlogin_appid;
    }

    public String getPayment_url() {
        return payment_url;
    }
}
