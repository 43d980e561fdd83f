/*
 * Passes each call straight to the shared client's post and applies the project's scheduler
 * transformer, so subscribers get the reply on the main thread with no threading of their own.
 */
package app.sdk.core.net.impl;

import java.util.Map;

import app.net.ApiClient;
import app.net.converter.RxSchedulers;
import app.sdk.core.net.api.ApiService;
import rx.Observable;

/**
 * 经 ApiClient 的 Retrofit 接口发 POST，在 io 线程请求、主线程回调。
 */
public class ApiServiceImpl implements ApiService {

    @Override
    public Observable<String> request(String instruction, Map<String, String> map) {
        return ApiClient.getInstance().getApiService().post(instruction, map)
                .compose(RxSchedulers.<String>applySchedulers());
    }
}
