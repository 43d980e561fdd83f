/*
 * Sends the two V2 offline-code requests to the gateway. Each public method fills a body map, adds
 * the current user's token under sourcetype, and passes the map to post(). post() wraps the body
 * under its method name, encodes it, then timestamps and signs the form parameters and sends them.
 * The reply text or the Volley error reaches the caller's callback asynchronously.
 */
package brameza.commerce.views.offline_qrcode_tsm;

import android.annotation.SuppressLint;

import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.login.ResultCallback;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.encrypt.RequestEncoder;
import brameza.commerce.utils.encrypt.RequestSigner;

/**
 * V2 脱机码接口 (与 OfflineQrCodeManager 同样的网关请求格式)。
 * 回调: (0, 0, 返回的 JSON 文本) 或 (1, 1, VolleyError)
 */
public class OfflineBarCodeRepository {
    /**
     * Each name is sent both as the method form field and as the key that wraps the body.
     */
    private static final String METHOD_PAY_LIST_V2 = "brameza.mobile.getpaylistofflienbarcodev2";
    private static final String METHOD_BAR_CODE_V2 = "brameza.pay.getofflienbarcodev2";

    private static final OfflineBarCodeRepository INSTANCE = new OfflineBarCodeRepository();

    private OfflineBarCodeRepository() {
    }

    public static OfflineBarCodeRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 带支付方式的脱机码列表 (retcode 0 / 40024, obj 见 V2PayList)
     */
    public void fetchPayListV2(String account, ResultCallback callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("account", account);
        body.put("sourcetype", UserMe.load().getToken());
        // The pay list goes to the operator URL, while the bar code request below goes to the pay
        // service URL.
        post(ApiConfig.getOperatorUrl(), METHOD_PAY_LIST_V2, body, callback);
    }

    /**
     * 联机码 (obj.BARCODE)
     */
    public void fetchOfflineBarCodeV2(String account, String acctype, String flag, String cardid, ResultCallback callback) {
        HashMap<String, String> body = new HashMap<>();
        body.put("account", account);
        body.put("acctype", acctype);
        body.put("flag", flag);
        body.put("cardid", cardid);
        body.put("sourcetype", UserMe.load().getToken());
        post(ApiConfig.getPayServiceUrl(), METHOD_BAR_CODE_V2, body, callback);
    }

    @SuppressLint("SimpleDateFormat")
    private void post(String url, String method, HashMap<String, String> body, final ResultCallback callback) {
        JSONObject taskModel = new JSONObject();
        try {
            // The body is nested as {method: {account, ...}} and then placed alone in a JSON array
            // before encoding.
            taskModel.put(method, new JSONObject(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(taskModel);

        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("method", method);
            // Locale.US keeps the digits ASCII. URL-encoding turns the space into + and each colon
            // into %3A.
            params.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), "utf-8"));
            params.put("registerid", "mobileby");
            params.put("request", URLEncoder.encode(RequestEncoder.encode(jsonArray), "UTF-8"));
            // RequestSigner receives the map while it holds only the four fields above. Because
            // sign is added afterwards, it is not among the values passed in.
            params.put("sign", URLEncoder.encode(RequestSigner.sign(params), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestSender.postForm(1, url, params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    callback.onResult(0, 0, json.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure passes the VolleyError object itself, not a message, as the
                // third argument.
                callback.onResult(1, 1, error);
            }
        });
    }
}
