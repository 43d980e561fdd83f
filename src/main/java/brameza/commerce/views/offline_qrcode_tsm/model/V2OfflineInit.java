/*
 * Fetches the V2 pay list for the logged-in account once per process and stores it for the offline
 * QR code checks. It also records whether the server answered with retcode 40024. A single lazily
 * created instance holds the inited flag. init returns at once after a transport-level success has
 * been seen, or when no account is stored. updateValidateTime separately asks OfflineQrCodeManager
 * to refresh the valid time, without a callback.
 */
package brameza.commerce.views.offline_qrcode_tsm.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import app.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.login.ResultCallback;
import brameza.commerce.model.UserMe;
import brameza.commerce.views.offline_qrcode_tsm.OfflineQrCodeHelper;
import brameza.commerce.views.offline_qrcode_tsm.OfflineBarCodeRepository;
import brameza.commerce.views.offline_qrcode_tsm.check.OfflineGenerateCheck;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeManager;

/**
 * 更新二维码信息，保证只调用一次
 */

public class V2OfflineInit {
    private static V2OfflineInit instance;
    /**
     * Set only inside the fetch callback, and only when the result code is 0.
     */
    private boolean inited = false;

    private V2OfflineInit() {
    }

    /**
     * Creates the shared instance on first use. The class lock is taken only while the instance is
     * still null.
     */
    public static V2OfflineInit getInstance() {

        if (instance == null) {
            synchronized (V2OfflineInit.class) {
                if (instance == null) {
                    instance = new V2OfflineInit();
                }
            }
        }
        return instance;
    }

    public void init() {
        if (inited) {
            return;
        }
        UserMe userMe = UserMe.load();
        if (TextUtils.isEmpty(userMe.getAccount())) {
            return;
        }
        OfflineBarCodeRepository.getInstance().fetchPayListV2(userMe
                .getAccount(), new ResultCallback() {
            @Override
            public void onResult(int tag, int code, Object obj) {
                if (code == 0) {
                    try {
                        JSONObject jsobj = new JSONObject(obj.toString());
                        // Retcode 0 and 40024 both store the returned pay list. 40024 additionally
                        // marks generation as prohibited, and 0 clears that mark.
                        if ("0".equals(jsobj.optString("retcode"))||"40024".equals(jsobj.optString("retcode"))) {
                            AppLogger.info("获取脱机二维码带有支付方式的接口V2------>%s", jsobj.toString());
                            OfflineQrCodeHelper.saveV2PayList(new Gson().fromJson(obj.toString(), V2PayList
                                    .class));
                            if ("40024".equals(jsobj.optString("retcode"))) {
                                new OfflineGenerateCheck().setProhibited(true);
                            } else {
                                new OfflineGenerateCheck().setProhibited(false);
                            }
                        } else {
                            Log.e("v2脱机二维码error:", jsobj.optString("errmsg"));
                        }
                    } catch (JSONException e) {
                        Log.e("v2脱机二维码error:", e.getMessage());
                        e.printStackTrace();
                    }
                    // This is set after any code-0 reply, including one with an error retcode or
                    // unparseable JSON. Only a non-zero code leaves it false, so a later init call
                    // fetches again.
                    inited = true;
                } else {
                    Log.e("v2脱机二维码error:", "支付平台异常");
                }
            }
        });
    }

    public void updateValidateTime() {
        // Passes a null callback, so the fetched valid time is not reported back here.
        OfflineQrCodeManager.getInstance().fetchValidTime((ResultCallback) null);
    }
}
