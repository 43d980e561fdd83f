package brameza.commerce.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window brightness of the pay-code screens (0..255, 255 = full) so a scanner reads the code.
 */
public class StatusBarUtils {

	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	public static void setAlpha(Activity activity, int brightness) {
		setBrightness(activity, brightness);
	}

	public static void setStatusBarAlpha(Activity activity, int brightness) {
		setBrightness(activity, brightness);
	}
}
