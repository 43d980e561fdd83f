// Stand-in for Apache Cordova's CordovaWebView (org.apache.cordova framework, not served):
// the part of the interface this app calls.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebView {
    CordovaPreferences getPreferences();

    View getView();

    CordovaWebViewEngine getEngine();

    void loadUrl(String url);

    boolean canGoBack();

    boolean backHistory();

    void handleDestroy();
}
