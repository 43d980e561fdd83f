/*
 * Builds query-string fragments that identify the current session and device for server requests:
 * the login token from UserController, the device IMEI from StringUtils and the language from
 * LanguageManager. Each method reads these values again on every call, so a token change shows up
 * in the next string built. No result starts with "?" or "&", and values are joined without URL
 * encoding, so callers attach the fragment to a URL themselves. The two signed builders also add a
 * timestamp and an MD5 signature computed over the other pairs.
 */
package brameza.commerce.login;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.SignUtils;
import brameza.commerce.utils.StringUtils;

/**
 * URL参数控制类
 */
public class UrlParams {
    // token参数
    private static String sourceTypeParam = "sourcetype=";
    // 语言参数
    private static String languageParam = "language=";
    // app标识参数
    private static String comeAppParam = "comeapp=1";
    // imei参数
    private static String imeiParam = "IMEI=";

    /**
     * 获取基本Url参数
     */
    public static String buildBaseParams() {
        // Yields "sourcetype=<token>&IMEI=<imei>&language=<lang>&comeapp=1" in this fixed order.
        // The IMEI key is upper case here, unlike the lower-case "imei" written by
        // appendVersionParams and the signed builders.
        return sourceTypeParam + UserController.getInstance().getToken2() + "&" +
                imeiParam + StringUtils.getImei() + "&" +
                languageParam + LanguageManager.getInstance().getLanguage() + "&" +
                comeAppParam;
    }

    /**
     * 拼接版本参数，url中已有的参数不再重复添加
     */
    public static String appendVersionParams(String url) {
        // A null or empty URL yields an empty fragment instead of version parameters.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only the new parameters are returned, not the URL with them attached. The version name
        // and code are fixed values in this line.
        String versionParams = String.format(Locale.US, "versionName=%s&versionCode=%d", "1.3.1", 10301);
        // Each check is a case-sensitive substring test on the whole URL, so a key found anywhere,
        // even inside another name or a value, suppresses that parameter. For a URL holding
        // "sourcetype=abc" the result is
        // "versionName=1.3.1&versionCode=10301&clientType=1&imei=<imei>".
        if (!url.contains("clientType")) {
            versionParams += "&clientType=1";
        }
        if (!url.contains("sourcetype")) {
            versionParams += "&sourcetype=" + UserController.getInstance().getToken2();
        }
        // Either spelling counts, which covers the upper-case key from buildBaseParams and the
        // lower-case one used elsewhere in this class.
        if (!url.contains("imei") && !url.contains("IMEI")) {
            versionParams += "&imei=" + StringUtils.getImei();
        }
        // The regex replaces everything after "sourcetype=" up to the next "&" with asterisks, so
        // the token itself is not written to the log.
        Log.e("UrlParamController", "新加版本参数：" + versionParams.replaceAll("sourcetype=[^&]*", "sourcetype=***"));
        return versionParams;
    }


    /**
     * 获取常用带签名的参数列表-根据传入的sourcetype
     */
    public static String buildSignedParams(String sourceType) {
        // The given sourceType is signed as passed in. If the map holds a null value, the join
        // loop below writes that key with an empty value.
        HashMap<String, String> params = new HashMap<>();
        params.put("sourcetype", sourceType);
        params.put("imei", StringUtils.getImei());
        params.put("lang", String.valueOf(LanguageManager.getInstance().getLanguage()));
        Date d = new Date();
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // produces a 14-digit stamp in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        params.put("time", df.format(d));
        // The signature is computed over the four pairs before md5string is added, so it never
        // covers its own value.
        String md5string = SignUtils.buildSignString(params);
        md5string = SignUtils.md5(md5string).toLowerCase();
        params.put("md5string", md5string);
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the pairs come out in no fixed order and only
        // the keys identify them. "&" is written only when another key follows, so there is no
        // trailing separator.
        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = params.get(key);
            sb.append(key);
            sb.append("=");
            if (value == null) {
                value = "";
            }
            sb.append(value);
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * 获取常用带签名的参数列表
     */
    public static String buildSignedDefaultParams() {
        HashMap<String, String> params = new HashMap<>();
        // Same as buildSignedParams, except that sourcetype is the current token from getToken2,
        // which is "0" when no user object exists.
        params.put("sourcetype", UserController.getInstance().getToken2());
        params.put("imei", StringUtils.getImei());
        params.put("lang", String.valueOf(LanguageManager.getInstance().getLanguage()));
        Date d = new Date();
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        params.put("time", df.format(d));
        String md5string = SignUtils.buildSignString(params);
        md5string = SignUtils.md5(md5string).toLowerCase();
        params.put("md5string", md5string);
        StringBuilder sb = new StringBuilder();
        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = params.get(key);
            sb.append(key);
            sb.append("=");
            if (value == null) {
                value = "";
            }
            sb.append(value);
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * 获取［sourcetype，imei］格式的url参数，用于拼接到url
     */
    public static String getSourceAndImeiParams() {
        // The first two pairs of buildBaseParams, with the same upper-case IMEI key and no
        // language or comeapp.
        return sourceTypeParam + UserController.getInstance().getToken2() + "&" +
                imeiParam + StringUtils.getImei();
    }

    /**
     * 获取［language=x］格式的url参数，用于拼接到url
     */
    public static String getLanguageParam() {
        // Only "language=<lang>", for URLs that already carry the other identifiers.
        return languageParam + LanguageManager.getInstance().getLanguage();
    }
}
