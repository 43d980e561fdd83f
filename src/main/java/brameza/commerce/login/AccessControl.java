/*
 * Holds the school's feature authorization as one JSON object, loaded lazily from the SoftAuth
 * preference and replaced when the server answers. Every query reads one field with optBoolean or
 * optString, so a missing field reads as false or as an empty string, and with no cache nothing is
 * authorized. refresh posts to school API 61 and overwrites memory and cache only when the answer
 * succeeds and carries an Obj; errors keep the old values. The selected skin is kept in its own
 * preference, apart from the authorization.
 */
package brameza.commerce.login;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.AuthModel;
import brameza.commerce.network.RequestSender;
import brameza.commerce.network.ResponseHandler;
import brameza.commerce.utils.PrefsUtils;

/**
 * 软件授权：学校对本应用各功能的授权（NoBase/GetSoftAuthNew 的 Obj），缓存在 "SoftAuth"。
 * Obj 字段：IsAuth, AuthCode, QrCode, PaymentCode, CardPackage, Language (布尔)；
 * Url, CardPackageUrl, FeedbackUrl, RecommendUrl, ChangeAccountUrl, LogoutUrl (文本)；
 * privacyPolicy {isOpen, verson}；seas {seas:[{Title, PUrl, LUrl, Param1, Param2}]}。
 * 未取得授权信息时各功能均未授权。
 */
public class AccessControl {
    /**
     * Null until the first read. After that it is never null, because getAuth, refresh and clear
     * each assign a non-null object.
     */
    private static JSONObject auth;

    private static JSONObject getAuth() {
        if (auth == null) {
            // Starts empty, so a missing or unparsable cache still yields an object rather than
            // null.
            auth = new JSONObject();
            String cached = PrefsUtils.getString("SoftAuth");
            if (!TextUtils.isEmpty(cached)) {
                try {
                    auth = new JSONObject(cached);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return auth;
    }

    /**
     * 重新获取当前学校的软件授权
     */
    public static void refresh() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sourcetype", UserController.getInstance().getToken2());
        RequestSender.postForm(Request.Method.POST, ApiConfig.getSchoolApiUrl(61), params, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // All three checks must pass; a failed or empty answer leaves the current
                // authorization and its cache untouched.
                if (json != null && json.optBoolean("IsSucceed") && json.optJSONObject("Obj") != null) {
                    auth = json.optJSONObject("Obj");
                    PrefsUtils.putString("SoftAuth", auth.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 清除授权缓存（切换用户时）
     */
    public static void clear() {
        // Reset to empty before the request, so until the new answer arrives every feature reads
        // as unauthorized and every URL as empty.
        auth = new JSONObject();
        PrefsUtils.remove("SoftAuth");
        refresh();
    }

    public static boolean isAuthorized() {
        return getAuth().optBoolean("IsAuth");
    }

    public static boolean isAuthed() {
        return isAuthorized();
    }

    public static boolean isLoggedIn() {
        return isAuthorized();
    }

    public static boolean isAuthCodeEnabled() {
        return getAuth().optBoolean("AuthCode");
    }

    public static boolean isQrCodeEnabled() {
        return getAuth().optBoolean("QrCode");
    }

    public static boolean isPayCodeEnabled() {
        return isQrCodeEnabled();
    }

    public static boolean isPaymentCode() {
        return getAuth().optBoolean("PaymentCode");
    }

    public static boolean isCardPackageEnabled() {
        return getAuth().optBoolean("CardPackage");
    }

    public static boolean isLanguageEnabled() {
        return getAuth().optBoolean("Language");
    }

    public static boolean isLanguageSwitchEnabled() {
        return isLanguageEnabled();
    }

    public static String getUrl() {
        return getAuth().optString("Url");
    }

    public static String getCardPackageUrl() {
        return getAuth().optString("CardPackageUrl");
    }

    public static String getFeedbackUrl() {
        return getAuth().optString("FeedbackUrl");
    }

    public static String getRecommendUrl() {
        return getAuth().optString("RecommendUrl");
    }

    public static String getChangeAccountUrl() {
        return getAuth().optString("ChangeAccountUrl");
    }

    public static String getLogoutUrl() {
        return getAuth().optString("LogoutUrl");
    }

    public static AuthModel.PrivacyPolicyBean getPrivacyPolicy() {
        JSONObject policy = getAuth().optJSONObject("privacyPolicy");
        // Gson maps the isOpen and verson keys onto the bean. When privacyPolicy is absent or not
        // an object, the result is null.
        return policy == null ? null : new Gson().fromJson(policy.toString(), AuthModel.PrivacyPolicyBean.class);
    }

    public static AuthModel.SeasBean getSeasBean() {
        JSONObject seas = getAuth().optJSONObject("seas");
        return seas == null ? null : new Gson().fromJson(seas.toString(), AuthModel.SeasBean.class);
    }

    public static String getSelectedSea() {
        return PrefsUtils.getString("selectedSea");
    }

    public static void setSelectedSea(String sea) {
        PrefsUtils.putString("selectedSea", sea);
    }
}
