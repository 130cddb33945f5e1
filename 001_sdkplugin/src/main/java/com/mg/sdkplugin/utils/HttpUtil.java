/*
 * Wraps one shared OkHttp client for the SDK's form, JSON and GET calls and for file downloads,
 * and hands every result back on the main thread. Each OkHttp request passes an interceptor that
 * can redirect it to a configured server. post also fills in device fields and an MD5 signature
 * before encoding the map as a form. Response bodies are parsed into HttpResponse from the state,
 * msg and data keys, while downloads stream to a File and report percentage progress. Every
 * callback is posted through one main-looper Handler, so listeners may touch UI directly.
 */
package com.mg.sdkplugin.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mg.gamesdk.okhttp3.Call;
import com.mg.gamesdk.okhttp3.Callback;
import com.mg.gamesdk.okhttp3.FormBody;
import com.mg.gamesdk.okhttp3.HttpUrl;
import com.mg.gamesdk.okhttp3.Interceptor;
import com.mg.gamesdk.okhttp3.MediaType;
import com.mg.gamesdk.okhttp3.OkHttpClient;
import com.mg.gamesdk.okhttp3.Request;
import com.mg.gamesdk.okhttp3.RequestBody;
import com.mg.gamesdk.okhttp3.Response;
import com.mg.gamesdk.okhttp3.ResponseBody;
import com.mg.gamesdk.util.XmlUtil;
import com.mg.sdkplugin.MGGameSDK;
import com.mg.sdkplugin.bean.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求封装
 */
public class HttpUtil {

    /**
     * Created eagerly when the class loads; the constructor builds the client, so every caller
     * shares one client and one interceptor.
     */
    private static final HttpUtil INSTANCE = new HttpUtil();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Bound to the main Looper; results from OkHttp threads and worker threads are posted through
     * it so listeners run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient okHttpClient;

    private HttpUtil() {
        // Starts from a default client's builder, so OkHttp defaults apply to everything not set
        // below.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Connecting and writing give up after 10 seconds and reading after 30; a timeout reaches
        // callers through the failure callbacks.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        // 配置了MG_SERVER时，请求发往该地址（协议、主机、端口），路径和参数不变
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = XmlUtil.getStringValue(MGGameSDK.getInstance().getApplication(), "MG_SERVER");
                if (TextUtils.isEmpty(server)) {
                    // With no MG_SERVER value the request passes through unchanged.
                    return chain.proceed(request);
                }
                HttpUrl base = HttpUrl.get(server);
                // Only scheme, host and port are copied from the configured base; any path in
                // MG_SERVER is ignored.
                HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
        okHttpClient = builder.build();
    }

    /**
     * get请求
     */
    public void get(String url, HashMap<String, String> params, final HttpCallback netCallBack) {
        // Stays empty when params is null or encoding fails, so the URL then ends in a bare '?'.
        String paramsEncoded = "";
        if (null != params) {
            try {
                paramsEncoded = urlParamsFormat(params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // urlParamsFormat leaves a trailing '&', so for {a=1} the URL becomes url?a=1&. Unlike
        // post, no device fields or signature are added.
        String fullUrl = url + "?" + paramsEncoded;
        LogUtil.logE("url---" + fullUrl);
        final Request request = new Request.Builder().get().url(fullUrl).build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // 在IO线程,需要切换到主线程
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Every HTTP status is read and parsed the same way; only transport errors reach
                // onFailure.
                String content = response.body().string();
                HttpResponse httpResponse;
                try {
                    // Expects a top-level object; missing state, msg and data become 0, an empty
                    // string and null through the opt getters.
                    JSONObject json = new JSONObject(content);
                    int state = json.optInt("state");
                    String msg = json.optString("msg");
                    JSONObject data = json.optJSONObject("data");
                    httpResponse = new HttpResponse(state, msg, data, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-JSON body, such as an HTML error page, still reaches onResponse,
                    // wrapped with the parse error's text instead of the usual fields.
                    httpResponse = new HttpResponse(e.toString());
                }
                // A final copy is needed because httpResponse is assigned in two branches, and the
                // anonymous Runnable can only capture final or effectively final locals.
                final HttpResponse finalHttpResponse = httpResponse;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onResponse(finalHttpResponse);
                    }
                });
            }
        });
    }

    /**
     * 执行Post请求
     *
     * @param url         请求地址
     * @param params      请求参数
     * @param netCallBack 回调类
     */
    public void post(String url, HashMap<String, String> params, final HttpCallback netCallBack) {
        // A null map is replaced so appendParams always has somewhere to write; a caller's map is
        // changed in place and keeps the added fields and sign afterwards.
        if (params == null) {
            params = new HashMap<>();
        }
        // Must run before logging and body building so both see the device fields and the sign.
        appendParams(params);
        logRequest(url, params);
        RequestBody requestBody = paramsToBody(params);
        Request request = new Request.Builder().post(requestBody).url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // 在IO线程,需要切换到主线程
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String content = response.body().string();
                HttpResponse httpResponse;
                try {
                    JSONObject json = new JSONObject(content);
                    int state = json.optInt("state");
                    String msg = json.optString("msg");
                    JSONObject data = json.optJSONObject("data");
                    httpResponse = new HttpResponse(state, msg, data, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponse = new HttpResponse(e.toString());
                }
                final HttpResponse finalHttpResponse = httpResponse;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onResponse(finalHttpResponse);
                    }
                });
            }
        });
    }

    /**
     * 执行Post，直接传json参数
     *
     * @param url         请求地址
     * @param json        json参数
     * @param netCallBack 回调类
     */
    public void postJson(String url, String json, final HttpCallback netCallBack) {
        // The JSON string is sent as given, without the device fields or signature that post adds.
        logRequest(url, json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().post(body).url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // 在IO线程,需要切换到主线程
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String content = response.body().string();
                HttpResponse httpResponse;
                try {
                    JSONObject json = new JSONObject(content);
                    int state = json.optInt("state");
                    String msg = json.optString("msg");
                    JSONObject data = json.optJSONObject("data");
                    httpResponse = new HttpResponse(state, msg, data, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpResponse = new HttpResponse(e.toString());
                }
                final HttpResponse finalHttpResponse = httpResponse;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.onResponse(finalHttpResponse);
                    }
                });
            }
        });
    }

    /**
     * 将表单转为请求
     *
     * @param bodyParams 请求参数
     * @return 请求体
     */
    private RequestBody paramsToBody(Map<String, String> bodyParams) {
        FormBody.Builder formBody = new FormBody.Builder();
        if (bodyParams != null) {
            for (String key : bodyParams.keySet()) {
                // Concatenating with an empty string turns a null value into the text null.
                formBody.add(key, "" + bodyParams.get(key));
            }
        }
        return formBody.build();
    }

    private void appendParams(HashMap<String, String> params) {
        Context context= MGGameSDK.getInstance().getApplication();
        // These fixed fields overwrite any caller-supplied entries with the same keys.
        params.put("device_type", "2");//type 为 2
        params.put("device_id", ParamsUtil.getIMEI(context));// 设备号
        params.put("device_name", ParamsUtil.getModel());// 设备型号
        params.put("device_version", ParamsUtil.getSysVersion());// 系统版本
        params.put("uuid", ParamsUtil.getUUID(context));//设备 uuid
        params.put("channel_id", ParamsUtil.getChannelId(context));//渠道 id
        params.put("package_name", ParamsUtil.getChannelName(context));//包标识
        params.put("package_version", String.valueOf(ParamsUtil.getPackageVersion(context)));// 包版本
        params.put("sdk_version", ParamsUtil.getSdkVersion(context));//sdk 的版本
        params.put("game_id", ParamsUtil.getGameId(context));//游戏id
        // Milliseconds divided by 1000 with truncation, e.g. 12345678 becomes 12345.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));//10 位时间戳

        params.put("wifi_name", NetworkUtil.getWifiName(context));
        params.put("inner_ip", NetworkUtil.getIpAddressByWifi(context));
        //透传字段
        params.put("extra",ParamsUtil.getExtraData(context));

        params.put("oaid", ParamsUtil.getOaid());

        params.put("device_brand", Build.MANUFACTURER);

        // 重发同一组参数时（如支付状态重试）去掉上次的签名，签名不包含sign自身
        params.remove("sign");
        // The signing input is the game key followed by the sorted pairs; for a key K and a map
        // holding only b=2 and a=1 it is Ka=1&b=2. Its MD5 is stored in upper case.
        String data = ParamsUtil.getGameKey(context) + paramsSort(params);
        params.put("sign", EncryptUtil.md5(data).toUpperCase());
    }

    //顺序排序字符串并使用&符号连接
    public String paramsSort(Map<String, String> map) {
        // Keys use String's natural order, so the output does not depend on HashMap iteration
        // order, and upper-case keys sort before lower-case ones.
        List<String> list = new ArrayList<String>(map.keySet());
        Collections.sort(list);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i));
            stringBuilder.append("=");
            // A null value is appended as the text null.
            stringBuilder.append(map.get(list.get(i)));
            if (i < list.size() - 1) {
                stringBuilder.append("&");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 格式化请求参数操作
     *
     * @param paramsMap 参数
     * @return 字符串
     */
    private String urlParamsFormat(Map<String, String> paramsMap) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        // Pairs follow the map's iteration order without sorting, and each pair, including the
        // last, is followed by '&'.
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (String key : paramsMap.keySet()) {
                String encodedName = URLEncoder.encode(key, "UTF-8");
                String encodeValue = URLEncoder.encode(paramsMap.get(key), "UTF-8");
                stringBuilder.append(encodedName);
                stringBuilder.append("=");
                stringBuilder.append(encodeValue);
                stringBuilder.append("&");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 返回回调类，当请求结束之后执行回调
     */
    public interface HttpCallback {
        /**
         * Called on the main thread when the call fails without a response, e.g. on a timeout or
         * an unreachable host.
         */
        void onFailure(IOException e);

        /**
         * Called on the main thread for every response received, including error statuses and
         * unparsable bodies.
         */
        void onResponse(HttpResponse response);
    }

    /**
     * Receives the byte length on the main thread: -1 when the server gives none, 0 when the
     * lookup threw.
     */
    public interface onGetFileSizeListener {
        void onGetFileSize(int fileSize);
    }

    public void getFileSize(final String url, final onGetFileSizeListener listener) {
        // Uses a plain thread and HttpURLConnection rather than OkHttp, so the MG_SERVER
        // interceptor and the client timeouts do not apply here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL u = new URL(url);
                    HttpURLConnection urlcon = (HttpURLConnection) u.openConnection();
                    // getContentLength connects implicitly and returns -1 when no length is known.
                    int contentLength = urlcon.getContentLength();
                    urlcon.disconnect();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetFileSize(contentLength);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetFileSize(0);
                        }
                    });
                }
            }
        }).start();
    }

    public void downApk(Context context, String url, final OnDownloadListener listener) {
        // Named by the current millisecond under the app's private files directory, so successive
        // calls normally get distinct names.
        final File file = new File(context.getFilesDir(), System.currentTimeMillis() + ".apk");
        downloadFile(file, url, listener);
    }

    public void downloadFile(final File file, String url, final OnDownloadListener listener) {
        // Any existing file is removed before the request; the boolean result is ignored.
        file.delete();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // 下载失败
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    // 错误状态的响应体不是安装包，按下载失败处理
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody responseBody = response.body();
                    is = responseBody.byteStream();
                    fos = new FileOutputStream(file);
                    // contentLength is -1 when unknown, which the formula below turns into a
                    // steady 0.
                    long total = response.body().contentLength();
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: total 10000 and sum 2048 give 20 after truncation. A post is
                        // queued for every chunk read, up to 2048 bytes each, so listeners can see
                        // the same percentage many times.
                        final int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // 下载中
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(progress);
                            }
                        });
                    }
                    // Flushed before success is posted; the streams themselves are closed in
                    // finally.
                    fos.flush();
                    // 下载完成
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    // 下载失败
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed(e);
                        }
                    });
                } finally {
                    // Each stream is closed in its own try, so a failure closing one does not skip
                    // the other.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Every method runs on the main thread; onDownloading gets 0 to 100 when the length is known.
     */
    public interface OnDownloadListener {
        void onDownloading(int progress);

        void onDownloadSuccess(File file);

        void onDownloadFailed(Exception e);
    }

    private void logRequest(String url, Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        content.append("url=");
        content.append(url);
        content.append("   ");
        content.append("params=");
        // Pairs are written back to back with no separator, e.g. a=1b=2; the string is only
        // logged.
        for (String key : params.keySet()) {
            String value = params.get(key);
            content.append(key);
            content.append("=");
            content.append(value);
        }
        LogUtil.logD(content.toString());
    }

    private void logRequest(String url, String params) {
        LogUtil.logD("url=" + url + "   params=" + params);
    }

}
