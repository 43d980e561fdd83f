/*
 * Shows one school page in a WebView inside a pull-to-refresh layout. Every refresh, including the
 * automatic one at start, posts the base parameters to a school API URL, and the page's finish or
 * error ends the refresh. Views are bound by ButterKnife in onCreate and released in onDestroy.
 */
package brameza.commerce.views.auth_code;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.UrlParams;
import brameza.commerce.utils.WebUrlLoader;
import brameza.commerce.views.BaseActivity;

/**
 * 老刷卡（付款码）页：在 WebView 中显示学校的刷卡验证信息页 page/GetBelieveInfo（接口 93，
 * POST 基本参数 sourcetype/IMEI/language/comeapp）；下拉或点“刷新”重新加载，点“返回”关闭。
 */
public class AuthCodeActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; nothing may use them before that call.
     */
    View appbar;
    SmartRefreshLayout refreshView;
    WebView webView;
    TextView title;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code_web);
        // Must follow setContentView, since binding looks the views up in that layout.
        unbinder = ButterKnife.bind(this);

        title.setText(R.string.title_authCode_Old);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // JavaScript and DOM storage are on, file access and password saving off; removing the
        // three named interfaces keeps page script from reaching them.
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // true marks the refresh as succeeded and stops the header.
                refreshView.finishRefresh(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Ends the refresh as failed so the header does not keep spinning.
                refreshView.finishRefresh(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // Only pull-down refresh is used; load-more is off.
        refreshView.setEnableLoadMore(false);
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadAuthCode();
            }
        });
        // Starts the first load through the refresh listener, so the header animates and
        // loadAuthCode runs from onRefresh.
        refreshView.autoRefresh();
    }

    private void loadAuthCode() {
        WebUrlLoader.postUrl(webView, ApiConfig.getSchoolApiUrl(93), UrlParams.buildBaseParams());
    }

    void back() {
        finish();
    }

    void refresh() {
        // Goes through autoRefresh rather than calling loadAuthCode so the header shows the
        // reload.
        refreshView.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        // Swaps in a plain client before unbinding, since the old client calls refreshView and
        // unbind clears the bound fields.
        webView.setWebViewClient(new WebViewClient());
        unbinder.unbind();
        super.onDestroy();
    }
}
