package app.zenmetia;

/**
 * 外部签名回调: 对发卡、更新、删卡请求的待签名串签名, 返回签名结果 (空表示签名失败)
 */
public interface SignDataCallback {
    String getSignData(String signString);
}
