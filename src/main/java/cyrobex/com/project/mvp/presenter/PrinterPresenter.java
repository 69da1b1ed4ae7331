/*
 * Drives a printer service reached through an Android binding. init reads a URL and store name
 * from the launching Intent, reports them through the view's trackEvent, disables the print
 * control and binds the service. When the connection arrives, the control is enabled and the
 * printer is initialised on a TaskExecutor worker; a disconnect disables the control again.
 * printBarcode sends the store name, then a raster built by QrRasterEncoder, also off the calling
 * thread. Every printer call passes the one callback made during binding, and release unbinds the
 * same connection object before dropping the view references.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.ToggleView;
import cyrobex.com.project.utils.BitmapSaver;
import cyrobex.com.project.utils.LogUtils;
import cyrobex.com.project.utils.StoragePaths;
import cyrobex.com.project.utils.printer.QrRasterEncoder;
import cyrobex.com.project.utils.printer.TaskExecutor;

public class PrinterPresenter extends BasePresenter{

    private TitleActivity view;
    private ToggleView printView;
    private IWoyouService printerService;
    /**
     * Stays null until bindPrinterService builds it, and that happens before the bind starts, so
     * onServiceConnected always finds it set.
     */
    private ICallback callback = null;
    /**
     * Both start as empty strings so getUrl and getImagePath have a value before init;
     * getStringExtra replaces them with null when the Intent lacks the key.
     */
    private String url = "";
    private String storeName = "";

    public PrinterPresenter(TitleActivity view, ToggleView printView) {
        this.view = view;
        this.printView = printView;
    }

    @Override
    public void init(Intent extra, String ... params) {
        super.init(extra, params);

        // With no Intent the empty defaults stay, and trackEvent and the image path use them.
        if (extra != null) {
            url = extra.getStringExtra("url");
            storeName = extra.getStringExtra("storeName");
        }

        view.trackEvent(null, url, storeName);

        // The control stays disabled until onServiceConnected enables it, so printing is not
        // offered before a service reference exists.
        printView.setEnabled(false);
        bindPrinterService();
    }

    public void bindPrinterService(){

        LogUtils.d("TAG22", "checkAndInitBlueTooth");
        // onRunResult ignores results, and the other two methods only log, so print failures show
        // up only in the log.
        callback = new ICallback.Stub() {
            @Override
            public void onRunResult(boolean isSuc) {

            }

            @Override
            public void onReturnString(String printerinfo) {
                LogUtils.e("TAG22", "printlength:" + printerinfo + "\n");
            }

            @Override
            public void onRaiseException(int code, String msg) {
                LogUtils.e("TAG22", "onRaiseException: " + msg);
            }
        };

        // The intent names both the package and the action. startService before bindService keeps
        // the service running apart from this binding, and BIND_AUTO_CREATE creates it if it is
        // not yet running.
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        view.startService(intent);
        view.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Held in a field because release must pass this same instance to unbindService.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
            printView.setEnabled(false);
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // Converts the raw binder into the typed interface that every later printer call goes
            // through.
            printerService = IWoyouService.Stub.asInterface(service);
            printView.setEnabled(true);
            LogUtils.d("TAG22", "connected");
            // printerInit is a binder call, so it runs on the executor rather than on the main
            // thread, where this callback arrives.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        printerService.printerInit(callback);
                        LogUtils.d("TAG22", "init");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * The whole job is queued as one task so its calls reach the service in order: alignment 1,
     * the store name at size 30, the raw raster from encodeQrRaster(code, height), then two line
     * feeds. A RemoteException only prints a stack trace and skips the remaining steps.
     */
    public void printBarcode(final String code, final int height) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            try {
                printerService.setAlignment(1, callback);
                printerService.setFontSize(26.0F, callback);
                printerService.printTextWithFont(storeName+"\n", "", 30.0F, callback);
                printerService.setAlignment(1, callback);
            byte[] qr = QrRasterEncoder.encodeQrRaster(code, height);
            printerService.sendRAWData(qr, callback);
            printerService.lineWrap(2, callback);
            } catch (RemoteException e) {
            e.printStackTrace();
            }
        }
        });
    }

    /**
     * Returns whatever BitmapSaver.createQrCode reports; this presenter adds no logic of its own.
     */
    public boolean saveBitmap(String code, int height, int size, Bitmap bitmap, String imagePath) {
        return BitmapSaver.createQrCode(code, height, size, bitmap, imagePath);
    }

    public String getImagePath() {
        // The store name is used as the file name as it is, so storeName "A" gives IMAGE_DIR +
        // "A.jpg".
        String imagePath = StoragePaths.IMAGE_DIR+storeName+".jpg";
        return imagePath;
    }

    @Override
    public void onNewIntent(Intent extra, String ... params){
        super.onNewIntent(extra, params);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void release() {
        // This unbinds through view, so it must run before view is cleared.
        view.unbindService(conn);
        view = null;
        printView = null;
        super.release();
    }
}
