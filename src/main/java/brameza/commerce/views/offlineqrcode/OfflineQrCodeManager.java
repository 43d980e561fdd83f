/*
 * Builds, signs and posts the offline QR code requests and saves some results in preferences,
 * through the one shared instance that getInstance returns. Each request method puts a JSON body
 * in an object keyed by the method name, wraps that in a one-element JSONArray, and encodes it
 * into the "request" form field next to timestamp and fixed fields, then signs the map. Two of
 * them also build an extra hash with SignUtils, and stop with a toast when that step fails.
 * Results go back through ResultCallback, where a first argument of 0 means a server reply and 1 a
 * network error, except in fetchValidTime. checkOfflineQrSupport chains loadOfflineKey and
 * requestOfflineKey and stores the outcome under "is_support_offline_qr_code".
 */
package brameza.commerce.views.offlineqrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.SignUtils;
import brameza.commerce.utils.encrypt.RequestEncoder;
import brameza.commerce.utils.encrypt.RequestSigner;
import brameza.commerce.views.offlineqrcode.model.BarcodeResponse;
import brameza.commerce.views.offlineqrcode.model.RandomResponse;
import brameza.commerce.views.offlineqrcode.model.ValidTimeResponse;
import app.log.AppLogger;

/**
 * 检测是否支持脱机码管理
 */
public class OfflineQrCodeManager {
    /**
     * Last key read by loadOfflineKey. It is static and is overwritten on each
     * checkOfflineQrSupport call, and it is empty when no random parameters are stored.
     */
    private static String offlineKey = "";
    private Gson gson = new Gson();
    /**
     * Application context, used only to show the toasts when the signing step fails.
     */
    private Context context = XuePayApplication.getAppContext();

    /**
     * Private, so the only instance is the one created by InstanceHolder.
     */
    private OfflineQrCodeManager() {

    }


    /**
     * 检测是否支持脱机码
     */
    public void checkOfflineQrSupport(String account) {
        offlineKey = loadOfflineKey();

        // With no stored key nothing is posted, and the stored support flag keeps whatever value
        // it had before.
        if (!offlineKey.isEmpty())
            requestOfflineKey(offlineKey, account, (resultCallback, resultCode, data) -> {
                // Code 0 means requestOfflineKey got a non-null JSON reply and data is its string
                // form; any retcode other than "0" marks offline codes as unsupported.
                if (resultCode == 0) {
                    try {
                        JSONObject json = new JSONObject(data.toString());
                        String retCode = json.optString("retcode");
                        if ("0".equals(retCode)) {
                            PrefsUtils.put("is_support_offline_qr_code", "true");
                            AppLogger.log("", json.toString());
                        } else {
                            PrefsUtils.put("is_support_offline_qr_code", "false");
                        }
                    } catch (JSONException e) {
                        // A reply that fails to parse leaves the support flag unchanged.
                        e.printStackTrace();
                    }
                } else {
                    // A network error from requestOfflineKey (code 1) also marks offline codes as
                    // unsupported.
                    PrefsUtils.put("is_support_offline_qr_code", "false");
                    AppLogger.log("is_support_offline_qr_done_false------>%s", System.currentTimeMillis());
                }
            });
    }

    /**
     * 从缓存的参数中读取脱机密钥,没有缓存时为空串
     */
    private String loadOfflineKey() {
        // The cached random-parameter JSON holds the key at message.result.desKey; when nothing is
        // cached the method returns "", so checkOfflineQrSupport skips the request.
        String randomStr = SignUtils.getStoredRandom();
        if (randomStr != null && !randomStr.isEmpty())
            offlineKey = gson.fromJson(randomStr, RandomResponse.class).getMessage().getResult().getDesKey();
        else
            offlineKey = "";
        return offlineKey;
    }


    /**
     * Posts brameza.pay.getockeypara with the key, the account and the user token as sourcetype.
     * The callback gets (0, 0, json string) on a non-null reply and (1, 1, VolleyError) on
     * failure; a null reply calls nothing.
     */
    @SuppressLint("SimpleDateFormat")
    public void requestOfflineKey(String offlinekey, String account, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>(6);
        JSONObject jsonBody = new JSONObject();
        JSONObject taskModel = new JSONObject();

        // A JSONException here leaves the body partly filled, but the request is still built and
        // sent.
        try {
            jsonBody.put("THREEDESKEY", offlinekey);
            jsonBody.put("account", account);
            jsonBody.put("sourcetype", UserMe.load().getToken());
            taskModel.put("brameza.pay.getockeypara", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(taskModel);

        try {
            params.put("method", "brameza.pay.getockeypara");
            // Locale.US keeps the formatted digits ASCII on any device locale, and the result is
            // URL-encoded because the map goes out as form fields.
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "utf-8"));
            params.put("", "1.0");
            params.put("registerid", "mobileby");
            // RequestEncoder.encode turns the one-element task array into the request string,
            // which is then URL-encoded for the form.
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            // The sign covers the map as filled so far, so method, timestamp, registerid and
            // request must be put before this step, or they drop out of what is signed.
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));
            // A null result or "sign_error" from signParams means the request must not go out, so
            // the method shows a toast and returns without ever calling the callback.
            String keyStrForSha1 = SignUtils.signParams(params);
            if (keyStrForSha1 == null) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            } else if (keyStrForSha1.equals("sign_error")) {
                Toast.makeText(context, "验证签名失败！请使用官方程序！", Toast.LENGTH_SHORT).show();
                return;
            }


            // The lowercased hash of the signParams string goes into the form as one more field.
            params.put("", SignUtils.hashString(keyStrForSha1).toLowerCase());
        } catch (Exception e) {
            // Any exception in the encoding or signing steps is only printed, and the request is
            // still posted with whatever fields were added before it.
            e.printStackTrace();
        }

        Log.e("是否支持脱机码", "ApiManager.getPayUrlPay()= " + ApiConfig.getPayServiceUrl());
        Log.e("是否支持脱机码", "params= " + params.keySet());
        // Unlike the other requests, this one goes through postWithRetry to the pay service URL.
        RequestSender.postWithRetry(
                1,
                10000,
                ApiConfig.getPayServiceUrl(),
                params,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json != null) {
                            callback.onResult(0, 0, json.toString());
                            Log.e("是否支持脱机码", json + "");
                            AppLogger.log("", json.toString());
                        }
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                        Log.e("是否支持脱机码", error.getMessage() + "");
                        callback.onResult(1, 1, error);
                    }
                }
        );
    }

    /**
     * 请求脱机支付列表
     */
    public void fetchOfflineBarcodeList(String account, ResultCallback callback) {
        // Posts brameza.mobile.getpaylistofflienbarcode with only the account to the operator URL.
        // It has no signParams hash step, so there is no toast-and-return path, and the callback
        // contract is the same as in requestOfflineKey.
        HashMap<String, String> params = new HashMap<>();

        JSONObject jsonBody = new JSONObject();
        JSONObject taskModel = new JSONObject();
        try {
            jsonBody.put("account", account);

            taskModel.put("brameza.mobile.getpaylistofflienbarcode", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(taskModel);

        try {
            params.put("method", "brameza.mobile.getpaylistofflienbarcode");
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "utf-8"));
            params.put("", "1.0");
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            // Signed after the other four fields, for the same reason as in requestOfflineKey.
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestSender.postForm(
                1,
                ApiConfig.getOperatorUrl(),
                params,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json != null) {
                            callback.onResult(0, 0, json.toString());
                            AppLogger.log("", json.toString());
                        }
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                        callback.onResult(1, 1, error);
                    }
                }
        );
    }

    /**
     * 请求脱机基础参数
     */
    @SuppressLint("SimpleDateFormat")
    public void fetchOfflineBaseParams(String account, ResultCallback callback) {
        // Posts brameza.pay.getocbasepara with the account under both "ACCOUNT" and "account" and
        // the token as sourcetype. It is signed and hashed as in requestOfflineKey, including the
        // toast-and-return path that never calls the callback.
        HashMap<String, String> params = new HashMap<>(6);
        JSONObject jsonBody = new JSONObject();
        JSONObject taskModel = new JSONObject();
        try {
            jsonBody.put("ACCOUNT", account);
            jsonBody.put("account", account);
            jsonBody.put("sourcetype", UserMe.load().getToken());
            taskModel.put("brameza.pay.getocbasepara", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(taskModel);
        try {
            params.put("method", "brameza.pay.getocbasepara");
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "utf-8"));
            params.put("", "1.0");
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));
            String keyStrForSha1 = SignUtils.signParams(params);
            if (keyStrForSha1 == null) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            } else if (keyStrForSha1.equals("sign_error")) {
                Toast.makeText(context, "验证签名失败！请使用官方程序！", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("", SignUtils.hashString(keyStrForSha1).toLowerCase());

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestSender.postForm(
                1,
                ApiConfig.getPayServiceUrl(),
                params,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json != null) {
                            callback.onResult(0, 0, json.toString());
                            AppLogger.log("", json.toString());
                        }
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                        callback.onResult(1, 1, error);
                    }
                }
        );
    }


    /**
     * 获取脱机码
     */
    public void fetchOfflineBarcode(String account, String acctype, String flag, String cardid, ResultCallback callback) {
        // Posts brameza.pay.getofflienbarcode with the card selection fields. Unlike the other
        // requests it parses the reply itself and passes back the barcode string instead of the
        // raw JSON.
        HashMap<String, String> params = new HashMap<>();

        JSONObject jsonBody = new JSONObject();
        JSONObject taskModel = new JSONObject();
        try {
            jsonBody.put("account", account);
            jsonBody.put("acctype", acctype);
            jsonBody.put("flag", flag);
            jsonBody.put("cardid", cardid);
            taskModel.put("brameza.pay.getofflienbarcode", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(taskModel);

        try {
            params.put("method", "brameza.pay.getofflienbarcode");
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "utf-8"));
            params.put("", "1.0");
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestSender.postForm(
                1,
                ApiConfig.getPayServiceUrl(),
                params,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json != null) {
                            // Callback results: (0, 0, barcode) when retcode is "0", (0, 1, server
                            // message) otherwise, (0, 2, "error") if parsing or a field lookup
                            // throws, and (1, 1, VolleyError) on network failure; a null reply
                            // calls nothing.
                            try {
                                BarcodeResponse response = gson.fromJson(json.toString(), BarcodeResponse.class);
                                if (response.getRetCode().equals("0")) {
                                    String barcode = response.getData().getBarcode();
                                    callback.onResult(0, 0, barcode);
                                } else {
                                    callback.onResult(0, 1, response.getErrMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onResult(0, 2, "error");
                            }
                        }
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                        callback.onResult(1, 1, error);
                    }
                }
        );
    }

    /**
     * 清除缓存
     */
    public void clearOfflineCache() {
        // Resets the used-code counter and empties the cached pay list, code parameters and key
        // hash, then deletes and recreates the app's files directory on external storage.
        PrefsUtils.put("offline_qr_code_used_num", 0);
        PrefsUtils.put("offline_pay_list", "");
        PrefsUtils.put("offline_qr_code_params", "");
        PrefsUtils.put("offline_deskey_sha1_params", "");
        OfflineQrUtils.recreateDir(Environment.getExternalStorageDirectory() + "/Android/data/brameza.commerce/files/");
    }

    /**
     * 获取脱机码有效时间
     */
    public void fetchValidTime(ResultCallback callback) {
        // Account and token come from the stored user and are sent as plain form fields, without
        // the encoding and signing the other requests use.
        String account = UserMe.load().getAccount();
        String token = UserMe.load().getToken();
        HashMap<String, String> paramater = new HashMap<>();

        paramater.put("account", account);
        paramater.put("sourcetype", token);
        RequestSender.postForm(0,
                ApiConfig.getSchoolApiUrl(100), paramater, new ResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        AppLogger.log("valid_time---succeed--->%s", result.toString());

                        ValidTimeResponse response = gson.fromJson(result.toString(), ValidTimeResponse.class);
                        // On success the valid time is cached under "qr_code_valid_time" before
                        // the callback runs. A failed reply and a network error both report (0,
                        // -1, message), so here the first argument is 0 even on failure. The
                        // callback may be null.
                        if (response.isSuccess()) {
                            PrefsUtils.put("qr_code_valid_time", response.getValidTime());
                            if (callback != null) {
                                callback.onResult(0, 0, response.getValidTime());
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(0, -1, response.getErrMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                        if (callback != null) {
                            callback.onResult(0, -1, error.getMessage());
                        }
                        AppLogger.log("valid_time---error--->%s", error.toString());
                    }
                });
    }

    /**
     * @return 单例对象
     */
    public static OfflineQrCodeManager getInstance() {
        // InstanceHolder is initialized, and the instance built, only on the first call here.
        return OfflineQrCodeManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final OfflineQrCodeManager INSTANCE =
                new OfflineQrCodeManager();
    }
}
