/*
 * apiService is a public field that subclasses use to send requests; it stays null until something
 * assigns it.
 */
package app.sdk.core.net.api;

import app.base.BaseModel;
import app.base.BasePresenter;
import app.net.base.ApiView;

/**
 * 请求型控制器的基类：一个 BasePresenter，视图是 ApiView，另持有发请求用的 apiService。
 */
public class BaseRequest extends BasePresenter<ApiView, BaseModel> {

    public ApiService apiService;
}
