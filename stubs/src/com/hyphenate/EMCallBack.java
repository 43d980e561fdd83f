// Stand-in for the Hyphenate (Easemob) IM SDK (com.hyphenate, not served): the result callback.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
