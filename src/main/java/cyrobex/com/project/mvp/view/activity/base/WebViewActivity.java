/*
 * Base activity that shows web pages in a WebView, with a progress bar, a retry overlay and
 * back-key history handling. initWebView binds views by id, so it must run after a layout with
 * those ids is set; it then configures settings and installs the chrome and page clients.
 * startProgress runs a Timer that moves the bar toward 95, and the chrome client's real progress
 * takes it from 95 to 100, hides it and calls onLoadComplete. A page error swaps the WebView for
 * the loading layout, whose click reloads currentUrl. onUrlOverride, onLoadComplete and
 * onLoadError are empty hooks for subclasses.
 */
package cyrobex.com.project.mvp.view.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * webview基类
 */

public class WebViewActivity extends TitleActivity {

	public WebView webView;
	protected Timer pageTimer;
	protected LinearLayout loadingLayout;
	protected String pageTag = "WebPage";
	/**
	 * The URL a tap on the loading layout reloads; here only shouldOverrideUrlLoading updates it,
	 * to the last link followed.
	 */
	public String currentUrl = "";
	public ProgressBar progressBar;
	/**
	 * Starts at 1 for the first page, rises with each link followed and falls with each back step,
	 * so back walks history only while above 1.
	 */
	public int navDepth = 1;
	private boolean initialFlag = true;


	public void onMainMessage(Message message) {
		super.onMainMessage(message);
		int what = message.what;
	}

	public void onUrlOverride(WebView view, String url) {

	}

	public void onWorkerMessage(Message message) {
		super.onWorkerMessage(message);
		int what = message.what;
	}

	protected void initWebView() {
		loadingLayout = (LinearLayout) findViewById(R.id.ll_shopping_loading);
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startProgress();
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(currentUrl);
			}
		});

		webView = (WebView) findViewById(R.id.web_view);
		// If the layout has no such bar, setProgress throws on null, the catch swallows it and
		// progressBar stays null, which later code checks for.
		try {
			progressBar = (ProgressBar) findViewById(R.id.webview_progress);
			progressBar.setProgress(0);
			progressBar.setMax(100);
		} catch (Exception e) {

		}
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Downloads are not handled in the WebView but handed to whatever app answers an
				// ACTION_VIEW intent for the URL.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		// When the network type is an empty string, cached pages are served even if stale;
		// otherwise normal HTTP cache rules apply.
		if (TextUtils.isEmpty(KeyboardUtils.getNetworkType(this))) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		// 10485760 bytes is 10 × 1024 × 1024, i.e. 10 MiB.
		webSettings.setAppCacheMaxSize(10485760L);
		webSettings.setDatabaseEnabled(true);


		// Database and app cache share one directory under the app's internal files.
		String appCachePath = getFilesDir() + "/webcache";
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);

		webSettings.setAllowFileAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Below 95 the bar is left to ProgressTask, so only real progress of 95 or more
				// moves it.
				if (newProgress >= 95 && progressBar != null) {
					progressBar.setProgress(newProgress);
				}
				if (newProgress == 100 && progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (newProgress == 100) {
					onLoadComplete();
				}
			}

			@Override
			public void onReachedMaxAppCacheSize(long requiredStorage,
												 long quota, WebStorage.QuotaUpdater quotaUpdater) {
				super.onReachedMaxAppCacheSize(requiredStorage, quota,
						quotaUpdater);
				// Each time the limit is hit the quota doubles, e.g. 10 MiB becomes 20 MiB.
				quotaUpdater.updateQuota(quota * 2);
			}

		});
		webView.setWebViewClient(new PageWebClient());
	}

	public void startProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			pageTimer = new Timer();
			// Ticks every 60 ms from now, one step per tick, so the bar reaches 95 after about 95
			// × 60 = 5.7 s.
			pageTimer.schedule(new ProgressTask(), 0, 60);
		}
	}

	public void onLoadComplete() {

	}

	protected void onDestroy() {
		// Stops the timer thread so no ticks run after the activity is gone.
		if (pageTimer != null) {
			pageTimer.cancel();
			pageTimer = null;
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack() && navDepth > 1) {
				navDepth--;
				webView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PageWebClient extends WebViewClient {

		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description,
					failingUrl);
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
					null);
			webView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			showToast("网络好像不太对劲,请检查");
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			onLoadError();
		}

		public boolean shouldOverrideUrlLoading(WebView view,
												String url) {
			// Returning false lets the WebView load the URL itself; the depth and URL are only
			// recorded.
			navDepth++;
			currentUrl = url;
			onUrlOverride(view, url);
			return false;
		}
	}

	public void onLoadError() {

	}

	public class ProgressTask extends TimerTask {
		/**
		 * Counts this task's own steps from 0, apart from the bar's value.
		 */
		int progress = 0;

		public void run() {
			// Keeps stepping while both the counter and the bar are under 95; once either reaches
			// 95 (the bar possibly via the chrome client) the timer is cancelled.
			if (progress < 95
					&& (progressBar == null || progressBar.getProgress() < 95)) {
				if (progressBar != null && progressBar.getProgress() < 95) {
					progress++;
					progressBar.setProgress(progress);
				}
			} else if (pageTimer != null) {
				pageTimer.cancel();
				pageTimer = null;
			}
		}
	}

}
