/*
 * Runs a payment page in a WebView inside a plugin activity launched through DLPluginManager.
 * actionStart passes PayParams as an extra. onCreate sets up the WebView, its script bridge and
 * its URL routing, then initData decodes the prefixes used by the router and POSTs the encoded
 * order to the configured payment URL. Because that first load is issued at the end of initData,
 * the decoded fields are always set before any navigation reaches the router. When the activity is
 * destroyed, onDestroy asks PayHelper to check the order's state using the same user and order
 * fields.
 */
package com.mg.sdkplugin.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.seldalor.sdk.dynamic.DLBasePluginActivity;
import com.seldalor.sdk.dynamic.internal.DLIntent;
import com.seldalor.sdk.dynamic.internal.DLPluginManager;
import com.mg.gamesdk.bean.PayParams;
import com.mg.sdkplugin.MGUserManager;
import com.mg.sdkplugin.PayHelper;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.bean.UserInfo;
import com.mg.sdkplugin.config.ConfigManager;
import com.mg.sdkplugin.utils.ApkUtil;
import com.mg.sdkplugin.utils.EncryptUtil;
import com.mg.sdkplugin.utils.HttpUtil;
import com.mg.sdkplugin.utils.LogUtil;
import com.mg.sdkplugin.utils.ParamsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends DLBasePluginActivity {
    /**
     * Extra key shared by actionStart, which writes it, and initData, which reads it.
     */
    private final static String PAY_PARAMS_KEY = "pay_params";
    private WebView mWebView;
    private PayParams mPayParams;
    private UserInfo mUserInfo;
    /**
     * The previous URL loaded by the router, sent as the Referer on the next http(s) load; it is
     * empty for the first one.
     */
    private String lastUrl = "";

    /**
     * Filled in initData by Base64-decoding fixed strings; these fields are null until then.
     */
    private String decodeA1;
    private String decodeA2;
    private String decodeW;
    private String decodeQ;
    private String decodeQ2;
    private String decodeQ3;
    private String decodeW2;

    public static void actionStart(Context context, PayParams payParams) {
        DLIntent dlIntent = new DLIntent(PayActivity.class);
        dlIntent.putExtra(PayActivity.PAY_PARAMS_KEY, payParams);
        // Launched through the plugin manager with a DLIntent that names the class, rather than a
        // plain Intent.
        DLPluginManager.getInstance().startPluginActivity(context, dlIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_activity_pay);
        mWebView = findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach MGJavaScriptInterface under the name androidPayJSPlug; JavaScript is
        // enabled first so the bridge is usable.
        mWebView.addJavascriptInterface(new MGJavaScriptInterface(), "androidPayJSPlug");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.logD("shouldOverrideUrlLoading==>" + url);
                //判断是否以指定的字段开头
                if (url.startsWith(decodeA1) || url.startsWith(decodeA2)) {
                    try {
                        //解析网址并且转换成Intent的Action跟Data。
                        that.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith(decodeW)) {
                    try {
                        that.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                    return true;
                } else if (url.startsWith(decodeQ)) {
                    try {
                        that.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                    return true;
                } else if (url.startsWith("kuaijiezhifu")) {
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {

                    HashMap extraHeaders = new HashMap();
                    extraHeaders.put("Referer", lastUrl);
                    lastUrl = url;
                    mWebView.loadUrl(url, extraHeaders);

                    return true;
                }
                else {
                    try {
                        that.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时拒绝加载
                handler.cancel();
            }
        });
        initData();
    }

    private void initData() {
        // The same object set in actionStart; onDestroy reads it as well.
        mPayParams = (PayParams) getIntent().getSerializableExtra(PAY_PARAMS_KEY);
        mUserInfo = MGUserManager.getInstance().getUserInfo();

        String encodeA1 = "YWxpcGF5czo=";
        String encodeA2 = "YWxpcGF5";
        String encodeW = "d2VpeGluOi8vd2FwL3BheT8=";
        String encodeQ = "bXFxYXBpOi8v";
        String encodeQ2 = "Y29tLnRlbmNlbnQucXFsaXRl";
        String encodeQ3 = "Y29tLnRlbmNlbnQubW9iaWxlcXE=";
        String encodeW2 = "Y29tLnRlbmNlbnQubW0=";


        decodeA1 = EncryptUtil.base64Decode(encodeA1);
        decodeA2 = EncryptUtil.base64Decode(encodeA2);
        decodeW = EncryptUtil.base64Decode(encodeW);
        decodeQ = EncryptUtil.base64Decode(encodeQ);
        decodeQ2 = EncryptUtil.base64Decode(encodeQ2);
        decodeQ3 = EncryptUtil.base64Decode(encodeQ3);
        decodeW2 = EncryptUtil.base64Decode(encodeW2);

        // ext is normalised: null or empty becomes "", and a value containing "&" is URL-encoded
        // so it cannot split into extra parameters. For example, "a=1&b=2" becomes
        // "a%3D1%26b%3D2".
        String ext = mPayParams.ext;
        if(TextUtils.isEmpty(ext)){
            ext = "";
        }else if(ext.contains("&")){
            try {
                ext = URLEncoder.encode(ext,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Writing the value back means the PayParams later passed to checkPayState carries the
        // normalised ext.
        mPayParams.ext = ext;

        String channelId = ParamsUtil.getChannelId(that);
        Map<String, String> params = new HashMap<>();
        params.put("uid", mUserInfo.getUserId());
        params.put("game_id", ParamsUtil.getGameId(that));
        params.put("package_name", ParamsUtil.getChannelName(that));
        params.put("package_version", String.valueOf(ParamsUtil.getPackageVersion(that)));
        params.put("server_id", mPayParams.serverId);
        params.put("role_id", mPayParams.roleId);
        params.put("role_name", mPayParams.roleName);
        params.put("role_level", mPayParams.roleLevel);
        params.put("cp_order_num", mPayParams.cpOrderNum);
        params.put("total_fee", mPayParams.totalFee);
        params.put("ext", ext);
        params.put("sdk_version", ParamsUtil.getSdkVersion(that));
        params.put("channel_id", channelId);
        // union_channel repeats channel_id and is added only when the channel id is non-empty.
        if(!TextUtils.isEmpty(channelId)){
            params.put("union_channel",channelId);
        }

        // paramsSort flattens the map into one string, which is then Base64-encoded as the form
        // field "data".
        String param = HttpUtil.getInstance().paramsSort(params);

        // getBytes without a charset uses the platform default encoding.
        byte[] bytes = param.getBytes();
        String postData = "data=" + EncryptUtil.base64Encode(bytes);
        // The POST body is "data=<base64>", sent to the configured payment base URL followed by
        // "order/?".
        mWebView.postUrl(ConfigManager.getInstance().getPayment_url() + "order/?", postData.getBytes());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including via backGame. The same uid, game_id and cp_order_num
        // identify the order for PayHelper's state check.
        HashMap<String, String> reportPayStateParams = new HashMap<>();
        reportPayStateParams.put("uid", mUserInfo.getUserId());
        reportPayStateParams.put("game_id", ParamsUtil.getGameId(that));
        reportPayStateParams.put("cp_order_num", mPayParams.cpOrderNum);
        PayHelper.getInstance().checkPayState(reportPayStateParams, mPayParams);
    }

    private class MGJavaScriptInterface {
        @JavascriptInterface
        public void backGame() {
            finish();
        }

        @JavascriptInterface
        public boolean qqPay() {
            return true;
        }

        /**
         * Returns whether the package named by decodeW2 is installed. Bridge methods are called
         * off the UI thread, so the toast for the not-installed case is posted with runOnUiThread
         * before false is returned.
         */
        @JavascriptInterface
        public boolean wxPay() {
            if (ApkUtil.isInstall(that, decodeW2)) {
                return true;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(that, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            });

            return false;
        }
    }
}
