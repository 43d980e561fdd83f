// Stand-in for Umeng share's hash helper (com.umeng.socialize.utils, not served): MD5 as hex.
package com.umeng.socialize.utils;

import java.security.MessageDigest;

public class HashUtil {
    public static String hash(String msg) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(msg.getBytes("UTF-8")))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return msg;
        }
    }
}
