/*
 * Application entry point that keeps itself in a static field and runs one-time setup in a fixed
 * order: crash logging, storage directories, rich-text editor context and screen metrics, image
 * loader, then the file downloader.
 */
package cyrobex.com.project;

import com.liulishuo.filedownloader.FileDownloader;

import org.litepal.LitePalApplication;

import cyrobex.com.project.mvp.view.widget.richedittext.config.AppContext;
import cyrobex.com.project.mvp.view.widget.richedittext.config.ScreenUtils;
import cyrobex.com.project.utils.AppManager;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.StoragePaths;

public class MyApplication extends LitePalApplication {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup step, so instance is non-null for the rest of the
        // process once onCreate has run.
        instance = this;
        // 崩溃日志
        AppManager.getInstance().init(this);
        StoragePaths.ensureDirs();
        // 富文本编辑器
        AppContext.setContext(this);
        ScreenUtils.initMetrics(this);
        // 图片加载
        ImageOptionsFactory.getImageLoader(this);
        FileDownloader.setup(this);
    }
}
