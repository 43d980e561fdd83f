package com.brameza.xuepay.vivowalletnfc.entity;

/**
 * 查卡 (/vnfc/v/queryCardTest) 的应答; 目前没有调用方读取它的内容
 */
public class CardInfo {
}
