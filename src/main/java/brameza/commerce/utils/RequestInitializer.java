package brameza.commerce.utils;

import android.content.Context;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.api.BaseUrls;

/**
 * 请求前的准备：按当前学校地址（ApiConfig.getSchoolUrl()）重设 BaseUrls
 */
public class RequestInitializer {

    private static RequestInitializer instance;

    public static RequestInitializer getInstance() {
        if (instance == null) {
            instance = new RequestInitializer();
        }
        return instance;
    }

    public void init(Context context) {
        BaseUrls.SERVICE_URL = ApiConfig.getSchoolUrl() + "/Service/Request";
        BaseUrls.UPLOAD_URL = ApiConfig.getSchoolUrl() + "/Service/Upload/";
    }
}
