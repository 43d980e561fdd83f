/*
 * Fetches payment data for the logged-in member and keeps one-time payment barcodes cached in
 * preferences as JSON. It fetches cloud wallet cards and per-account barcodes from the LAN payment
 * service, and fetches pay types and barcode batches from the operator and pay services. Type
 * "HOME" uses the cache key "loadBarCodeFKM" and every other type uses "loadBarCode".
 * fetchBarCodes, consumeCachedBarCode, getCachedBarCodes, dropFirstBarCode and saveBarCodes read
 * or rewrite the barcode array inside that cached object, and most of them also refill or trim the
 * one shared in-memory barCodes list, so the order of their calls decides which code comes next.
 * Callbacks get a status of 0 on success and a non-zero status on failure. refreshBarCode and
 * prefetchBarCodes take no callback and only update the cache.
 */
package brameza.commerce.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.util.JsonUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.model.CloudPayCardList;
import brameza.commerce.model.PayListModel;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.SignUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.encrypt.RequestEncoder;
import brameza.commerce.utils.encrypt.RequestSigner;
import brameza.commerce.views.new_qrcode.cache.QrCacheStorage;

/**
 * Eagerly created singleton. The constructor reads the application context when the class loads,
 * so that context must exist before the first use of this class.
 */
public class PayCodeManager {
    public static PayCodeManager instance = new PayCodeManager();

    public static PayCodeManager getInstance() {
        return instance;
    }

    /**
     * Application context, used here only to look up error strings and to show toasts.
     */
    private Context context;
    /**
     * Shared in-memory barcode queue. Several methods clear and refill it, dropFirstBarCode trims
     * its head, and loadPayList appends to it, so a list handed to a callback can change on any
     * later call.
     */
    private List<String> barCodes = new ArrayList<>();
    /**
     * Pay types from the last list load that have a non-empty barcode URL. loadPayList and
     * refreshBarCode clear and refill it.
     */
    private List<PayListModel> payList = new ArrayList<>();
    private List<PayListModel> payModels = new ArrayList<>();

    List<CloudPayCardList> cloudCards = new ArrayList<>();

    private PayCodeManager() {
        this.context = XuePayApplication.getContext();
    }

    // 获取我的云钱包
    public void loadCloudPayCards(ResultCallback callback) {
        // Posts to the LAN payment service. When respCode is "0000", the "objs" array is parsed
        // into card beans and passed on with status 0. Any other respCode gives status 1 with a
        // message. A network error passes the VolleyError object itself as the result. If "objs"
        // is missing, the JSONException is only printed and the callback is not called.
        RequestSender.getJson(Request.Method.POST, ApiConfig.getLanUrl() + "payment/paySequences?method=member&devId=APP", new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("ZFPT", "       " + response.toString());
                try {
                    if (response.optString("respCode").equals("0000")) {
                        List<CloudPayCardList.ObjsBean> cards =
                                JsonUtil.parseList(response.get("objs").toString(), CloudPayCardList.ObjsBean.class);
                        //成功时把数据交给回调
                        callback.onResult(0, 0, cards);
                    } else {
                        callback.onResult(0, 1, "数据请求失败！请联系管理员");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError reason) {
                Log.e("ZFPT", "       " + reason.toString());
                callback.onResult(0, 1, reason);
            }
        });
    }


    //根据选定的支付账户获取条码
    public void fetchAccountBarCode(String payAcctId, String payPrdCode, String prdCode, String deviceId, final ResultCallback callback) {
        // Builds the form fields for one account's barcode request. "method" is fixed to "member"
        // and devId comes from the caller.
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "member");
        params.put("payAcctId", payAcctId);
        params.put("payPrdCode", payPrdCode);
        params.put("prdCode", prdCode);
        params.put("devId", deviceId);
        Log.e("getCloudQrPayCode-newScanQrCode", "params = " + params.toString());
        RequestSender.postForm(Request.Method.POST, ApiConfig.getLanUrl() + "accounting/barCode", params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("ZFPT", "       " + response.optString("respCode"));
                // When respCode is "0000", the raw "objs" JSONArray is handed over unparsed.
                // optJSONArray yields null when the key is absent.
                if (response != null && response.optString("respCode").equals("0000")) {
                    //成功时把数据交给回调
                    callback.onResult(0, 0, response.optJSONArray("objs"));
                } else {
                    callback.onResult(0, 1, "数据错误！");
                }
            }

            @Override
            public void onError(VolleyError reason) {
                Log.e("ZFPT", "       " + reason.toString());
                callback.onResult(0, 1, reason);
            }
        });
    }

    /**
     * Loads the member's pay types and reports them through the callback. A null, "0" or empty
     * account counts as not logged in and fails at once with status 1 and an empty message, before
     * any request is built.
     */
    @SuppressLint("SimpleDateFormat")
    public void loadPayList(final String type, final ResultCallback callback) {
        if (UserMe.load().getAccount() == null
                || UserMe.load().getAccount().equals("0") || UserMe.load().getAccount().equals("")) {
            callback.onResult(0, 1, "");
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        // The request body is an array holding one object keyed by the endpoint name, shaped as
        // [{endpoint: {account, sourcetype}}]. The session token goes in as sourcetype.
        JSONObject jo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jo.put("account", UserMe.load().getAccount());
            jo.put("sourcetype", UserMe.load().getToken());

            jsonObject.put(ApiConfig.getEndpoint(31), jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        try {
            params.put("method", ApiConfig.getEndpoint(31));
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "utf-8"));
            params.put("v", "1.0");
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            // The signer sees the map as it stands, so "sign" has to be added after method,
            // timestamp, v, registerid and request are all in place.
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));

            // SignUtils.sign runs over the full map, including "sign". A null result or
            // "sign_error" each end the call with status 1. Otherwise the lower-cased MD5 of its
            // output is sent as md5string.
            String sign = SignUtils.sign(params);
            if (sign == null) {
                callback.onResult(0, 1, "验证签名失败！请登陆后重试！");
                return;
            }
            if (sign.equals("sign_error")) {
                callback.onResult(0, 1, "验证签名失败！请使用官方程序！");
                return;
            }
            params.put("md5string", SignUtils.md5(sign).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestSender.postForm(Request.Method.GET, ApiConfig.getOperatorUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                System.out.println(response.optString("retcode"));
                // A response without "retcode" reaches no callback at all.
                if (response.has("retcode")) {
                    try {
                        // Success needs retcode "0" and an "obj" field. Anything else reports
                        // "errmsg" with status 1, or an empty message when that field is absent.
                        if (response.getString("retcode").equals("0") && response.has("obj")) {
                            JSONObject jo = response.getJSONObject("obj");
                            // "LIST" is required here. If it is missing, getJSONArray throws, and
                            // the catch below reports the pay-type error string.
                            JSONArray payItems = jo.getJSONArray("LIST");
                            if (payList != null) {
                                payList.clear();
                            }
                            for (int i = 0; i < payItems.length(); i++) {
                                PayListModel plm = new PayListModel(payItems.getJSONObject(i));
                                // Only entries with a non-empty barcode URL go into payList, while
                                // the full raw LIST is cached under BARCODELIST.
                                if (!plm.getBarcodeUrl().equals("")) {
                                    payList.add(plm);
                                }
                            }
                            PrefsUtils.remove("BARCODELIST");
                            PrefsUtils.save("BARCODELIST", payItems.toString());
                            JSONArray beans = null;
                            if (jo.has("BARCODE")) {
                                beans = jo.getJSONArray("BARCODE");
                            }
                            if (beans != null) {
                                // These codes are appended to barCodes without clearing it first,
                                // so earlier codes stay ahead of them.
                                for (int i = 0; i < beans.length(); i++) {
                                    barCodes.add(beans.getString(i));
                                }
                            }
                            // The whole obj is cached under the key for its type, so the barcode
                            // readers below can later find its "BARCODE" array.
                            if (type.equals("HOME")) {
                                PrefsUtils.save("loadBarCodeFKM", jo.toString());
                            } else {
                                PrefsUtils.save("loadBarCode", jo.toString());
                            }
                            callback.onResult(0, 0, payList);
                        } else {
                            callback.onResult(0, 1, response.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        callback.onResult(0, 1, context.getString(R.string.error_payType));
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError reason) {
                callback.onResult(0, 1, context.getString(R.string.error_payType));
            }
        });
    }

    /**
     * Requests an auth code for a card. The card number, the IMEI, the time in yyyyMMddHHmmss form
     * and an empty "sign" field are signed. A null signature fails with status 1 and the login
     * message, and "sign_error" fails with the other message. Otherwise md5string is added and the
     * request goes to the school API.
     */
    public void requestAuthCode(String cardNo, final String password, final ResultCallback callback) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sno", cardNo);
        params.put("imei", StringUtils.getImei());
        params.put("time", format.format(new Date()));
        params.put("sign", "");
        String sign = SignUtils.sign(params);
        if (sign != null) {
            if (sign.equals("sign_error")) {
                callback.onResult(0, 1, "验证签名失败！请使用官方程序！");
                return;
            }
            params.put("md5string", SignUtils.md5(sign).toLowerCase());
            RequestSender.postForm(Request.Method.GET, ApiConfig.getSchoolApiUrl(91), params, new ResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Success needs an "Obj" object with a non-empty "Code". The code is cached as
                    // "<time in ms>~<code>" so getCachedAuthCode can tell its age. Every other
                    // path gives the pay-code error with status 1.
                    if (response.has("Obj")) {
                        JSONObject optJSONObject = response.optJSONObject("Obj");
                        if (optJSONObject != null) {
                            String authCode = optJSONObject.optString("Code");
                            if (!StringUtils.isEmpty(authCode)) {
                                PrefsUtils.save("AUTH_CODE", System.currentTimeMillis() + "~" + authCode);
                                callback.onResult(0, 0, authCode);
                                return;
                            }
                        }
                    }
                    callback.onResult(0, 1, context.getString(R.string.error_payCode));
                }

                @Override
                public void onError(VolleyError reason) {
                    // A network failure reports the pay-code error with the Volley message
                    // appended.
                    callback.onResult(0, 1, context.getString(R.string.error_payCode) + " : " + reason.getMessage());
                }
            });
        } else {
            callback.onResult(0, 1, "验证签名失败！请登陆后重试！");
        }
    }

    /**
     * Returns the cached auth code while it is fresh, and the literal "error" otherwise. The age
     * is counted in whole minutes by integer division. For example, 1,700,000 ms gives 28, which
     * is not greater than 28, so the code is returned. 1,800,000 ms gives 30, so "error" is
     * returned.
     */
    public String getCachedAuthCode() {
        String authCode = "error";
        // A stored value without "~" splits into one part and falls through to "error".
        String[] s = PrefsUtils.get("AUTH_CODE").split("~");
        if (s != null && s.length > 1) {
            long cachedTimeStamp = Long.parseLong(s[0]);
            long currentTimeStamp = System.currentTimeMillis();
            long min = (currentTimeStamp - cachedTimeStamp) / 1000 / 60;
            if (min > 28) {
                return "error";
            } else {
                return s[1];
            }
        }
        return authCode;
    }

    /**
     * Fetches a fresh barcode batch. For "HOME", the payload is keyed by the caller's value, which
     * is also the method, and uses the caller's acctype, flag "00" and cardid "1". For "COUPON",
     * it uses a fixed method, acctype "001", flag "01" and the caller's cardid. Any other type
     * sends an empty object under the method value.
     */
    public void fetchBarCodes(final String cardid, String acctype, String value, final String type, final int cardNo, final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject jo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        if (type.equals("HOME")) {
            try {
                jo.put("account", UserController.getInstance().userMe.getAccount());
                jo.put("acctype", acctype);
                Log.e("acctype", "acctype=" + acctype);
                jo.put("sourcetype", UserController.getInstance().userMe.getToken());
                jo.put("flag", "00");
                jo.put("cardid", "1");

                jsonObject.put(value, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("COUPON")) {
            try {
                jo.put("account", UserController.getInstance().userMe.getAccount());
                jo.put("acctype", "001");
                jo.put("sourcetype", UserController.getInstance().userMe.getToken());
                jo.put("flag", "01");
                jo.put("cardid", cardid);

                jsonObject.put("brameza.pay.getbarcode", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        try {
            if (type.equals("COUPON")) {
                params.put("method", "brameza.pay.getbarcode");
            } else {
                params.put("method", value);
            }
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "UTF-8"));
            params.put("v", "1.0");
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));

            // The signature failures here report status 2, not the 1 used by loadPayList.
            String sign = SignUtils.sign(params);
            if (sign == null) {
                callback.onResult(0, 2, "验证签名失败！请登陆后重试！");
                return;
            }
            if (sign.equals("sign_error")) {
                callback.onResult(0, 2, "验证签名失败！请使用官方程序！");
                return;
            }
            params.put("md5string", SignUtils.md5(sign).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiConfig.getPayServiceUrl();
        RequestSender.postForm(Request.Method.GET, ApiConfig.getPayServiceUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // barCodes is emptied as soon as any response arrives, before retcode is checked.
                barCodes.clear();
                Log.e("PayController", "PayController:loadBarCode= " + response.optString("retcode"));
                if (response.has("retcode")) {
                    try {
                        String retcode = response.getString("retcode");
                        if (retcode.equals("0")) {
                            JSONObject jo = response.getJSONObject("obj");
                            JSONArray beans = null;
                            // The codes are read from "BARCODE", or from "BARCOE" when the first
                            // key is absent. consumeCachedBarCode, getCachedBarCodes and
                            // saveBarCodes use the same fallback.
                            if (jo.has("BARCODE")) {
                                beans = jo.getJSONArray("BARCODE");
                            } else if (jo.has("BARCOE")) {
                                beans = jo.getJSONArray("BARCOE");
                            }
                            if (beans != null) {
                                for (int i = 0; i < beans.length(); i++) {
                                    barCodes.add(beans.getString(i));
                                }
                            }
                            // Saves the expiry field, or an empty string when it is missing.
                            PrefsUtils.save("EXPIRES", jo.optString("EXPIRES"));
                            JSONArray array = new JSONArray();
                            // The first code is removed, and the rest go into a new array. For
                            // example, a server reply of [A,B,C] leaves barCodes as [B,C], and
                            // [B,C] is what gets cached and handed to the callback.
                            if (barCodes.size() > 0) {
                                barCodes.remove(0);//删除一个
                                if (barCodes != null && barCodes.size() > 0) {
                                    for (int i = 0; i < barCodes.size(); i++) {
                                        array.put(barCodes.get(i));
                                    }
                                }
                            }
                            String barCodeJson = jo.toString();
                            if (beans != null) {
                                // The trimmed array replaces the original by string substitution
                                // on the serialized obj, which keeps every other field. This
                                // relies on the array's own serialization appearing verbatim
                                // inside jo's.
                                barCodeJson = barCodeJson.replace(beans.toString(), array.toString());
                            }
                            if (type.equals("HOME")) {
                                PrefsUtils.remove("loadBarCodeFKM");
                                PrefsUtils.save("loadBarCodeFKM", barCodeJson);
                            } else {
                                PrefsUtils.remove("loadBarCode");
                                PrefsUtils.save("loadBarCode", barCodeJson);
                            }
                            callback.onResult(0, 0, barCodes);
                        } else if ("50004".equals(retcode)) {
                            callback.onResult(0, 50004, context.getString(R.string.error_relogin));
                        } else if ("50003".equals(retcode)) {
                            callback.onResult(0, 50003, context.getString(R.string.error_relogin));
                        } else if ("50002".equals(retcode)) {
                            callback.onResult(0, 50002, context.getString(R.string.error_sine));
                        } else if ("50001".equals(retcode)) {
                            callback.onResult(0, 50001, context.getString(R.string.error_update));
                        } else {
                            // Any other retcode falls back to the cached batch, as a network error
                            // does below.
                            consumeCachedBarCode(type, callback);
                        }
                    } catch (JSONException e) {
                        // A parse failure reports status 1 with the pay-code error. A response
                        // without "retcode" gets no callback.
                        e.printStackTrace();
                        callback.onResult(0, 1, context.getString(R.string.error_payCode));
                    }
                }
            }

            @Override
            public void onError(VolleyError reason) {
                consumeCachedBarCode(type, callback);
            }
        });
    }

    /**
     * Serves the next code from the cache. The stored object is parsed, barCodes is refilled, and
     * the list goes to the callback with status 0, even when the array is empty. The first code is
     * then dropped and the cache rewritten. An empty cache or unparsable JSON gives status 1.
     */
    public void consumeCachedBarCode(String type, final ResultCallback callback) {
        String barCode;
        if (type.equals("HOME")) {
            barCode = PrefsUtils.get("loadBarCodeFKM");
        } else {
            barCode = PrefsUtils.get("loadBarCode");
        }
        JSONArray beans = null;
        JSONArray array = new JSONArray();
        barCodes.clear();

        if (!StringUtils.isEmpty(barCode)) {
            JSONObject jo;
            try {
                jo = new JSONObject(barCode);
                if (jo.has("BARCODE")) {
                    beans = jo.getJSONArray("BARCODE");
                } else if (jo.has("BARCOE")) {
                    beans = jo.getJSONArray("BARCOE");
                }
                if (beans != null) {
                    for (int i = 0; i < beans.length(); i++) {
                        barCodes.add(beans.getString(i));
                    }
                }
                // The callback gets the shared list before the head is removed. Code that keeps
                // the reference sees it shrink once the callback returns, for example from [A,B]
                // to [B].
                callback.onResult(0, 0, barCodes);
                if (barCodes != null && barCodes.size() > 0) {
                    barCodes.remove(0);
                    if (barCodes != null && barCodes.size() > 0) {
                        for (int i = 0; i < barCodes.size(); i++) {
                            array.put(barCodes.get(i));
                        }
                    }
                    // beans cannot be null here, because a non-empty barCodes could only come from
                    // it. The trimmed array is substituted into the raw cached text, so the other
                    // fields survive.
                    String barCodeJson = barCode.replace(beans.toString(), array.toString());
                    if (type.equals("HOME")) {
                        PrefsUtils.remove("loadBarCodeFKM");
                        PrefsUtils.save("loadBarCodeFKM", barCodeJson);
                    } else {
                        PrefsUtils.remove("loadBarCode");
                        PrefsUtils.save("loadBarCode", barCodeJson);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(0, 1, context.getString(R.string.error_payCode));
            }
        } else {
            callback.onResult(0, 1, context.getString(R.string.error_payCode));
        }
    }

    /**
     * Returns the shared barCodes list refilled from the cache for the type, without consuming any
     * code. Nothing cached, or a parse error, gives whatever was read so far, which is often
     * empty.
     */
    public List<String> getCachedBarCodes(String type) {
        barCodes.clear();
        String barCode;
        if (type.equals("HOME")) {
            barCode = PrefsUtils.get("loadBarCodeFKM");
        } else {
            barCode = PrefsUtils.get("loadBarCode");
        }
        if (barCode == null || barCode.equals("")) {
            return barCodes;
        }

        JSONArray beans = null;
        JSONObject jo;
        try {
            jo = new JSONObject(barCode);
            if (jo.has("BARCODE")) {
                beans = jo.getJSONArray("BARCODE");
            } else if (jo.has("BARCOE")) {
                beans = jo.getJSONArray("BARCOE");
            }
            if (beans != null) {
                for (int i = 0; i < beans.length(); i++) {
                    barCodes.add(beans.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return barCodes;
    }

    /**
     * With two or more codes in memory, the head is removed and the rest are written back through
     * saveBarCodes. With one or none, the whole cache key for the type is deleted, and the
     * in-memory list is left unchanged.
     */
    public void dropFirstBarCode(String type) {
        if (this.barCodes.size() >= 2) {
            this.barCodes.remove(0);
            saveBarCodes(barCodes, type);
        } else {
            if (type.equals("HOME")) {
                PrefsUtils.remove("loadBarCodeFKM");
            } else {
                PrefsUtils.remove("loadBarCode");
            }
        }
    }

    /**
     * Rewrites the barcode array inside the cached JSON text with the given list, leaving the
     * other fields as they are. If the cached text cannot be parsed, the exception is swallowed
     * and the unchanged text is saved back under the same key.
     */
    public void saveBarCodes(List<String> barCodes, String type) {
        String cachedJson;
        if (type.equals("HOME")) {
            cachedJson = PrefsUtils.get("loadBarCodeFKM");
        } else {
            cachedJson = PrefsUtils.get("loadBarCode");
        }
        JSONArray array = null;
        JSONArray arrayList = new JSONArray();
        if (barCodes != null && barCodes.size() > 0) {
            for (int i = 0; i < barCodes.size(); i++) {
                arrayList.put(barCodes.get(i));
            }
        }
        try {
            JSONObject jo = new JSONObject(cachedJson);
            if (jo.has("BARCODE")) {
                array = jo.optJSONArray("BARCODE");
            } else if (jo.has("BARCOE")) {
                array = jo.optJSONArray("BARCOE");
            }
            // The new array replaces the old one's exact serialized text. For example, ["A","B"]
            // becomes ["B"], and an empty list becomes [].
            cachedJson = cachedJson.replace(array.toString(), arrayList.toString());
        } catch (JSONException e) {

        }
        if (type.equals("HOME")) {
            PrefsUtils.remove("loadBarCodeFKM");
            PrefsUtils.save("loadBarCodeFKM", cachedJson);
        } else {
            PrefsUtils.remove("loadBarCode");
            PrefsUtils.save("loadBarCode", cachedJson);
        }
    }

    /**
     * Repeats the signed pay-type request from loadPayList with no callback. It returns quietly
     * when there is no account, shows a toast on signature failure, and ignores errors. On success
     * it refreshes payList and BARCODELIST, then prefetches barcodes for the first pay type.
     */
    @SuppressLint("SimpleDateFormat")
    public void refreshBarCode(final String type) {
        if (UserController.getInstance().userMe.getAccount() == null
                || UserController.getInstance().userMe.getAccount().equals("0") || UserController.getInstance().userMe.getAccount().equals("")) {
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        JSONObject jo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jo.put("account", UserController.getInstance().userMe.getAccount());
            jo.put("sourcetype", UserController.getInstance().userMe.getToken());

            jsonObject.put(ApiConfig.getEndpoint(31), jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        try {
            params.put("method", ApiConfig.getEndpoint(31));
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "utf-8"));
            params.put("v", "1.0");
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));

            String sign = SignUtils.sign(params);
            if (sign == null) {
                Toast.makeText(context, "验证签名失败！请登陆后重试！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (sign.equals("sign_error")) {
                Toast.makeText(context, "验证签名失败！请使用官方程序！", Toast.LENGTH_SHORT).show();
                return;
            }
            params.put("md5string", SignUtils.md5(sign).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestSender.postForm(Request.Method.GET, ApiConfig.getOperatorUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                System.out.println(response.optString("retcode"));
                if (response.has("retcode")) {
                    try {
                        if (response.getString("retcode").equals("0")) {
                            if (response.has("obj")) {
                                JSONObject jo = response.getJSONObject("obj");
                                JSONArray payItems = jo.getJSONArray("LIST");
                                if (payList != null) {
                                    payList.clear();
                                }
                                for (int i = 0; i < payItems.length(); i++) {
                                    PayListModel plm = new PayListModel(payItems.getJSONObject(i));
                                    if (!plm.getBarcodeUrl().equals("")) {
                                        payList.add(plm);
                                    }
                                }
                                PrefsUtils.remove("BARCODELIST");
                                PrefsUtils.save("BARCODELIST", payItems.toString());
                                if (!payList.isEmpty()) {
                                    // Arguments are passed by position: the pay type's value
                                    // becomes acctype, its barcode URL becomes the method value,
                                    // and cardid is "0".
                                    PayCodeManager.getInstance().prefetchBarCodes("0", payList.get(0).getValue(), payList.get(0).getBarcodeUrl(), type, 0);
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(VolleyError reason) {

            }
        });
    }

    /**
     * 预加载
     */
    public void prefetchBarCodes(String cardid, String acctype, String value, String type, int cardNo) {
        // Builds the same payload as fetchBarCodes, but without sourcetype and without the
        // md5string step. It reports nothing, and errors are ignored.
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject jo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        if (type.equals("HOME")) {
            try {
                jo.put("account", UserController.getInstance().userMe.getAccount());
                jo.put("acctype", acctype);
                jo.put("flag", "00");
                jo.put("cardid", "1");

                jsonObject.put(value, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("COUPON")) {
            try {
                jo.put("account", UserController.getInstance().userMe.getAccount());
                jo.put("acctype", "001");
                jo.put("flag", "01");
                jo.put("cardid", cardid);

                jsonObject.put("brameza.pay.getbarcode", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        try {
            if (type.equals("COUPON")) {
                params.put("method", "brameza.pay.getbarcode");
            } else {
                params.put("method", value);
            }
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())), "UTF-8"));
            params.put("v", "1.0");
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiConfig.getPayServiceUrl();
        RequestSender.postForm(Request.Method.GET, ApiConfig.getPayServiceUrl(), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // barCodes is cleared and refilled from the reply, and after the head is removed
                // it holds every code but the first.
                barCodes.clear();
                System.out.println(response.optString("retcode"));
                if (response.has("retcode")) {
                    try {
                        if (response.getString("retcode").equals("0")) {
                            JSONObject jo = response.getJSONObject("obj");
                            JSONArray beans = null;
                            if (jo.has("BARCODE")) {
                                beans = jo.getJSONArray("BARCODE");
                            } else if (jo.has("BARCOE")) {
                                beans = jo.getJSONArray("BARCOE");
                            }
                            if (beans != null) {
                                for (int i = 0; i < beans.length(); i++) {
                                    barCodes.add(beans.getString(i));
                                }
                            }
                            JSONArray array = new JSONArray();
                            if (barCodes.size() > 0) {
                                barCodes.remove(0);//删除一个
                                if (barCodes != null && barCodes.size() > 0) {
                                    for (int i = 0; i < barCodes.size(); i++) {
                                        array.put(barCodes.get(i));
                                    }
                                }
                            }
                            // The obj is stored exactly as received, so the cache keeps every
                            // returned code, the first one included.
                            if (type.equals("HOME")) {
                                PrefsUtils.remove("loadBarCodeFKM");
                                PrefsUtils.save("loadBarCodeFKM", jo.toString());
                            } else {
                                PrefsUtils.remove("loadBarCode");
                                PrefsUtils.save("loadBarCode", jo.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError reason) {

            }
        });
    }

    /**
     * Writes the in-memory codes as {"BARCODE": [...]} under "loadBarCode" only, replacing any
     * other fields stored there. An empty list leaves the cache untouched.
     */
    public void persistBarCodes() {
        if (barCodes.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < barCodes.size(); i++) {
                array.put(barCodes.get(i));
            }
            JSONObject jo = new JSONObject();
            try {
                jo.put("BARCODE", array);
                PrefsUtils.save("loadBarCode", jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the non-"HOME" barcode cache, both in-memory lists and the QR cache storage. The
     * "loadBarCodeFKM" and BARCODELIST entries are kept.
     */
    void resetCache() {
        PrefsUtils.remove("loadBarCode");
        barCodes.clear();
        payList.clear();
        //清除缓存的云钱包列表二维码
        new QrCacheStorage().clearAll();
    }

    /**
     * Empties the in-memory lists only. Cached preferences stay as they are.
     */
    public void clearLists() {
        barCodes.clear();
        payList.clear();
    }
}
