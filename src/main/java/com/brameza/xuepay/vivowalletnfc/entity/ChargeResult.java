package com.brameza.xuepay.vivowalletnfc.entity;

/**
 * 补助充值 (/vnfc/v/subsidy) 的应答; 目前没有调用方读取它的内容
 */
public class ChargeResult {
}
