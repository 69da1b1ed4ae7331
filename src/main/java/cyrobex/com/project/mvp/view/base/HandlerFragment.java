/*
 * Adds two message paths to the visibility-aware base fragment. A main handler, bound to the
 * looper of the thread that constructs the fragment, forwards to onMessage. A worker
 * HandlerThread, started in setupView, has a handler that forwards to onWorkerMessage. Both
 * handlers hold the fragment weakly, so a queued message does not keep it reachable and is dropped
 * once it has been collected; onDestroy quits the worker looper.
 */
package cyrobex.com.project.mvp.view.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class HandlerFragment extends VisibilityFragment {
    protected Handler handler = new MessageHandler(this);
    protected HandlerThread workerThread;
    protected WorkerHandler workerHandler;

    public void onMessage(Message msg) {
    }

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);
        // The thread is named after the concrete subclass so each fragment's worker can be told
        // apart; getLooper below blocks until the started thread has prepared its looper.
        workerThread = new HandlerThread("fragment worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler(this, workerThread.getLooper());
    }

    public void onWorkerMessage(Message msg) {

    }

    public void sendEmptyMessage(int msgCode) {
        handler.sendEmptyMessage(msgCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (workerHandler != null && workerHandler.getLooper() != null) {
            // Looper.quit drops messages still queued, so onWorkerMessage is not called for them
            // after destruction.
            workerHandler.getLooper().quit();
        }
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<HandlerFragment> weakReference;

        public MessageHandler(HandlerFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                weakReference.get().onMessage(msg);
            }
        }
    }

    private static class WorkerHandler extends Handler {
        private final WeakReference<HandlerFragment> weakReference;

        WorkerHandler(HandlerFragment fragment, Looper looper) {
            super(looper);
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                weakReference.get().onWorkerMessage(msg);
            }
        }
    }
}
