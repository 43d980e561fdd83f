package brameza.commerce.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.Collection;

import org.json.JSONArray;

import brameza.commerce.application.XuePayApplication;

/**
 * The app's key/value settings (the default SharedPreferences of the application). A value is
 * read back under any of the getters: getString/get give "" when the key is absent, the number
 * getters 0 and getBoolean false. Parcels are kept as Base64 text.
 */
public class PrefsUtils {

	private static SharedPreferences prefs() {
		Context context = XuePayApplication.getContext();
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static Object raw(String key) {
		return prefs().getAll().get(key);
	}

	public static String getString(String key) {
		Object value = raw(key);
		return value == null ? "" : String.valueOf(value);
	}

	public static String get(String key) {
		return getString(key);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static void save(String key, String value) {
		putString(key, value);
	}

	public static boolean getBoolean(String key) {
		Object value = raw(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key) {
		return (int) getLong(key);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static long getLong(String key) {
		Object value = raw(key);
		if (value instanceof Number)
			return ((Number) value).longValue();
		try {
			return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	/**
	 * Stores a Boolean, Integer, Long or Float as itself, a collection as a JSON array and
	 * anything else as its text.
	 */
	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else if (value instanceof Collection)
			editor.putString(key, new JSONArray((Collection<?>) value).toString());
		else
			editor.putString(key, value == null ? null : String.valueOf(value));
		editor.apply();
	}

	public static boolean contains(String key) {
		return prefs().contains(key);
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	public static void clear() {
		prefs().edit().clear().apply();
	}

	/**
	 * The parcel stored under key, positioned at its start, or null when there is none.
	 */
	public static Parcel getParcel(String key) {
		String text = getString(key);
		if (text.length() == 0)
			return null;
		byte[] bytes = Base64.decode(text, Base64.DEFAULT);
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);
		return parcel;
	}

	public static void putParcel(String key, Parcel parcel) {
		String text = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
		parcel.recycle();
		putString(key, text);
	}
}
