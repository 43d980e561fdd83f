package brameza.commerce.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Parameters of a base-server call: the given ones plus "time" (yyyyMMddHHmmss) and the
 * "md5string" flag, which RequestSender.postForm replaces by the signature of the final map.
 */
public class RequestParamUtils {

	public static HashMap<String, String> buildParams(HashMap<String, String> params) {
		HashMap<String, String> result = new HashMap<String, String>(params);
		result.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
		result.put("md5string", SignUtils.md5(SignUtils.sortParams(result)).toLowerCase());
		return result;
	}
}
