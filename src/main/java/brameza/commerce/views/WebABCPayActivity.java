/*
 * Shows the ABC bank web payment page from the "url" extra in a WebView, with the "title" extra as
 * the heading. Plain web links stay in the page, and any other link is handed to the system to
 * open the bank app. If nothing can open the link, the "downloadUrl" page is opened instead, or a
 * toast is shown. Both the title bar back button and the device back button step back through page
 * history before closing.
 */
package brameza.commerce.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import brameza.commerce.R;
import brameza.commerce.component.TitleBar;

/**
 * 农行网页支付（本机没有农行掌银时）：extras url（支付页）、title（标题）、downloadUrl（掌银下载页）。
 * 页面要唤起掌银（非 http 网址）而手机上没有时，打开下载页。
 */
public class WebABCPayActivity extends AppCompatActivity {

    TitleBar titleBar;
    WebView webView;

    private Unbinder unbinder;
    private String downloadUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_abc_pay);
        // The binding is built directly instead of through ButterKnife.bind, and it fills titleBar
        // and webView, so it must run before they are used below.
        unbinder = new WebABCPayActivityBinding(this, Finder.ACTIVITY, this);

        downloadUrl = getIntent().getStringExtra("downloadUrl");
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.showBackButton();
        titleBar.setButtonClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix check lets both http and https load in the WebView; any other scheme,
                // such as an app link, goes to openOutside.
                if (url.startsWith("http")) {
                    return false;
                }
                openOutside(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * The fallback goes in order: open the link, else open the download page, else show the toast.
     * The toast is reached when no download URL is set or it cannot be opened either.
     */
    private void openOutside(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (!TextUtils.isEmpty(downloadUrl)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    return;
                } catch (ActivityNotFoundException ignored) {
                }
            }
            Toast.makeText(this, R.string.abc_app_missing, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed while the field is still set, because unbind nulls it.
        webView.destroy();
        unbinder.unbind();
        super.onDestroy();
    }
}
