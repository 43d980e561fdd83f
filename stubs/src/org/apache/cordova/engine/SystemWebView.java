// Stand-in for Apache Cordova's engine.SystemWebView (org.apache.cordova framework, not served):
// a real android.webkit.WebView that knows the CordovaWebView driving it.
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;

public class SystemWebView extends WebView {
    SystemWebViewEngine parentEngine;

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CordovaWebView getCordovaWebView() {
        return parentEngine != null ? parentEngine.getCordovaWebView() : null;
    }
}
