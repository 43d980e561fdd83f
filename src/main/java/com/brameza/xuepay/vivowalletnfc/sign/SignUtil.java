package com.brameza.xuepay.vivowalletnfc.sign;

import com.google.gson.Gson;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;
import com.brameza.xuepay.vivowalletnfc.utils.RequestEncryptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public class SignUtil {
    Gson gson;

    private SignUtil() {
        gson = new Gson();
    }

    public void requestSign(String origin, SignCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .a(30 * 1000L, TimeUnit.MILLISECONDS)
                .b(30 * 1000L, TimeUnit.MILLISECONDS)
                .c(30 * 1000L, TimeUnit.MILLISECONDS)
                .build();
        SignApi re = new Retrofit
                .Builder()
                .baseUrl("http://203.0.113.10:8089")   // 服务器地址
                .a(RequestEncryptor.create(gson))
                .a(client)
                .build()
                .create(SignApi.class);
        JSONObject objectPost = new JSONObject();
        try {
            objectPost.put("unsign", origin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Call<SignResult> call = re.toSign(
                RequestBody.create(
                        MediaType.b("application/json"),
                        objectPost.toString()
                )
        );
        try {
            SignResult result = call.execute().body();
            if (null != result) {
                if (result.getReturnCode().equals("0")) {
                    callback.onResult(0, result.getObj());
                } else {
                    callback.onResult(0, "failed");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SignUtil getInstance() {
        return SignUtil.Holder.INSTANCE;
    }

    private static class Holder {
        private static final SignUtil INSTANCE = new SignUtil();
    }


}
