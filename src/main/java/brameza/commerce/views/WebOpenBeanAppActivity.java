/*
 * Builds the target from baseurl plus param1 and opens it in the inherited web view, by POST when
 * a param extra exists and by GET otherwise; a missing baseurl closes the screen. The title bar
 * appears only when a title extra exists, and its text comes from title, titletext or, outside
 * Chinese, etitle. Back steps through web history before leaving.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;
import brameza.commerce.login.UrlParams;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.WebUrlLoader;

/**
 * 首页应用和新闻打开的网页（在 {@link BaseWebActivity} 的网页和网址路由之上）：
 * 把 param 加上基本参数，以 POST 打开 baseurl + param1。
 * extras：baseurl，param1（页面路径，外链时为空），param（表单参数），
 * title（有则显示标题栏；"0" 时标题为 titletext），titletext，etitle（英文标题）。
 */
public class WebOpenBeanAppActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            // Example: title "0" with titletext "Card" shows "Card"; any other title value is
            // shown as it is. In a non-Chinese language a non-empty etitle replaces either.
            String title = "0".equals(intent.getStringExtra("title"))
                    ? intent.getStringExtra("titletext") : intent.getStringExtra("title");
            if (!LanguageManager.getInstance().isChinese() && !TextUtils.isEmpty(intent.getStringExtra("etitle"))) {
                title = intent.getStringExtra("etitle");
            }
            TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
            titleBar.setTitle(title);
            titleBar.showBackButton();
            titleBar.setButtonClickListener(v -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            });
            titleBar.setVisibility(View.VISIBLE);
        }

        String baseUrl = intent.getStringExtra("baseurl");
        // param1 may be absent; null is treated as an empty path below.
        String page = intent.getStringExtra("param1");
        if (TextUtils.isEmpty(baseUrl)) {
            finish();
            return;
        }
        String params = intent.getStringExtra("param");
        // Only null selects GET; any other value, even empty, is posted with '&' and the base
        // parameters after it, so a=1 becomes a=1&<base params>.
        if (params != null) {
            WebUrlLoader.postUrl(webView, baseUrl + (page == null ? "" : page),
                    params + "&" + UrlParams.buildBaseParams());
        } else {
            WebUrlLoader.loadUrl(webView, baseUrl + (page == null ? "" : page));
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
