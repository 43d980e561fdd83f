package com.brameza.xuepay.puhsc.icbcPay;

/**
 * 工行支付结果事件
 */
public class PayResultHandler {

    /**
     * 支付成功事件
     */
    public static class PaySuccessEvent {
    }

    /**
     * 支付结果页确认支付成功（9000）后发出，通知支付结果页更新支付结果；
     * 它是一次支付成功，订阅 PaySuccessEvent 的页面同样收到
     */
    public static class PayResultEvent extends PaySuccessEvent {
    }
}
