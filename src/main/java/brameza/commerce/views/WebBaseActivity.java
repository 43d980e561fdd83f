/*
 * Shows an optional title bar and loads one URL into the inherited web view, chosen by intent
 * extras; without a url extra the screen closes before loading anything. In POST mode the URL is
 * split at the first '?'. The part before it is the target, and the query string becomes the form
 * body, with the source and IMEI parameters added unless an extra_param extra is present. Back,
 * from the title bar or the system key, steps through web history before leaving.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import brameza.commerce.component.TitleBar;
import brameza.commerce.login.UrlParams;
import brameza.commerce.utils.WebUrlLoader;

import brameza.commerce.R;

/**
 * 网页打开的二级网页（JS 桥 openPage / openTitlePage）：在 {@link BaseWebActivity} 的网页和网址路由之上，
 * 按 extras 显示标题栏并以 GET 或 POST 打开网址。
 * extras：url，isPost（POST 时网址的查询串作表单，未给 extra_param 时附上 sourcetype/IMEI），
 * title（有则显示标题栏），titletext（标题文字），titlecolor（标题栏颜色），extra_param。
 */
public class WebBaseActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because webView and the titleBar layout are used below.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only the presence of title matters here; the shown text comes from titletext, which may
        // be null.
        if (intent.hasExtra("title")) {
            TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
            titleBar.setTitle(intent.getStringExtra("titletext"));
            if (!TextUtils.isEmpty(intent.getStringExtra("titlecolor"))) {
                // parseColor takes forms such as #RRGGBB and throws on a string it cannot parse.
                titleBar.setBackgroundColor(Color.parseColor(intent.getStringExtra("titlecolor")));
            }
            titleBar.showBackButton();
            // Same order as onBackPressed: web history first, then close the screen.
            titleBar.setButtonClickListener(v -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            });
            titleBar.setVisibility(View.VISIBLE);
        }

        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // Returns right after finish so nothing is loaded into a closing screen.
            finish();
            return;
        }
        if (intent.getBooleanExtra("isPost", false)) {
            int query = url.indexOf('?');
            String path = query >= 0 ? url.substring(0, query) : url;
            String params = query >= 0 ? url.substring(query + 1) : "";
            // Only the presence of extra_param is checked; its value is not read here.
            if (!intent.hasExtra("extra_param")) {
                if (params.length() > 0) {
                    params += "&";
                }
                params += UrlParams.getSourceAndImeiParams();
            }
            WebUrlLoader.postUrl(webView, path, params);
        } else {
            WebUrlLoader.loadUrl(webView, url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
