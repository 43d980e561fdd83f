package brameza.commerce.views.offline_qrcode_new_card.net;

/** The answer of an {@link OfflineQrApi} request: its parsed body, or the message of its failure. */
public interface ResultCallback {
    <T> void onSuccess(T data);

    void onFailure(String msg);
}
