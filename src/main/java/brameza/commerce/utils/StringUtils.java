package brameza.commerce.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import brameza.commerce.application.XuePayApplication;

/**
 * Text helpers and the device id.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The phone's IMEI when the app may read it, otherwise the Android id; "" when neither is
	 * known.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei() {
		Context context = XuePayApplication.getContext();
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				id = tm.getDeviceId();
		} catch (SecurityException e) {
			id = null;
		}
		if (isEmpty(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getDeviceId() {
		return getImei();
	}

	/**
	 * The host name of url ("" when it has none).
	 */
	public static String getHost(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	public static String stripSpaces(String text) {
		return text == null ? "" : text.replace(" ", "");
	}

	/**
	 * The code in groups of four characters separated by spaces, as printed under a bar code.
	 */
	public static String formatSpaced(String code) {
		if (code == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < code.length(); i++) {
			if (i > 0 && i % 4 == 0)
				sb.append(' ');
			sb.append(code.charAt(i));
		}
		return sb.toString();
	}

	public static String formatBarCode(String code) {
		return formatSpaced(stripSpaces(code));
	}
}
