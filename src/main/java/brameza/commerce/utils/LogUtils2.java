package brameza.commerce.utils;

import android.util.Log;

/**
 * Debug trace to logcat under the tag "LogUtils2".
 */
public class LogUtils2 {

	public static void log(String msg) {
		Log.d("LogUtils2", String.valueOf(msg));
	}
}
