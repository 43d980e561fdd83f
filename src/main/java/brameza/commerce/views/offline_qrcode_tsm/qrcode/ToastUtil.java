/*
 * Shows long toasts through a context stored by init. Until init has run, or when the text is
 * empty, showToast does nothing.
 */
package brameza.commerce.views.offline_qrcode_tsm.qrcode;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 简单的Toast工具
 */
public class ToastUtil {

    private static Context appContext;
    private static Toast toast;

    public ToastUtil() {
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Only the first context passed in is kept; later calls are ignored.
        if (appContext == null) appContext = context;
    }

    /**
     * 弹出Toast
     */
    public static void showToast(String msg) {
        try {
            if (appContext == null || TextUtils.isEmpty(msg)) return;
            // The previous toast is cancelled first, so only the latest message stays on screen.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(appContext, "", Toast.LENGTH_LONG);
            toast.setText(msg);
            toast.show();
        } catch (Exception e) {
            // Failures are printed, not passed to the caller.
            e.printStackTrace();
        }
    }
}
