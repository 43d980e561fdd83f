// Stand-in for Apache Cordova's CordovaWebViewImpl (org.apache.cordova framework, not served).
// It wraps one engine (a real android.webkit.WebView) and hands the calls to it; no plugin bridge.
package org.apache.cordova;

import android.view.View;

public class CordovaWebViewImpl implements CordovaWebView {
    private final CordovaWebViewEngine engine;
    private CordovaPreferences preferences;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    /** Called by CordovaActivity.init() once the view exists. */
    public void init(CordovaPreferences preferences) {
        this.preferences = preferences;
        engine.init(this);
    }

    @Override
    public CordovaPreferences getPreferences() {
        return preferences;
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public void loadUrl(String url) {
        engine.loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    @Override
    public boolean backHistory() {
        return engine.goBack();
    }

    @Override
    public void handleDestroy() {
        engine.destroy();
    }
}
