package brameza.commerce.views.offline_qrcode_new_card.net;

import com.google.gson.Gson;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.model.UserMe;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeManager;

/**
 * The new card's offline QR requests, sent to the pay server's offline endpoints as OfflineQrCodeManager sends them:
 * the bar code (brameza.pay.getofflienbarcode, pay flag "00") and the key (brameza.pay.getockeypara with no transport
 * key, so the key comes sealed for the app's RSA key in the new card's answer). A request that fails ends at its
 * callback's failure with the load-error text.
 */
public class OfflineQrApi {
    private static final OfflineQrApi instance = new OfflineQrApi();

    public static OfflineQrApi getInstance() {
        return instance;
    }

    public void requestBarCode(String token, String account, ResultCallback callback) {
        OfflineQrCodeManager.getInstance().fetchOfflineBarcode(account, "", "00", "", (type, code, o) -> {
            if (code == 0) {
                callback.onSuccess(new OfflineBarCode("0000"));
            } else {
                callback.onFailure(type == 0 ? o.toString() : XuePayApplication.getContext().getString(R.string.err_load_data));
            }
        });
    }

    public void requestQr2Key(String token, ResultCallback callback) {
        OfflineQrCodeManager.getInstance().requestOfflineKey("", UserMe.load().getAccount(), (type, code, o) -> {
            if (code == 0) {
                callback.onSuccess(new Gson().fromJson(o.toString(), OfflineQr2Key.class));
            } else {
                callback.onFailure(XuePayApplication.getContext().getString(R.string.err_load_data));
            }
        });
    }
}
