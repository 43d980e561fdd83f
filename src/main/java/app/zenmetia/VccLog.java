/*
 * Thin wrappers over android.util.Log that prefix every tag with "VCCSDK_", followed by the given
 * module name or "Common" when none is passed, at debug or error level.
 */
package app.zenmetia;

public class VccLog {
    public static void logDebug(String moduleName, String msg) {
        String tag = "VCCSDK_" + moduleName;
        android.util.Log.d(tag, msg);
    }

    public static void logError(String moduleName, String msg) {
        String tag = "VCCSDK_" + moduleName;
        android.util.Log.e(tag, msg);
    }

    public static void logDebug(String msg) {
        String tag = "VCCSDK_Common";
        android.util.Log.d(tag, msg);
    }

    public static void logError(String msg) {
        String tag = "VCCSDK_Common";
        android.util.Log.e(tag, msg);
    }
}
