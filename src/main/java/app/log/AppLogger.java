package app.log;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The app's logger: each call formats fmt with args (String.format) and writes it to logcat
 * under the tag "AppLogger". A format that does not fit its arguments is logged as is, followed
 * by the arguments.
 */
public class AppLogger {
    private static final String TAG = "AppLogger";

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0)
            return String.valueOf(fmt);
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return fmt + " " + Arrays.toString(args);
        }
    }

    public static void log(String fmt, Object... args) {
        Log.v(TAG, format(fmt, args));
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }
}
