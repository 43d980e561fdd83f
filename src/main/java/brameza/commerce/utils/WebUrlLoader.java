/*
 * Sends POST bodies and GET URLs to three kinds of web view. Every method except the plain Android
 * WebView POST adds whatever UrlParams.appendVersionParams returns to the body or query string.
 */
package brameza.commerce.utils;

import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;

import brameza.commerce.login.UrlParams;

public class WebUrlLoader {
    /**
     * Posts params unchanged, as bytes in the platform default charset; null params gives a null
     * body.
     */
    public static void postUrl(WebView webView,String url,String params){
        byte[] postData = null;
        if (params != null) {
            postData = params.getBytes();
        }

        LogUtils2.log("::::::postUrlBase1::::::url= "+url+"    params= "+params);
        webView.postUrl(url, postData);

    }

    public static void postUrl(com.tencent.smtt.sdk.WebView webView,String url,String params){
        // The body becomes params, then '&', then the version parameters computed from params.
        String requestParams=params+"&"+UrlParams.appendVersionParams(params);
        byte[] postData = requestParams.getBytes();
        LogUtils2.log("::::::postUrlBase2::::::url= "+url+"params= "+requestParams);
        webView.postUrl(url, postData);
    }

    public static void postUrl(SystemWebView systemWebView,String url,String params){
        // Same body building for the Cordova system web view.
        String requestParams=params+"&"+UrlParams.appendVersionParams(params);
        byte[] postData = requestParams.getBytes();
        LogUtils2.log("::::::postUrlBase3::::::url= "+url+"params= "+requestParams);
        systemWebView.postUrl(url, postData);

    }

    public static void loadUrl(com.tencent.smtt.sdk.WebView webView,String url){
        // The separator depends on the existing query: page becomes page? followed by the
        // parameters, while page?a=1 becomes page?a=1& followed by them.
        String requestParams = url+(url.contains("?") ? "&" : "?")+UrlParams.appendVersionParams(url);
        LogUtils2.log("::::::postUrlBase4::::::url= "+requestParams);
        webView.loadUrl(requestParams);
    }
    public static void loadUrl(WebView webView,String url){
        String requestParams = url+(url.contains("?") ? "&" : "?")+UrlParams.appendVersionParams(url);
        LogUtils2.log("::::::postUrlBase5::::::url= "+requestParams);
        webView.loadUrl(requestParams);
    }
    /**
     * Same URL building for a Cordova web view.
     */
    public static void loadUrl(CordovaWebView cordovaWebView,String url){
        String requestParams = url+(url.contains("?") ? "&" : "?")+UrlParams.appendVersionParams(url);
        LogUtils2.log("::::::postUrlBase6::::::url= "+requestParams);
        cordovaWebView.loadUrl(requestParams);
    }
}
