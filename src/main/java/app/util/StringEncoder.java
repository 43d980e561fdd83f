/*
 * Uses form-style encoding, so a space becomes "+"; an unknown charset name throws
 * UnsupportedEncodingException.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数编码（URL 编码）；空值编码为空串。
 */
public class StringEncoder {

    public static String encode(String s, String charset) throws UnsupportedEncodingException {
        return s == null ? "" : URLEncoder.encode(s, charset);
    }
}
