/*
 * Decodes a Base64 key string into raw bytes using Android's Base64 default flags.
 */
package brameza.commerce.views.offline_qrcode_tsm.crypto;

public class KeyDecoder {
    public static byte[] decodeKey(String str) throws Exception {
        return android.util.Base64.decode(str.getBytes(), android.util.Base64.DEFAULT);
    }
}
