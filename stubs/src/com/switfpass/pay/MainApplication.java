// Stand-in for the SwiftPass (威富通) pay SDK constants (com.switfpass.pay, not served).
package com.switfpass.pay;

public class MainApplication {
    /** Trade type of a WeChat in-app payment. */
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
