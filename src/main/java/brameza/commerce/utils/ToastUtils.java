/*
 * Shows toasts. Every overload ends in show(context, text, duration): the text ones pass
 * Toast.LENGTH_SHORT, and the resource ones first turn the id into text with context.getString.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of a text or a string resource.
 */
public class ToastUtils {

	public static void show(Context context, CharSequence text, int duration) {
		// The application context is passed so the toast holds no reference to the calling
		// activity.
		Toast.makeText(context.getApplicationContext(), text, duration).show();
	}

	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showText(Context context, String text) {
		show(context, text);
	}

	public static void showTextRes(Context context, int resId) {
		show(context, resId);
	}
}
