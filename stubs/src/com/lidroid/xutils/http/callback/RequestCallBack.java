/*
 * Small replacement for xUtils 2 (com.lidroid.xutils, not served): the request callback that
 * NetworkRequestController hands on to RequestDispatcher. The answer comes back on the main thread.
 */
package com.lidroid.xutils.http.callback;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception error, String msg);
}
