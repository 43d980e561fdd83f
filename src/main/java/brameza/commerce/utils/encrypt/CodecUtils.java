package brameza.commerce.utils.encrypt;

import android.util.Base64;

/**
 * Base64 text to bytes (images sent as Base64, e.g. the avatar). Text that is not Base64 gives
 * an empty array.
 */
public class CodecUtils {

	public static byte[] decode(String text) {
		if (text == null)
			return new byte[0];
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
