// Stand-in for Apache Cordova's engine.SystemWebChromeClient (org.apache.cordova framework, not
// served): the WebChromeClient Cordova installs.
package org.apache.cordova.engine;

import android.webkit.WebChromeClient;

public class SystemWebChromeClient extends WebChromeClient {
    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
