package brameza.commerce.utils.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

/**
 * The "request" field of the open-API calls: the JSON text in Base64.
 */
public class RequestEncoder {

	public static String encode(JSONArray request) {
		return Base64.encodeToString(request.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
