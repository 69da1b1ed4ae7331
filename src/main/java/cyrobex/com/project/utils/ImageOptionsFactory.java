/*
 * Supplies Universal Image Loader display options and a shared ImageLoader that is configured on
 * first use. getImageLoader sets up the library singleton once, under a class lock with a second
 * null check, so concurrent first calls initialise it only once. Later calls return it without
 * taking the lock.
 */
package cyrobex.com.project.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 获取显示选项
 */
public class ImageOptionsFactory {
    private static ImageLoader imageLoader = null;

    private ImageOptionsFactory() {
    }

    public static DisplayImageOptions create(int resId, int failResId, int loadingResId) { return createOptions(resId, failResId, loadingResId); }

    public static DisplayImageOptions createOptions(int resId, int failResId, int loadingResId) {
        // The three arguments are the placeholder images for an empty URI, a failed load and a
        // load in progress. Images are cached in memory and on disk, and EXIF orientation is
        // applied. RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        return new DisplayImageOptions.Builder().showImageForEmptyUri(resId).showImageOnLoading(loadingResId)
                .showImageOnFail(failResId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
    }

    public static ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            synchronized (ImageOptionsFactory.class) {
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                    initImageLoader(context, imageLoader);
                }
            }
        }
        return imageLoader;
    }

    public static void initImageLoader(Context context, ImageLoader imageLoader) {
        // The disk cache uses the directory StorageUtils resolves for imageloader/Cache, with each
        // file named by the MD5 hash of its image URI. The memory cache is frequency-limited to 10
        // MB (10 * 1024 * 1024 bytes) and keeps one size per URI. Loading runs on three threads.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
        imageLoader.init(new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(3)
                .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024)).memoryCacheSize(10 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(100 * 1024 * 1024)
                .diskCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .denyCacheImageMultipleSizesInMemory().build());
    }
}
