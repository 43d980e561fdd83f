package brameza.commerce.views.offline_qrcode_new_card.net;

/** The new card's bar code answer ("0000" is success). */
public class OfflineBarCode {
    private String respCode;

    public OfflineBarCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespCode() {
        return respCode;
    }
}
