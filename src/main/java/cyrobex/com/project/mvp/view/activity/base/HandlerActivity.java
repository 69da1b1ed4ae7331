/*
 * Gives each screen two message queues: one on the thread that constructs the activity, normally
 * the main thread, and one on a per-activity HandlerThread that is started in onCreate and quit in
 * onDestroy. Messages sent through the post methods come back in onMainMessage or onWorkerMessage,
 * which subclasses override. Both handlers hold the activity only through a weak reference.
 */
package cyrobex.com.project.mvp.view.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 带主线程和工作线程Handler的界面基类
 */

public class HandlerActivity extends AppCompatActivity {

	// 要把handler声明成这样的内部类，不能声明成匿名内部类，因为当activity结束的时候，handler存在的生命周期不是一致的，会内存泄露
	private static class MainHandler extends Handler {
		// 弱引用持有外部类
		private final WeakReference<HandlerActivity> activityRef;

		public MainHandler(HandlerActivity base) {
			activityRef = new WeakReference<>(base);
		}

		/**
		 * A message that arrives after the activity has been collected is dropped rather than
		 * delivered.
		 */
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (activityRef.get() != null) {
				activityRef.get().onMainMessage(message);
			}
		}

	}

	private static class WorkerHandler extends Handler {
		// 弱引用持有外部类
		private final WeakReference<HandlerActivity> activityRef;

		WorkerHandler(HandlerActivity base, Looper looper) {
			super(looper);
			activityRef = new WeakReference<>(base);
		}

		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (activityRef.get() != null) {
				activityRef.get().onWorkerMessage(message);
			}
		}
	}

	/**
	 * Built at construction with the no-argument Handler constructor, so it binds to the looper of
	 * the constructing thread.
	 */
	protected Handler mainHandler = new MainHandler(this);
	protected WorkerHandler workerHandler;
	protected HandlerThread workerThread;

	public void onMainMessage(Message message) {

	}

	public void onWorkerMessage(Message message) {

	}

	public void postToMain(Message message) {
		mainHandler.sendMessage(message);
	}


	/**
	 * workerHandler stays null until onCreate runs, and a message posted before then is silently
	 * dropped.
	 */
	public void postToWorker(Message message) {
		if (workerHandler != null) {
			workerHandler.sendMessage(message);
		}
	}

	public void postEmptyToMain(int message) {
		mainHandler.sendEmptyMessage(message);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass name in the thread name lets the worker threads of different screens be
		// told apart.
		workerThread = new HandlerThread("activity worker:"
				+ getClass().getSimpleName());
		workerThread.start();
		workerHandler = new WorkerHandler(this, workerThread.getLooper());
		Log.d("#当前位置在#", getClass().getSimpleName());
	}

	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper ends the worker thread and discards any worker messages still
		// queued, so that pending work never runs.
		if (workerHandler != null && workerHandler.getLooper() != null) {
			workerHandler.getLooper().quit();
		}
	}

	protected void onPause(){
		super.onPause();
	}

	protected void onResume(){
		super.onResume();
	}

	public void postEmptyToWorker(int message) {
		if (workerHandler != null) {
			workerHandler.sendEmptyMessage(message);
		}
	}


}
