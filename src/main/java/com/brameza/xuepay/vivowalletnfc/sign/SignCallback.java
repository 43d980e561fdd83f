package com.brameza.xuepay.vivowalletnfc.sign;

public interface SignCallback {
    /**
     * 签名结果回调接口
     *
     * @param code   0成功，1失败
     * @param result 签名的结果数据
     */
    void onResult(int code, String result);
}
