/*
 * Singleton that posts a string to the signing server and reports the outcome through a
 * SignCallback. requestSign builds a fresh OkHttp client and SignApi on each call, wraps the input
 * as {"unsign": origin} and then blocks on execute, so Android requires it to run off the main
 * thread. Results map to code 0 with obj when returnCode is "0", and to code 1 otherwise.
 */
package com.brameza.xuepay.vivowalletnfc.sign;

import com.google.gson.Gson;
import com.brameza.xuepay.vivowalletnfc.entity.SignResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;

public class SignUtil {
    /**
     * Shared by the Retrofit converter and by the logging in SignResultCallback.
     */
    Gson gson;

    private SignUtil() {
        gson = new Gson();
    }

    public void requestSign(String origin, SignCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                .build();
        String host = PrefsUtils.getString("BASE_URL"); // 设置项 BASE_URL 把签名服务指向这台机器
        // Falls back to the fixed address when the BASE_URL preference is empty.
        SignApi signApi = new Retrofit
                .Builder()
                .baseUrl(StringUtils.isEmpty(host) ? "http://203.0.113.10:8089" : host)   // 服务器地址
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(SignApi.class);
        JSONObject objectPost = new JSONObject();
        try {
            objectPost.put("unsign", origin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the JSON text, so origin "abc" is sent as {"unsign":"abc"}.
        final Call<SignResult> call = signApi.toSign(
                RequestBody.create(
                        MediaType.parse("application/json"),
                        objectPost.toString()
                )
        );
        try {
            SignResult result = call.execute().body();
            if (null != result) {
                // A non-zero return code reports "failed", while a null body or an IOException
                // reports an empty string, so callers can tell a server rejection from no usable
                // reply.
                if (result.getReturnCode().equals("0")) {
                    callback.onResult(0, result.getObj());
                } else {
                    callback.onResult(1, "failed");
                }
            } else {
                callback.onResult(1, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult(1, "");
        }
    }

    public static SignUtil getInstance() {
        return SignUtil.Holder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    private static class Holder {
        private static final SignUtil INSTANCE = new SignUtil();
    }


}
