// Stand-in for Apache Cordova's engine.SystemWebViewEngine (org.apache.cordova framework, not
// served): drives a SystemWebView (JavaScript and DOM storage on, Cordova's default clients).
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

public class SystemWebViewEngine implements CordovaWebViewEngine {
    protected final SystemWebView webView;
    protected final CordovaPreferences preferences;
    protected CordovaWebView parentWebView;

    public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
        webView.parentEngine = this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init(CordovaWebView parentWebView) {
        this.parentWebView = parentWebView;
        // Only JavaScript and DOM storage are switched on. Cordova's engine also adds its
        // JavaScript bridge and applies preferences such as the user agent; this stub does not
        // read the stored preferences.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new SystemWebViewClient(this));
        webView.setWebChromeClient(new SystemWebChromeClient(this));
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        webView.destroy();
    }
}
