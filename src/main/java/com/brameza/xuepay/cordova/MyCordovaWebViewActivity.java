/*
 * Hosts a Cordova web view inside an Android activity, loads a start page chosen from the
 * launching intent by GET or POST, and intercepts navigation so that marker URLs become native
 * actions such as closing, logging in or out, or opening other apps. onCreate must call
 * super.init() after setContentView, because makeWebView looks up the web view in the inflated
 * layout and stores it in the webView field that initWebView, bindViews and loadIntentUrl all use.
 * A custom web view client sends each navigation through one ordered chain of URL checks and loads
 * ordinary pages itself. Page scripts steer the toolbar through JsonEvent messages that EventBus
 * delivers on the main thread, with registration in onCreate and removal in onDestroy.
 */
package com.brameza.xuepay.cordova;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameza.xuepay.event.LogoutEvent;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;

import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.HttpUrl;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.AppLifecycleTracker;
import brameza.commerce.component.TitleBar;
import brameza.commerce.login.LoginController;
import brameza.commerce.login.UrlParams;
import brameza.commerce.utils.NetworkUtils;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.utils.WebUrlLoader;
import brameza.commerce.views.GestureLoginActivity;
import brameza.commerce.views.JSOpenPageInterface;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.WebLoginActivity;

/**
 * Activity whose web view engine is bound to a SystemWebView from its own XML layout rather than
 * one created by Cordova.
 */
public class MyCordovaWebViewActivity extends CordovaActivity {

    private TitleBar titleBar;
    private RelativeLayout toolbar;
    private TextView backButton;
    private TextView titleView;
    private Button rightButton;
    /**
     * Assigned in makeWebView during super.init(), so it is null until that call returns.
     */
    private SystemWebView webView;
    private JSOpenPageInterface jsInterface;
    private Context context;
    private String defaultUrl = "file:///android_asset/www/index_multiple.html";
    private String postUrl = "";
    private String postData = "";

    /**
     * Toggle for onPageStarted: true means the next start of postUrl is let through and flips it
     * to false, false means that start triggers a re-post and flips it back.
     */
    private boolean postPending = true;
    /**
     * Holds the most recent navigation that matched redirectUrl.
     */
    public String lastUrl = "";
    /**
     * Filled from the redirect_url query of a payment page URL; later navigations that start with
     * it are left to the web view.
     */
    protected String redirectUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before super.init(), since makeWebView finds the web view by id in this
        // layout.
        setContentView(R.layout.activity_my_cordova_webview);
        context = this;
        super.init();
        this.appView.getPreferences().set("applicationId", "com.brameza.xuepay.sdny");
        initWebView();
        bindViews();
        EventBus.getDefault().register(this);

        // Runs last so the web view client and listeners are already installed before the first
        // page loads.
        loadIntentUrl();
    }

    /**
     * Picks the start page from the intent extras: with param, param1 and baseurl it POSTs to
     * baseurl + param1, otherwise with isPost and url it loads url by POST or GET; with neither
     * set of extras nothing is loaded.
     */
    private void loadIntentUrl() {
        Intent intent = getIntent();
        // A "title" extra only switches the title bar on; its text comes from the separate
        // "titletext" extra.
        if (intent.hasExtra("title")) {
            titleBar = (TitleBar) findViewById(R.id.titleBar_cordova);
            titleBar.setTitle(intent.getStringExtra("titletext"));
            if (intent.hasExtra("titlecolor")) {
                // titlecolor must be a string Color.parseColor accepts, such as #RRGGBB.
                titleBar.setBackgroundColor(Color.parseColor(intent.getStringExtra("titlecolor")));
            }
            titleBar.showLeftButton();
            titleBar.setLeftBtnText("返回");
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The title bar tags each button view with its TitleBarButton, so the tag
                    // tells which button was pressed.
                    if ((TitleBar.TitleBarButton) view.getTag() == TitleBar.TitleBarButton.Left) {
                        MyCordovaWebViewActivity.this.finish();
                    }
                }
            });
        }
        if (intent != null) {
            if (intent.hasExtra("param")
                    && intent.hasExtra("param1")
                    && intent.hasExtra("baseurl")
                    ) {
                String params = intent.getStringExtra("param");
                if (params != null) {
                    WebUrlLoader.postUrl(webView,
                            intent.getStringExtra("baseurl")
                                    + intent.getStringExtra("param1"),
                            params + "&" + UrlParams.buildBaseParams());
                } else {
                    // With a null param the page is fetched by GET from param1 alone, without
                    // baseurl.
                    WebUrlLoader.loadUrl(webView, intent.getStringExtra("param1"));
                }
            } else if (intent.hasExtra("isPost") && intent.hasExtra("url")) {
                boolean isPost = intent.getBooleanExtra("isPost", false);
                String url = intent.getStringExtra("url");

                System.out.println(url);
                if (isPost) {
                    String params = url.contains("?") ? url.substring(url.indexOf("?") + 1) : "";
                    // An extra_param extra suppresses the source and IMEI parameters; without it
                    // they are appended, joined with "&" only when params is non-empty.
                    if (!intent.hasExtra("extra_param")) {
                        if (params.length() > 0)
                            params += "&";
                        params += UrlParams.getSourceAndImeiParams();
                    }
                    String path = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
                    WebUrlLoader.postUrl(webView, path, params);
                } else {
                    if (url.contains("?")) {
                        url += "&";
                    } else {
                        url += "?";
                    }
                    WebUrlLoader.loadUrl(webView, url);
                }
            }
        } else {
            ToastUtils.showText(this, "Wrong parameter");
            finish();
        }
    }


    private void bindViews() {
        toolbar = (RelativeLayout) findViewById(R.id.cordova_toolbar);
        backButton = (TextView) findViewById(R.id.cordova_back);
        titleView = (TextView) findViewById(R.id.cordova_title);
        rightButton = (Button) findViewById(R.id.cordova_right);
        // The right button, shown or hidden by script commands in onEvent, reloads the current
        // page.
        rightButton.setOnClickListener(view -> {
            webView.reload();
        });
        // The toolbar back button walks the web history first and closes the activity only when no
        // history is left.
        backButton.setOnClickListener(view -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
    }


    private void initWebView() {
        jsInterface = new JSOpenPageInterface(this, webView);
        // Page scripts reach the interface under the name AndroidFunc.
        webView.addJavascriptInterface(jsInterface, "AndroidFunc");
        if ("9910434".equals("9910070")) {
            initChromeClient();
        }
        webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) webView.getCordovaWebView().getEngine()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("brameza2m/pagefinish")) {
                    finish();
                    return true;
                } else if (url.contains("brameza2m/exitapp")) {
                    finish();
                    return true;
                } else if (url.contains("brameza2m/poptorootview")) {
                    finish();
                    return true;
                } else if (url.contains("brameza2m/login_cancled")) {
                    // Cancelling login logs out, restarts MainActivity as the only task and resets
                    // the gesture preferences before closing.
                    LoginController.getInstance().logout();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(intent);
                    MyCordovaWebViewActivity.this.setResult(RESULT_CANCELED);
                    PrefsUtils.putBoolean("gesture_status", false);
                    PrefsUtils.putBoolean("do_not_show", true);
                    finish();
                    return true;
                } else if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showTextRes(context, R.string.err_network_unaviliable);
                    view.goBack();
                    return true;
                } else if (!TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl)) {
                    lastUrl = url;
                    return false;
                } else if (url.contains("wx.tenpay.com")) {
                    // The payment URL is decoded so the redirect_url value can be cut out as plain
                    // text through to the end of the string.
                    url = URLDecoder.decode(url);
                    try {
                        redirectUrl = url.substring(url.indexOf("redirect_url=") + "redirect_url=".length(), url.length());
                    } catch (Throwable e) {

                    }
                    String referer = null;
                    if (!TextUtils.isEmpty(redirectUrl)) {

                        try {
                            HttpUrl redirect = HttpUrl.parse(redirectUrl);
                            referer = redirect.scheme() + "://" + redirect.host();
                        } catch (Throwable e) {

                        }
                    }
                    if (referer == null) {
                        // Without a usable redirect the school URL from ApiConfig serves as
                        // Referer.
                        referer = ApiConfig.getSchoolUrl();
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Referer", referer);
                    // The payment page is loaded with the extra Referer header instead of through
                    // the plain load in the final branch.
                    view.loadUrl(url, map);
                    return true;
                } else if (!url.contains("http")) {
                    try {
                        // Non-http schemes are handed over to other apps
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        // Clearing component and selector lets the system resolve the intent among
                        // BROWSABLE handlers instead of a target named in the URI.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.toLowerCase().contains("/Phone/Login".toLowerCase())) {
                    Intent intent = new Intent(context, WebLoginActivity.class);
                    // The Logout extra is added only when a subclass overrides isLogoutRequired to
                    // return true.
                    if (isLogoutRequired()) {
                        intent.putExtra("Logout", "Logout");
                    }
                    startActivity(intent);
                    MyCordovaWebViewActivity.this.finish();
                    return true;
                } else if (url.contains("brameza2m/loggedout") || url.contains("Login/LogOut")) {
                    LoginController.getInstance().logout();
                    Intent intent = new Intent(context, WebLoginActivity.class);
                    if (isLogoutRequired()) {
                        intent.putExtra("Logout", "Logout");
                    }
                    startActivity(intent);
                    // Logging out also wipes web cookies and broadcasts LogoutEvent to other
                    // subscribers before closing.
                    clearCookies();
                    EventBus.getDefault().post(new LogoutEvent());
                    MyCordovaWebViewActivity.this.finish();
                    return true;
                } else if (url.contains("brameza2m?json=")) {
                    // The login result is parsed from the URL; only status 0 records the event,
                    // resets the gesture lock and closes, while other statuses keep the activity
                    // open.
                    int status = LoginController.getInstance().handleLoginUri(url);
                    if (status == 0) {
                        AppLifecycleTracker.recordEvent(context, "Login");
                        EventBus.getDefault().post(new GestureLoginActivity.GestureResetEvent());
                        MyCordovaWebViewActivity.this.finish();
                    }
                    return true;
                } else if (url.contains("brameza.gesture.lock")) {
                    startActivity(new Intent(context, LockSettingsActivity.class));
                    return true;
                } else {
                    // Ordinary URLs are loaded by this view and reported as handled.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every second start of the post URL re-posts the stored data
                if (url.equals(postUrl)) {
                    if (!postPending) {
                        // The stored form data is sent again as the POST body.
                        view.postUrl(postUrl, postData.getBytes());
                        postPending = true;
                    } else {
                        postPending = false;
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Sets up a chrome client that copies each page title into the title bar and a left button
     * that steps back through history.
     */
    private void initChromeClient() {
        this.webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) webView.getCordovaWebView().getEngine()) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // titleBar is assigned below, after this client is installed, and is read only
                // when a title arrives.
                titleBar.setTitle(title);
            }
        });
        titleBar = (TitleBar) findViewById(R.id.titleBar_cordova);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftBtnText("返回");
        titleBar.showLeftButton();
        titleBar.setLeftBtnImg(R.drawable.svg_back);

        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((TitleBar.TitleBarButton) view.getTag() == TitleBar.TitleBarButton.Left) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // One extra step back is taken when the URL read right after the first
                        // goBack contains the host in this check.
                        if (webView.getUrl().contains("officeapps.live.com")) {
                            webView.goBack();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
    }


    @Override
    protected CordovaWebView makeWebView() {
        // Reuses the web view from the activity layout, so setContentView must precede
        // super.init().
        webView = (SystemWebView) findViewById(R.id.cordovaWebView);
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView, preferences));
    }

    @Override
    protected void createViews() {
        // Instead of placing the web view itself, this only styles the view already in the layout;
        // BackgroundColor falls back to black when present but unreadable.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }
        appView.getView().requestFocusFromTouch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("Range")
    public void onEvent(JsonEvent jsonEvent) {
        // Messages are JSON arrays whose first item is the command and optional second item the
        // value.
        JSONArray message = jsonEvent.getArray();
        String command = "";
        String value = "";
        try {
            command = message.getString(0);
            // The value is read only from arrays of exactly two items; otherwise it stays empty,
            // so "hide" with no value changes nothing.
            if (message.length() == 2) {
                value = message.getString(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Commands are matched by substring in this order, so a command containing "hide" is never
        // tried against later commands.
        if (command.contains("hide")) {
            if (value.equals("1")) {
                toolbar.setVisibility(View.GONE);
            } else if (value.equals("0")) {
                toolbar.setVisibility(View.VISIBLE);

            }
        } else if (command.contains("bg.color")) {
            // The value must be a color string Color.parseColor accepts, e.g. "#ff0000".
            toolbar.setBackgroundColor(Color.parseColor(value));
        } else if (command.contains("recolor")) {
            toolbar.setBackgroundColor(Color.parseColor("#0079fa"));
        } else if (command.contains("bar.title")) {
            titleView.setText(value);
        } else if (command.contains("bar.re.title")) {
            titleView.setText("学付宝");
        } else if (command.contains("right.button")) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(value);
        } else if (command.contains("right.remove")) {
            rightButton.setVisibility(View.GONE);
        } else if (command.contains("exit.app")) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and falls back to the default handling only when none
        // is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void clearCookies() {
        // Cookies are cleared only on Lollipop and later; the removal runs asynchronously and its
        // result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus so no further JsonEvent reaches this destroyed activity.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
        }
        jsInterface.clearAudio();
    }

    /**
     * Subclasses override this to have the login screen opened with a Logout extra.
     */
    protected boolean isLogoutRequired() {
        return false;
    }

    /**
     * Carries a JSON command array to onEvent through EventBus.
     */
    public static class JsonEvent {

        private JSONArray array;

        public JsonEvent(JSONArray array) {
            this.array = array;
        }

        JSONArray getArray() {
            return this.array;
        }

    }
}
