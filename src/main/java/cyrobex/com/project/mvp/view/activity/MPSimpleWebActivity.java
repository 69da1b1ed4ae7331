/*
 * Shows a web page whose address and type come from the intent extras "URL" and "TYPE". The type
 * also becomes pageTag and, for "express_msg", sets the title. onCreate sets up the title bar,
 * then the web view, then loads the content, and loadContent starts the timer that runs the page
 * progress task.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.view.View;

import java.util.Timer;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.view.activity.base.WebViewActivity;

/**
 * 简单web页
 * 物流追踪
 */
public class MPSimpleWebActivity extends WebViewActivity {
    private String type = "";
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if (getIntent() != null) {
            type = getIntent().getStringExtra("TYPE");
            url = getIntent().getStringExtra("URL");
            pageTag = type;
        }
        setupTitleBar();
        initWebView();
        loadContent();
    }

    public void setupTitleBar() {
        initTitleBar();
        setMessageTextVisible(View.VISIBLE);
        setMessageIconVisible(View.GONE);
        setBackVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setRightTextVisible(View.GONE);
        setTitleBackground(R.color.color_red);
    }

    public void loadContent() {
        // Only "express_msg" sets a title text; any other type leaves the title as it was.
        if (type.equals("express_msg")) {
            setMessageText("查看物流");
        }
        // With an empty URL nothing loads, and the loading layout stays visible.
        if (!url.equals("")) {
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
        pageTimer = new Timer();
        // Runs ProgressTask at once and then every 60 ms.
        pageTimer.schedule(new ProgressTask(), 0, 60);
    }
}
