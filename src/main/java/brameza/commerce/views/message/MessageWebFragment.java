/*
 * Shows one school web page inside a pull-to-refresh layout. onCreate builds the absolute address,
 * and every load appends a language parameter to it, including the first load started by
 * autoRefresh. A link whose address differs from that stored address opens in WebMessageActivity
 * instead of loading in place. The spinner stops when a page finishes, when progress reaches 70
 * percent, or on an error. onDestroyView destroys the WebView before unbinding.
 */
package brameza.commerce.views.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.UrlParams;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.WebUrlLoader;
import brameza.commerce.views.WebMessageActivity;

public final class MessageWebFragment extends Fragment {

    @BindView(R.id.refresh_view)
    SmartRefreshLayout refreshView;
    @BindView(R.id.web_view)
    WebView webView;

    private String url;
    private Unbinder unbinder;

    public static MessageWebFragment newInstance(String url) {
        Bundle args = new Bundle();
        // onCreate reads this same key back; the arguments Bundle survives fragment recreation,
        // unlike a field.
        args.putString("TAG_URL", url);
        MessageWebFragment fragment = new MessageWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getArguments().getString("TAG_URL");
        // Strips one leading slash before the value is appended to ApiConfig.getSchoolUrl(); for
        // example "/notice?id=3" becomes "notice?id=3".
        if (url != null && url.startsWith("/")) {
            url = url.substring(1);
        }
        this.url = ApiConfig.getSchoolUrl() + url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_web_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        initWebView();

        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The join uses "&", so the stored url is expected to carry a query already;
                // "notice?id=3" loads as the base, then "notice?id=3&", then the language
                // parameter.
                WebUrlLoader.loadUrl(webView, url + "&" + UrlParams.getLanguageParam());
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no network, shows a toast, steps back if there is history, and does not
                // follow the link.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), R.string.err_network_unaviliable);
                    if (view.canGoBack()) {
                        view.goBack();
                    }
                } else {
                    // The comparison is against the stored url without the language parameter, so
                    // only a link exactly equal to it reloads in place. Anything else, including
                    // the same page with other parameters, opens WebMessageActivity.
                    if (!url.equals(MessageWebFragment.this.url)) {
                        Intent intent = new Intent(getActivity(), WebMessageActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        if (view.canGoBack()) {
                            view.goBack();
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }
                // Returning true tells the WebView the link was handled here, so it does not load
                // the link by itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the refresh as successful and ends the spinner; onProgressChanged may
                // already have ended it at 70 percent.
                refreshView.finishRefresh(true);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                refreshView.finishRefresh(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                refreshView.finishRefresh(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error, so such a page is not shown.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 70) {
                    refreshView.finishRefresh(true);
                }
            }
        });

        // Starts the refresh animation, which calls the listener set above and so performs the
        // first load; the listener must be set before this call.
        refreshView.autoRefresh();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Blank clients drop the callbacks above, which use refreshView and would otherwise run
        // after unbind nulls it.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.removeAllViews();
        webView.destroy();

        // Unbinds last, because it sets webView to null and the steps above still need it.
        this.unbinder.unbind();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Consumes long presses so the WebView shows no text-selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);//支持javaScript
        wSet.setDomStorageEnabled(true);//开启DOM
        //设置字体大小
        int fontSize = 100;
        wSet.setTextZoom(fontSize);
        // Together these honour the page's viewport tag and start zoomed out to fit the screen
        // width.
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);

        wSet.setBuiltInZoomControls(true);
        wSet.setAllowFileAccess(false);
        wSet.setSavePassword(false);

        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        /*移除系统默认注入的 JavaScript 接口*/
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

    }

}
