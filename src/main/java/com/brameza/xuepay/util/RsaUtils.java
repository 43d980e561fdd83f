package com.brameza.xuepay.util;

/**
 * 加解密工具（依赖注入提供的类型，由 RsaUtilsImpl 实现）
 */
public interface RsaUtils {
}
