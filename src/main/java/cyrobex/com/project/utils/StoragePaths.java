/*
 * Defines the app's folders under the external storage root, creates them, and provides bitmap
 * saving and file copying. The path constants are built once when the class loads, from the
 * external storage directory at that moment. Every directory constant ends with a slash, so a file
 * name can be appended directly. Failures are either printed or returned as false.
 */
package cyrobex.com.project.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件目录工具类
 */
public class StoragePaths {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyrobex";
    public static final String CRASH_DIR = ROOT_DIR + "/crash/";
    public static final String ICON_DIR = ROOT_DIR + "/icon/";
    public static final String APK_DIR = ROOT_DIR + "/apk/";
    // 服务器文件目录在本地的镜像(以"/"结尾)
    public static final String BASE_DIR = ROOT_DIR + "/";
    /**
     * Each of these names holds the same value as BASE_DIR.
     */
    public static final String imageDir = BASE_DIR, IMAGE_DIR = BASE_DIR, rootPath = BASE_DIR, baseDir = BASE_DIR,
            ROOT_PATH = BASE_DIR, basePath = BASE_DIR;

  /**
   * 确保文件目录的存在
   */
    public static void ensureDirs() {
        //创建建日志储存文件夹
        if (!new File(CRASH_DIR).exists()) {
            // mkdirs also creates ROOT_DIR if it is missing.
            new File(CRASH_DIR).mkdirs();
        }
        //创建图片储存文件夹
        if (!new File(ICON_DIR).exists()) {
            new File(ICON_DIR).mkdirs();
        }
        //创建APK包储存文件夹
        if (!new File(APK_DIR).exists()) {
            new File(APK_DIR).mkdirs();
        }
    }

    /**
     * 储存Bitmap对象
     * @param bm        Bitmap对象
     * @param path      储存路径
     * @param bitName   储存文件名
     */
    public static void saveBitmap(Bitmap bm, String path, String bitName) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            // The file path is plain concatenation, so path must end with a separator; for
            // example, ICON_DIR plus "a.png" gives .../cyrobex/icon/a.png. The quality value of
            // 100 has no effect on lossless PNG.
            f = new File(path + bitName);
            FileOutputStream out = null;
            try {
                f.createNewFile();
                out = new FileOutputStream(f);
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // Write errors are only printed, and the method returns normally.
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
     * 复制文件操作
     * @param srcFileName 原文件路径
     * @param destFileName 文件复制到的路径
     * @param overlay      是否覆盖文件
     * @return 是否复制成功
     */
    public static boolean copyFile(String srcFileName, String destFileName, boolean overlay) {

        File srcFile = new File(srcFileName);

        // Returns false without touching the destination when the source is missing or is not a
        // regular file.
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }
        File destFile = new File(destFileName);

        // An existing destination is deleted first only when overlay is true; otherwise the copy
        // is refused. A missing parent directory is created, and if that fails the method returns
        // false.
        if (destFile.exists()) {
            if (overlay) {
                new File(destFileName).delete();
            } else {
                return false;
            }
        } else {
            if (!destFile.getParentFile().exists()) {
                // 如果目标文件所在的目录不存在，则创建目录
                if (!destFile.getParentFile().mkdirs()) {
                    return false;
                }
            }
        }
        int byteread = 0;
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);

            // Copies in 1 KB chunks. read returns -1 at the end of the stream, and only the
            // byteread bytes actually filled are written, so a short final chunk is copied
            // exactly.
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            // 读取到的字节存在 byteread中
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // The streams are closed after the return value has been decided. A close error is
            // printed and does not change the result.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
