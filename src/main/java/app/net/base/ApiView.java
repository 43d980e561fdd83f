/*
 * A request presenter drives these callbacks; onResponse gets the instruction name first and the
 * JSON text second.
 */
package app.net.base;

import app.base.BaseView;

/**
 * 接口请求（ApiRequest）的视图：请求开始、收到应答（指令名 + JSON）、结束、出错。
 */
public interface ApiView extends BaseView {

    void onRequestStart();

    void onResponse(String Act, String data);

    void onCompleted();

    void onError(String e);
}
