/*
 * Checks for app updates, asks the user to update, downloads the new APK and hands it to the
 * system installer. showUpdateDialog records when the check ran and shows a prompt whose buttons
 * go to UpdateClickListener. Confirming swaps the prompt for a progress dialog and calls
 * downloadApk, whose listener moves the progress bar and calls installApk when the download
 * finishes. The prompt is kept in the static dialog field shared by showUpdateDialog and the
 * listener, while the progress dialog is passed down explicitly. Both download and install name
 * the file from the package name plus the server's app version and require it to resolve inside
 * StoragePaths.APK_DIR; install also requires the archive's package name and signatures to match
 * the running app.
 */
package cyrobex.com.project.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import cyrobex.com.project.R;
import cyrobex.com.project.http.HttpCallback;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.mvp.model.VersionBean;

/**
 * @Description: 版本检测
 */
public class VersionUtils {

    /**
     * Prompt from the latest showUpdateDialog call; each call overwrites it, and
     * UpdateClickListener dismisses it.
     */
    private static Dialog dialog;

    /**
     * Returns positive when curVerStr is newer, negative when it is older, and 0 when they are
     * equal or either is null; only the sign matters. Segments come from splitting on runs of
     * non-alphanumerics and are compared in pairs: "1.2.10" against "1.2.9" gives 10 - 9 = 1.
     */
    public static int compareVersion(String curVerStr, String newVerStr) {
        int flage = 0;
        if (curVerStr != null && newVerStr != null) {
            String[] vers1 = curVerStr.split("[^a-zA-Z0-9]+");
            String[] vers2 = newVerStr.split("[^a-zA-Z0-9]+");
            int length = Math.min(vers1.length, vers2.length);
            // Runs one step past the shorter array so the length checks can settle ties once every
            // shared segment matched: "1.2" against "1.2.1" reaches i = 2 == vers1.length and
            // returns -1.
            for (int i = 0; i <= length; ++i) {
                if (i == vers1.length) {
                    if (i != vers2.length) {
                        flage = -1;
                    }
                    break;
                }
                if (i == vers2.length) {
                    flage = 1;
                    break;
                }
                // A segment that is non-numeric, or too large for int, counts as Integer.MAX_VALUE
                // and so sorts after any number: "1.beta" against "1.2" gives a positive result.
                int ver1 = Integer.MAX_VALUE;
                try {
                    ver1 = Integer.parseInt(vers1[i]);
                } catch (Exception e) {
                }
                int ver2 = Integer.MAX_VALUE;
                try {
                    ver2 = Integer.parseInt(vers2[i]);
                } catch (Exception e) {
                }
                int res = ver1 - ver2;
                if (res != 0) {
                    flage = res;
                    break;
                } else {
                    // Equal numeric values can still differ as text, as with "01" and "1", or with
                    // two non-numeric segments such as "alpha" and "beta"; String.compareTo breaks
                    // the tie.
                    res = vers1[i].compareTo(vers2[i]);
                    if (res != 0) {
                        flage = res;
                        break;
                    }
                }
            }
        }
        return flage;
    }

    public static void downloadApk(final Activity activity, final Dialog dialog,
                                   final ProgressBar updateProgress, final VersionBean version) {
        // The download starts only with a non-empty URL and a target path that stays under APK_DIR
        // after canonicalizing; otherwise nothing happens and the passed dialog stays open.
        if (version != null && !TextUtils.isEmpty(version.getUrl())
                && isInApkDir(new File(StoragePaths.APK_DIR + KeyboardUtils.getPackageName(activity)
                        + version.getAppVersion()))) {
            FileDownloader.getImpl().create(version.getUrl())
                    .setPath(StoragePaths.APK_DIR + KeyboardUtils.getPackageName(activity)
                            + version.getAppVersion())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                        }

                        // The maximum is reset from totalBytes on every callback, so the bar
                        // follows the size the download reports.
                        @Override
                        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            if (updateProgress != null) {
                                updateProgress.setMax(totalBytes);
                                updateProgress.setProgress(soFarBytes);
                            }
                        }

                        @Override
                        protected void connected(BaseDownloadTask baseDownloadTask, String s, boolean b, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void retry(BaseDownloadTask baseDownloadTask, Throwable throwable, int attempt, int soFarBytes) {

                        }

                        @Override
                        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                        }

                        // Installs here only when FileDownloader reused a file that was already
                        // downloaded; a fresh download installs in completed.
                        @Override
                        protected void blockComplete(BaseDownloadTask baseDownloadTask) {
                            VersionUtils.dismissDialog(dialog);
                            if (baseDownloadTask.isReusedOldFile()) {
                                VersionUtils.installApk(activity, version);
                            }
                        }

                        @Override
                        protected void completed(BaseDownloadTask baseDownloadTask) {
                            VersionUtils.dismissDialog(dialog);
                            VersionUtils.installApk(activity, version);
                        }

                        // Any failure shows a toast and closes the progress dialog; nothing here
                        // retries.
                        @Override
                        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                            ToastUtils.show(activity, "数据下载异常,请稍后再试", Toast.LENGTH_SHORT);
                            VersionUtils.dismissDialog(dialog);
                        }

                        @Override
                        protected void warn(BaseDownloadTask baseDownloadTask) {

                        }
                    }).start();
        }
    }

    /**
     * Delegates entirely to HttpClient; the caller's callback receives the result.
     */
    public static void checkUpdate(Activity activity, HttpCallback callback) {
        HttpClient.request(activity, callback);
    }

    public static void showUpdateDialog(Activity activity, VersionBean version) {
        String updateMessage = "";
        // Any exception is swallowed, so a failure leaves no dialog and shows no error.
        try {
            // The timestamp is saved to CurrentUserHolder.token and to preferences before version
            // is checked, so a null version still counts as a finished check.
            CurrentUserHolder.token = DateUtils.getCurrentDateTime();
            PreferenceUtils.putString(activity,
                    "latest_check_update_time",
                    CurrentUserHolder.token);
            if (version != null) {
                updateMessage = !TextUtils.isEmpty(version.getContent()) ? version
                        .getContent() : updateMessage;
                // Missing content leaves the message empty; the dialog goes into the static field
                // so the button listener can close it.
                dialog = DialogUtils.showMessageDialog(activity,
                        "版本更新", updateMessage, new UpdateClickListener(activity, version));
                DialogUtils.showFullWidth(dialog, activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the prompt's confirm and cancel buttons, keeping the activity and version for the
     * download that confirm starts.
     */
    public static class UpdateClickListener implements View.OnClickListener {

        private VersionBean version;
        private Activity activity;

        public UpdateClickListener(Activity activity, VersionBean version) {
            this.version = version;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_btn: {
                    // Closes the prompt before the progress dialog is shown.
                    dismissDialog(dialog);
                    LayoutInflater layoutInflater = LayoutInflater
                            .from(activity);
                    View view = layoutInflater
                            .inflate(R.layout.dialog_download, null);
                    LinearLayout dialog_view = (LinearLayout) view
                            .findViewById(R.id.dialog_view);
                    ProgressBar updateProgress = (ProgressBar) view
                            .findViewById(R.id.update_progress);
                    // This local dialog hides the static field; it goes to downloadApk, whose
                    // listener dismisses it on completion or error.
                    final Dialog dialog = new Dialog(v.getContext(), R.style.loading_frame);
                    // A mandatory update cannot be dismissed by back or by touching outside, so
                    // the user stays on the progress dialog.
                    if (version.getIsMandatory()) {
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                    } else {
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
                    dialog.show();
                    downloadApk(activity, dialog, updateProgress,
                            version);
                    break;
                }
                case R.id.cancel_btn:
                    // For a mandatory update cancel does nothing and the prompt stays up.
                    if (!version.getIsMandatory()) {
                        dismissDialog(dialog);
                    }
                    break;
            }
        }
    }

    /**
     * Ignores null and dialogs that are not showing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void installApk(Context context, VersionBean version) {
        // Deletes an APK named for the installed version code, left over from an earlier update.
        File oldFile = new File(StoragePaths.APK_DIR,
                KeyboardUtils.getPackageName(context)
                        + KeyboardUtils.getVersionCode(context));
        if (oldFile.exists()) {
            oldFile.delete();
        }
        File file = new File(StoragePaths.APK_DIR,
                KeyboardUtils.getPackageName(context)
                        + version.getAppVersion());
        // The installer opens only if the file exists, resolves inside APK_DIR and carries this
        // app's package name and signing certificates; otherwise the method returns without a
        // message.
        if (file.exists() && isInApkDir(file) && hasSameSignature(context, file)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // Android 7起不能把file://交给安装器,经FileProvider授权它读取
            intent.setDataAndType(
                    FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                    "application/vnd.android.package-archive");
            // NEW_TASK lets a Context that is not an Activity start the installer; the read grant
            // lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, and requiring the prefix base plus separator
     * rejects the directory itself and siblings: with base "/d/apk", "/d/apk2/f" fails.
     */
    private static boolean isInApkDir(File file) {
        try {
            String base = new File(StoragePaths.APK_DIR).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Signature arrays must match element by element in the same order; an unreadable archive, a
     * different package name or any exception yields false.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
