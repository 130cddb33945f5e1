/*
 * A plugin activity that loads one address into a WebView with JavaScript on. The static starters
 * put the address into a plugin intent under a single extra key and hand it to the plugin manager,
 * and onCreate reads the same key back. The starter without an address builds the agreement
 * address by appending the game id to a base URL.
 */
package com.mg.sdkplugin.ui.webview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldalor.sdk.dynamic.internal.DLIntent;
import com.seldalor.sdk.dynamic.internal.DLPluginManager;
import com.mg.sdkplugin.R;
import com.mg.sdkplugin.base.BasePluginActivity;
import com.mg.sdkplugin.constants.UrlConstants;
import com.mg.sdkplugin.utils.ParamsUtil;

/**
 * Shows a web page: the user agreement for this game, or a given address.
 */
public class WebViewActivity extends BasePluginActivity {
    private final static String URL_KEY = "url";

    public static void actionStart(Context context) {
        // The id is appended directly, with no separator: a game id of 12 gives the base agreement
        // address followed by 12.
        actionStart(context, UrlConstants.AGREEMENT_URL + ParamsUtil.getGameId(context));
    }

    public static void actionStart(Context context, String url) {
        DLIntent dlIntent = new DLIntent(WebViewActivity.class);
        dlIntent.putExtra(URL_KEY, url);
        DLPluginManager.getInstance().startPluginActivity(context, dlIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mg_plugin_activity_webview);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL_KEY));
        // The back arrow closes the activity instead of stepping back through the page history.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
