package brameza.commerce.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import brameza.commerce.model.BaseReq;
import brameza.commerce.model.SecurityReqBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发送请求：请求对象的公共字段作为表单字段 POST 到给定地址，文件以 multipart 上传；
 * 结果在主线程交给回调
 */
public class RequestDispatcher {

    private static RequestDispatcher instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    public void post(Context context, String url, BaseReq baseReq, SecurityReqBody body, RequestCallBack callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Object part : new Object[]{baseReq, body}) {
            for (Map.Entry<String, JsonElement> field : fields(part)) {
                form.add(field.getKey(), field.getValue().getAsString());
            }
        }
        send(new Request.Builder().url(url).post(form.build()), callback);
    }

    public void upload(CookieStore cookieStore, String url, File file, BaseReq baseReq, RequestCallBack callback) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, JsonElement> field : fields(baseReq)) {
            form.addFormDataPart(field.getKey(), field.getValue().getAsString());
        }
        form.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request.Builder request = new Request.Builder().url(url).post(form.build());
        if (cookieStore != null) {
            StringBuilder cookies = new StringBuilder();
            for (Cookie cookie : cookieStore.getCookies()) {
                cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
            }
            request.header("Cookie", cookies.toString());
        }
        send(request, callback);
    }

    private static Iterable<Map.Entry<String, JsonElement>> fields(Object part) {
        return part == null ? new JsonObject().entrySet() : new Gson().toJsonTree(part).getAsJsonObject().entrySet();
    }

    private void send(Request.Builder request, final RequestCallBack callback) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> callback.onFailure(e, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String text = response.body().string();
                mainHandler.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(text);
                    } else {
                        callback.onFailure(new IOException("HTTP " + code), text);
                    }
                });
            }
        });
    }
}
