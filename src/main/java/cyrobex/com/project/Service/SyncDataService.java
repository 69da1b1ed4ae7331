/*
 * Background service that starts an upload every ten minutes, and starts a download sync whenever
 * a broadcast with action upload_data_success arrives. A self-reposting Runnable on a Handler
 * drives the timer, and the receiver is registered in onCreate. onDestroy removes both, so neither
 * fires once the service is stopped.
 */
package cyrobex.com.project.Service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import cyrobex.com.project.utils.SyncManager;
import cyrobex.com.project.utils.UploadSyncUtils;

/**
 * 后台定时同步:先上传,上传成功后下载
 */
public class SyncDataService extends Service {

    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes; the first upload also waits this long, because
     * onCreate posts with the same delay.
     */
    private static final long SYNC_PERIOD = 10 * 60 * 1000;

    private Handler handler = new Handler();

    private Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            // 为3时发送普通广播
            UploadSyncUtils.uploadMode = 3;
            UploadSyncUtils.startUpload(null);
            // Reposting itself after each run keeps the cycle going; only removeCallbacks in
            // onDestroy ends it.
            handler.postDelayed(this, SYNC_PERIOD);
        }
    };

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SyncManager.getInstance().startSync((Activity) null);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the timer is posted, so the first upload's success broadcast can
        // already be caught.
        registerReceiver(uploadReceiver, new IntentFilter("upload_data_success"));
        handler.postDelayed(syncTask, SYNC_PERIOD);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(syncTask);
        unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }
}
