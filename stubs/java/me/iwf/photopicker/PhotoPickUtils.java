// Stand-in for the PhotoPicker fork's PhotoPickUtils (me.iwf.photopicker), written from the app's callers: turns the
// system picker's answer (one or several uris) into file paths, at most the requested count, and reports them.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickUtils {
    private static Context appContext;
    private static int maxCount = 9;
    private static boolean showGif;

    public interface PickHandler {
        void onPickSuccess(ArrayList<String> photos);

        void onPreviewBack(ArrayList<String> photos);

        void onPickFail(String error);

        void onPickCancle();
    }

    static void prepare(Context context, int count, boolean gif) {
        appContext = context.getApplicationContext();
        maxCount = count;
        showGif = gif;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, PickHandler handler) {
        if (requestCode != PhotoPicker.REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onPickCancle();
            return;
        }
        // Paths come from the uris of the system picker's answer, while the PhotoPicker library's
        // own picker returns a list of paths in its selected-photos extra.
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        try {
            for (Uri uri : uris) {
                String path = toPath(uri);
                if (path != null && (showGif || !path.toLowerCase().endsWith(".gif")) && paths.size() < maxCount) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            handler.onPickFail(e.toString());
            return;
        }
        if (paths.isEmpty()) {
            handler.onPickFail("没有选择图片");
        } else {
            handler.onPickSuccess(paths);
        }
    }

    // A file uri is its path; a content uri is the media store's file path, or else a copy in the cache directory.
    private static String toPath(Uri uri) throws Exception {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        Cursor cursor = appContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        File dir = new File(appContext.getCacheDir(), "photopicker");
        dir.mkdirs();
        File copy = new File(dir, System.currentTimeMillis() + "_" + uri.getLastPathSegment() + ".jpg");
        InputStream in = appContext.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return copy.getAbsolutePath();
    }
}
