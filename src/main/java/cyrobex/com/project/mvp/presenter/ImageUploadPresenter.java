/*
 * Lets the user pick images with a photo picker, then gets them ready for upload by compressing
 * large ones and copying each result into a dated folder under the storage root. onActivityResult
 * sends the picked paths to the view as message code 5. uploadImages takes a path list and sends
 * each file either to the Luban compressor or straight to copyToUploads. It then posts the
 * finished File list as message code 12, or code 10 if compression fails. Each copy is reported to
 * the media scanner, and every callback works through the shared view, so calls must come before
 * release.
 */
package cyrobex.com.project.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;
import cyrobex.com.project.utils.StoragePaths;

public   class ImageUploadPresenter extends BasePresenter {
    /**
     * Host activity: posts messages, shows toasts, sends broadcasts and supplies the activity name
     * used in copied file names.
     */
    private TitleActivity view=null;
    /**
     * Current selection, sent as the message payload and replaced by each successful pick.
     */
    private List<String> imagePaths;
    public ImageUploadPresenter(TitleActivity view, List<String> imagePaths){
        this.imagePaths=imagePaths;
        this.view=view;
    }
/**
 * Copies a file to root + "Uploads/image/<date folder>/<activity name>_<millis>.jpg", creating the
 * folder first, and returns the copy rather than the source.
 */
public File  copyToUploads(File file) {
    String basePath = StoragePaths.rootPath+"Uploads/image/";
    String dateCode = DateUtils.getDateFolder();
    String filePath = basePath + dateCode + "/";
    File saveFile = new File(filePath);
    if (!saveFile.exists()) {
        saveFile.mkdirs();
    }
    filePath = filePath + KeyboardUtils.getActivityName(view) + "_" + System.currentTimeMillis() + ".jpg";
    File file2 = new File(filePath);
    // If that name is taken, the path is rebuilt with a fresh timestamp plus a trailing "1", e.g.
    // millis 1700 gives "Foo_17001.jpg".
    if (file2.exists() == true) {
        filePath = basePath + dateCode + "/" + KeyboardUtils.getActivityName(view) + "_" + System.currentTimeMillis() + "1.jpg";
    }
    StoragePaths.copyFile(file.getAbsolutePath(), filePath, true);
    file2 = new File(filePath);
    // The scan broadcast lets the gallery list the new copy.
    scanMediaFile(file2);
    return file2;
}
    public void onActivityResult(int requestCode, int resultCode,  Intent data){
        try {
      // Result code 0 is the Android cancel code, so a cancelled return does nothing.
      if (resultCode != 0){
          // Request 1 re-sends the stored selection unchanged through the worker queue; any other
          // code goes to the picker's result parser.
          if (requestCode == 1) {
              Message msg = Message.obtain();
              msg.what = 5;
              msg.obj = imagePaths;
              view.postToWorker(msg);
          } else {
              me.iwf.photopicker.PhotoPickUtils.onActivityResult(requestCode, resultCode, data, new me.iwf.photopicker.PhotoPickUtils.PickHandler() {
                  @Override
                  public void onPickCancle() {
                  }

                  @Override
                  public void onPickFail(String errormessage) {

                  }
                  @Override
                  public void onPickSuccess(ArrayList<String> selectedPhotos) {
                      // The picked list replaces the stored selection before it is posted to the
                      // main thread.
                      imagePaths = selectedPhotos;
                      Message msg = Message.obtain();
                      msg.what = 5;
                      msg.obj = imagePaths;
                      view.postToMain(msg);
                  }

                  @Override
                  public void onPreviewBack(ArrayList<String> selectedPhotos) {

                  }
              });
          }
      }
        }catch (Exception e){
          // Any exception from either branch ends as a retry toast.
          view.showToast("数据异常,请稍后重试");
        }
    }
    /**
     * count caps how many photos can be chosen; camera and GIF entries are hidden.
     */
    public void openPicker(Activity act,int count) {
        me.iwf.photopicker.PhotoPicker.PhotoPickerBuilder builder = me.iwf.photopicker.PhotoPicker.builder()
                .setPhotoCount(count)
                .setShowCamera(false)
                .setShowGif(false);
        builder.start(act);
    }
    @Override
    public void init(Intent savedInstanceState, String... params) {
        super.init(savedInstanceState, params);

    }

    //压缩并复制待上传的图片
    public void uploadImages(List<String> imagePaths, int width,int size) {

            // list holds files to compress; result holds upload-ready files and is final so the
            // compressor callback can append to it later.
            List<File> list = new ArrayList<File>();
            final List<File> result = new ArrayList<File>();
            for (int j=0;j<imagePaths.size();j++) {
                File file = new File(imagePaths.get(j));
                // Paths already inside an Uploads/image folder (matched after index 0) are taken
                // as they are, with no copy.
                if (file.getAbsolutePath().indexOf("/Uploads/image/")>0){
                    result.add(file);
                }else {
                    // A missing file goes to the compressor instead of being copied.
                    if (!file.exists()){
                        list.add(file);
                    }
                    else if (file.length() / 1024.0 > 200){
                        list.add(file);
                    }else {
                        result.add(copyToUploads(file));
                    }
                }
            }
            // With nothing to compress, the result is posted at once.
            if (list.size()==0){
                Message msg1=Message.obtain();
                msg1.what=12;
                msg1.obj=result;
                view.postToMain(msg1);
            }else {
               // Compression is capped at size 200 and the given width and height limits, using
               // gear 4.
               me.shaohui.advancedluban.Luban.compress(view, list)
                        .setMaxSize(200)
                        .setMaxHeight(size)
                        .setMaxWidth(width)
                        .putGear(4)
                        .launch(new me.shaohui.advancedluban.OnMultiCompressListener() {
                            @Override
                            public void onStart() {
                            }
                            @Override
                            public void onSuccess(List<File> files) {
                                // Compressed copies are appended after the files already in
                                // result, and the message is posted once, after the last copy.
                                for (int i=0;i<files.size();i++) {
                                    File copyFile=copyToUploads(files.get(i));
                                    result.add(copyFile);
                                    if (i==files.size()-1) {
                                        Message msg = Message.obtain();
                                        msg.what = 12;
                                        msg.obj = result;
                                        view.postToMain(msg);
                                    }
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                // On failure only code 10 is posted, with no payload.
                                LogUtils.info("TAG22",e.toString());
                                view.postEmptyToMain(10);
                            }
                        });
            }
    }
    //扫描新增文件
    public void scanMediaFile(File photo) {
        // Uses the view as the Context that sends the scan broadcast for this one file URI.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        view.sendBroadcast(mediaScanIntent);

    }
    @Override
    public void release() {
        // The view is dropped before the base release runs.
        view=null;
        super.release();
    }

}
