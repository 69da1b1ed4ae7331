/*
 * Crash handler: init stores the previous default uncaught-exception handler and installs this
 * singleton, so any uncaught error reaches uncaughtException. That calls handleException, which
 * shows a toast on a helper thread, gathers the app version and Build fields into deviceInfo,
 * appends a report to a daily log file, and waits three seconds. Because handleException returns
 * false on every path, control then passes to the saved handler when there is one; otherwise the
 * process is killed.
 */
package cyrobex.com.project.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 崩溃统计
 */
public class AppManager implements Thread.UncaughtExceptionHandler {

    /**
     * Filled by collectDeviceInfo and read by saveCrashLog; it is a HashMap, so report lines come
     * out in no fixed order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static AppManager instance = new AppManager();
    private Context context;
    /**
     * The pattern has day precision, so all crashes on the same day append to one file.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    private boolean handleException(Throwable error) {
        if (error == null)
            return false;
        error.printStackTrace();
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the thread that shows it; this new thread prepares one
                // and then loops so the message is displayed.
                Looper.prepare();
                ToastUtils.show(
                        context,
                        "很抱歉,程序出现异常,即将退出.",
                        Toast.LENGTH_LONG);
                Looper.loop();
            }
        }.start();
        collectDeviceInfo(context);
        saveCrashLog(error);
        try {
            // Gives the toast about three seconds on screen before the handler continues.
            Thread.sleep(3000);
        } catch (InterruptedException error1) {
            LogUtils.logError("CrashHandler", "error : " + error1);
        }
        return false;
    }

    public String saveCrashLog(Throwable error) {
        StringBuffer errorReport = new StringBuffer();
        errorReport.append("\n");
        errorReport.append(new Date().toLocaleString()).append("\n");
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            errorReport.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        error.printStackTrace(printWriter);
        // Walks the cause chain, printing each cause's trace after the top-level one.
        Throwable cause = error.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        errorReport.append(info.toString());
        try {
            String timestamp = dateFormat.format(new Date());
            String fileName = "crash-" + timestamp + ".log";
            // Without mounted external storage nothing is written, yet the file name is still
            // returned; null comes back only when an exception is thrown while writing.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File dir = new File(StoragePaths.CRASH_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(StoragePaths.CRASH_DIR
                        + fileName, true);
                fos.write(errorReport.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must run before any crash is handled: it sets the context used for the toast and device
     * info, and saves the handler that uncaughtException falls back to.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException error) {
            LogUtils.logError(
                    "CrashHandler",
                    "an error occured when collect package info "
                            + error);
        }
        // Reads every declared field of Build by reflection with a null receiver; a field that
        // cannot be read or holds null throws and is logged, and the loop continues with the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                LogUtils.logDebug("CrashHandler", field.getName() + " : "
                        + field.get(null));
            } catch (Exception error) {
                LogUtils.logError(
                        "CrashHandler",
                        "an error occured when collect crash info "
                                + error);
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        boolean handle = handleException(error);
        // handleException returns false, so when a handler was saved this branch always runs,
        // delegating the crash and then clearing user data.
        if (!handle && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
            KeyboardUtils.clearUserData(context);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException error1) {
                LogUtils.logError("CrashHandler", "error : " + error1);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}
