/*
 * Passes requests on to the shared RequestDispatcher through one lazily created instance.
 * sendRequest initializes RequestInitializer with the context on each call, then posts the request
 * and its security body to the service URL. uploadFile builds the target URL from the upload base
 * and the request's ACTION, then passes the cookie store and the file on.
 */
package brameza.commerce.login;

import android.content.Context;

import java.io.File;

import org.apache.http.client.CookieStore;

import brameza.commerce.api.BaseUrls;
import brameza.commerce.model.BaseReq;
import brameza.commerce.model.FileUploadEntity;
import brameza.commerce.model.SecurityReqBody;
import brameza.commerce.utils.RequestDispatcher;
import brameza.commerce.utils.RequestInitializer;

public class NetworkRequestController {

    private static NetworkRequestController instance;

    public static NetworkRequestController getInstance() {
        if (instance == null) {
            instance = new NetworkRequestController();
        }
        return instance;
    }

    public void sendRequest(Context context, BaseReq baseReq, SecurityReqBody securityReqBody,
                            com.lidroid.xutils.http.callback.RequestCallBack callback) {
        RequestInitializer.getInstance().init(context);
        RequestDispatcher.getInstance().post(context, BaseUrls.SERVICE_URL, baseReq, securityReqBody, callback);
    }

    public void uploadFile(CookieStore cookieStore, File uploadFile, BaseReq baseReq,
                           com.lidroid.xutils.http.callback.RequestCallBack callback) {
        // baseReq must be a FileUploadEntity, or this cast throws ClassCastException.
        String url = BaseUrls.UPLOAD_URL + ((FileUploadEntity) baseReq).ACTION;
        RequestDispatcher.getInstance().upload(cookieStore, url, uploadFile, baseReq, callback);
    }

}
