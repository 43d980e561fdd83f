/*
 * One method serves every endpoint: the instruction picks the path, and the map carries the
 * parameters.
 */
package app.sdk.core.net.api;

import java.util.Map;

import rx.Observable;

/**
 * 设备服务器接口：以指令名（接口路径）和参数发出请求，应答为 JSON 文本。
 */
public interface ApiService {

    Observable<String> request(String instruction, Map<String, String> map);
}
