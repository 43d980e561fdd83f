package brameza.commerce.views.offline_qrcode_tsm.crypto;

public class KeyDecoder {
    public static byte[] decodeKey(String str) throws Exception {
        return d.a.a.a_2.a(str.getBytes());
    }
}
