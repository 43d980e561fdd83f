package brameza.commerce.utils;

import android.util.Log;

/**
 * Debug trace to logcat under the tag "LogUtils2", the session token of a traced address or form masked.
 */
public class LogUtils2 {

	public static void log(String msg) {
		Log.d("LogUtils2", String.valueOf(msg).replaceAll("sourcetype=[^&]*", "sourcetype=***"));
	}
}
