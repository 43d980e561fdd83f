// Stand-in for Apache Cordova's CordovaWebViewEngine (org.apache.cordova framework, not served):
// the WebView that a CordovaWebView drives.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {
    void init(CordovaWebView parentWebView);

    CordovaWebView getCordovaWebView();

    View getView();

    void loadUrl(String url);

    boolean canGoBack();

    boolean goBack();

    void destroy();
}
