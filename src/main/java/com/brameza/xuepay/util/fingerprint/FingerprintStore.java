/*
 * Each method takes the school id and account pair that names one switch.
 */
package com.brameza.xuepay.util.fingerprint;

/**
 * 指纹解锁开关存储：id 学校编号，account 用户账号
 */
public interface FingerprintStore {
    boolean isEnabled(String id, String account);

    void enable(String id, String account);

    void disable(String id, String account);
}
