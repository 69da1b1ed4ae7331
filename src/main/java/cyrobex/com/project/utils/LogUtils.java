/*
 * Thin wrappers over android.util.Log at the error, debug and info levels. The short aliases only
 * delegate: log and d go to debug, info to info, and error and e to error. Changing a level method
 * therefore changes its aliases too.
 */
package cyrobex.com.project.utils;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) { logDebug(tag, msg); }

    public static void d(String tag, String msg) { logDebug(tag, msg); }

    public static void info(String tag, String msg) { logInfo(tag, msg); }

    public static void error(String tag, String msg) { logError(tag, msg); }

    public static void e(String tag, String msg) { logError(tag, msg); }
}
