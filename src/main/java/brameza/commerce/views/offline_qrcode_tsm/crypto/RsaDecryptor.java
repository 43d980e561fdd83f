/*
 * Decrypts RSA ciphertext with a PKCS#8 private key given as Base64 text. It splits the input into
 * 128-byte blocks and joins the plaintext of each. decryptHex adds hex decoding on the way in and
 * UTF-8 text on the way out.
 */
package brameza.commerce.views.offline_qrcode_tsm.crypto;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaDecryptor {

    /**
     * The constructor is package-private because every method is static.
     */
    RsaDecryptor() {
    }

    /** The hex text decrypted with the given key, as UTF-8 (StringDecryptor with the caller's key). */
    public static String decryptHex(String privateKey, String hexString) {
        try {
            return new String(rsaDecrypt(HexDecoder.hexToBytes(hexString), privateKey), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any decoding, key or padding failure surfaces as one unchecked exception, with the
            // cause kept.
            throw new IllegalStateException("cannot decrypt with this key", e);
        }
    }

    public static byte[] rsaDecrypt(byte[] encryptedBytes, String privateKeyString) throws Exception {
        byte[] keyBytes = KeyDecoder.decodeKey(privateKeyString);
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, privateKey);
        int len = encryptedBytes.length;
        int offset = 0;
        byte[] cache = null;
        int i = 0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // 按128字节分块解密
        while (len - offset > 0) {
            int length = len - offset;
            if (length > 128) {
                cache = cipher.doFinal(encryptedBytes, offset, 128);
            } else {
                cache = cipher.doFinal(encryptedBytes, offset, len - offset);
            }
            bout.write(cache, 0, cache.length);
            i++;
            offset = i * 128;
        }
        byte[] decryptedBytes = bout.toByteArray();
        bout.close();
        return decryptedBytes;
    }
}
