// Stand-in for Apache Cordova's CordovaActivity (org.apache.cordova framework, not served;
// cordova-android 4-9 API, an android.app.Activity). init() builds the web view through the
// overridable makeWebView()/createViews() and wires it up; back goes through the page history.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaActivity extends Activity {
    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected String launchUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preferences start empty and only string intent extras fill them. Cordova's activity
        // also loads config.xml here, so its preferences from that file have no effect in this
        // stub.
        preferences = new CordovaPreferences();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Cordova lets intent extras override config.xml preferences.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if (value instanceof String) {
                    preferences.set(key, (String) value);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    protected void init() {
        appView = makeWebView();
        createViews();
        // No plugins or Cordova interface are set up, so pages get no JavaScript bridge to native
        // code.
        if (appView instanceof CordovaWebViewImpl) {
            ((CordovaWebViewImpl) appView).init(preferences);
        } else {
            appView.getEngine().init(appView);
        }
    }

    /** Builds the web view; the default one fills the activity. */
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(new SystemWebViewEngine(new SystemWebView(this), preferences));
    }

    protected void createViews() {
        if (appView.getView().getParent() == null) {
            appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(appView.getView());
        }
        // Unlike Cordova's createViews, this sets no view id and does not apply the
        // BackgroundColor preference.
        appView.getView().requestFocusFromTouch();
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        launchUrl = url;
        appView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
            appView.backHistory();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }
}
