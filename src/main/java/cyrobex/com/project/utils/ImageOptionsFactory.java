package cyrobex.com.project.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 获取显示选项
 */
public class ImageOptionsFactory {
    private static com.b.a.b.d_2 imageLoader = null;

    private ImageOptionsFactory() {
    }

    public static com.b.a.b.c_2 buildDisplayOptions(int resId, int failResId, int loadingResId) {
        return new com.b.a.b.c_2.a_2().a(resId).b(loadingResId).c(failResId).b(true)
                .c(true).d(true).a(com.b.a.b.a.d_2.EXACTLY).a(Bitmap.Config.RGB_565).a(true).a();
    }

    public static com.b.a.b.d_2 getImageLoader(Context context) {
        if (imageLoader == null) {
            synchronized (ImageOptionsFactory.class) {
                if (imageLoader == null) {
                    imageLoader = com.b.a.b.d_2.a();
                    initImageLoader(context, imageLoader);
                }
            }
        }
        return imageLoader;
    }

    public static void initImageLoader(Context context, com.b.a.b.d_2 imageLoader) {
        File cacheDir = com.b.a.c.e_2.b(context, "imageloader/Cache");
        imageLoader.a(new com.b.a.b.e_2.a_2(context).a(3).b(3).a(new com.b.a.a.b.a.c_2(10 * 1024 * 1024))
                .c(10 * 1024 * 1024).a(new com.b.a.a.a.b.c_2()).d(100 * 1024 * 1024)
                .a(new com.b.a.a.a.a.b_2(cacheDir)).a(com.b.a.b.c_2.t()).a().b());
    }
}
