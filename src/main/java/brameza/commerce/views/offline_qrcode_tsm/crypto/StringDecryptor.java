/*
 * Decrypts hex-encoded RSA ciphertext to UTF-8 text, using the key string held in the method,
 * through HexDecoder and RsaDecryptor.
 */
package brameza.commerce.views.offline_qrcode_tsm.crypto;

import java.nio.charset.StandardCharsets;

public class StringDecryptor {
    public static String decrypt(String hexString) throws Exception {
        // Null, empty or blank input returns "" without any crypto work.
        if (hexString == null || hexString.equals("") || hexString.trim().equals("")) {
            return "";
        }
        byte[] encryptedBytes = HexDecoder.hexToBytes(hexString);
        String privateKeyAfter = "YOUR_RSA_PRIVATE_KEY_BASE64";
        byte[] decryptedBytes = RsaDecryptor.rsaDecrypt(encryptedBytes, privateKeyAfter);
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }
}
