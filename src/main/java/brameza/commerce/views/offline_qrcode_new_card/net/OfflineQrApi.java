package brameza.commerce.views.offline_qrcode_new_card.net;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;

/**
 * The new card's offline QR requests (bar code, QR key). No code in the app names the service
 * address of these requests, so each one ends at its callback's failure with the load-error text.
 */
public class OfflineQrApi {
    private static final OfflineQrApi instance = new OfflineQrApi();

    public static OfflineQrApi getInstance() {
        return instance;
    }

    public void requestBarCode(String token, String account, ResultCallback callback) {
        callback.onFailure(XuePayApplication.getContext().getString(R.string.err_load_data));
    }

    public void requestQr2Key(String token, ResultCallback callback) {
        callback.onFailure(XuePayApplication.getContext().getString(R.string.err_load_data));
    }
}
