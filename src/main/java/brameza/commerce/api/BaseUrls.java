/*
 * Both strings are built once when the class loads, so a later change to the school URL reaches
 * them only if they are reassigned.
 */
package brameza.commerce.api;

/**
 * 请求地址：安全请求与文件上传，均在学校服务器（ApiConfig.getSchoolUrl()）下
 */
public class BaseUrls {
    public static String SERVICE_URL = ApiConfig.getSchoolUrl() + "/Service/Request";
    public static String UPLOAD_URL = ApiConfig.getSchoolUrl() + "/Service/Upload/";
}
