package brameza.commerce.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with Base64 text: encrypt(key, plain) and its inverse decode(text),
 * which uses the app's key "KEY_HERE" (the key the senders encrypt with). Text that does not
 * decode gives "".
 */
public class CodecUtils {
	private static final String KEY = "KEY_HERE";

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}

	public static String encrypt(String key, String plain) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decode(String text) {
		try {
			byte[] in = Base64.decode(text, Base64.DEFAULT);
			return new String(cipher(Cipher.DECRYPT_MODE, KEY).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.w("CodecUtils", "decode failed: " + e);
			return "";
		}
	}
}
