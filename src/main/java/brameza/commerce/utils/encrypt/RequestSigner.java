package brameza.commerce.utils.encrypt;

import java.util.Map;

import brameza.commerce.utils.SignUtils;

/**
 * The "sign" field of the open-API calls: lower-case MD5 of the parameters sorted by name.
 */
public class RequestSigner {

	public static String sign(Map<String, String> params) {
		return SignUtils.md5(SignUtils.sortParams(params)).toLowerCase();
	}
}
