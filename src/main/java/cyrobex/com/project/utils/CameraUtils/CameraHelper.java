/*
 * Holds one shared android.hardware.Camera and takes it through opening, configuring, previewing,
 * capturing and releasing. openCamera saves the surface and requested sizes in fields, opens the
 * camera for cameraId, then runs setupCamera and startPreview. switchCamera and the focus callback
 * reuse those saved fields, so openCamera must have run first. takePicture focuses and captures a
 * JPEG, rotates it when the mask view is portrait, crops it to the mask centre, writes it to the
 * static savePath and reports through CameraCallback.
 */
package cyrobex.com.project.utils.CameraUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 单例模式
 * 功能：
 * 打开相机、配置相机参数
 * 获取优化后的相机分辨率
 * 处理拍照逻辑
 */
public class CameraHelper {
    private static CameraHelper instance = null;
    /**
     * File path that every capture is written to. FileOutputStream truncates it, so each shot
     * overwrites the previous one, and it must be set before takePicture.
     */
    public static String savePath;

    private final String TAG = "CameraHelper";
    private Camera camera;
    /**
     * Index passed to Camera.open. switchCamera advances it modulo the number of cameras.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK; // 默认后置
    /**
     * True from startPreview until stopPreview or release. stopPreview checks it, so a second stop
     * does nothing.
     */
    private boolean previewing;

    private SurfaceHolder surfaceHolder;
    /**
     * Saved by openCamera so that switchCamera and the autofocus callback can rerun setup with the
     * same requests.
     */
    private int previewWidth, previewHeight, pictureWidth, pictureHeight, screenWidth;
    private int jpegQuality = 100;

    /**
     * Chosen once and then cached. release and switchCamera do not clear them, so a reopened
     * camera is set to the sizes first chosen.
     */
    private Size previewSize, pictureSize;
    /**
     * decodeAndCrop uses its shape to decide on rotation and its getMaskSize to crop. When it is
     * null, the decoded photo is saved unrotated and uncropped.
     */
    private MaskSurfaceView maskView;

    private CameraHelper() {
    }

    /**
     * 获取单例实例
     *
     * @return CameraHelper实例
     */
    public static synchronized CameraHelper getInstance() {
        if (null == instance) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * Returns the shared instance so that calls can be chained after getInstance.
     */
    public CameraHelper setMaskView(MaskSurfaceView maskView) {
        this.maskView = maskView;
        return instance;
    }

    /**
     * 打开相机
     */
    public void openCamera(SurfaceHolder surfaceHolder, int screenWidth, int previewWidth, int previewHeight, int pictureWidth, int pictureHeight) {
        // Frees a camera that is still held before another is opened. The field is overwritten by
        // Camera.open below.
        if (camera != null) {
            camera.release();
        }
        this.surfaceHolder = surfaceHolder;
        this.screenWidth = screenWidth;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;

        // Nothing here catches a failure to open, so it propagates to the caller.
        camera = Camera.open(cameraId);

        setupCamera(surfaceHolder, screenWidth, previewWidth, previewHeight, pictureWidth, pictureHeight);
        startPreview();
    }

    /**
     * 配置相机参数
     */
    private void setupCamera(SurfaceHolder surfaceHolder, int screenWidth, int previewWidth, int previewHeight, int pictureWidth, int pictureHeight) {
        // Any exception is logged and swallowed. setPreviewDisplay and setDisplayOrientation take
        // effect at once, but the staged parameters apply only if setParameters at the end is
        // reached.
        try {
            Camera.Parameters parameters = camera.getParameters();

            // 指定相机拍摄效果在SurfaceView上显示
            camera.setPreviewDisplay(surfaceHolder);
            // 设置预览旋转角度
            if (previewWidth > previewHeight) {
                // Wider-than-tall preview requests keep the sensor orientation; taller ones rotate
                // the display by 90 degrees.
                camera.setDisplayOrientation(0);
            } else {
                camera.setDisplayOrientation(90);
            }

            /*========== 相机设置 ==========*/
            //设置图片质量
            parameters.set("jpeg-quality", jpegQuality);
            //设置图片格式
            parameters.setPictureFormat(ImageFormat.JPEG);

            /*========== 设置屏幕预览分辨率 ==========*/
            List<Size> previewSupportSizes = parameters.getSupportedPreviewSizes();
            if (previewSize == null) {
                previewSize = getOptimalSize(previewSupportSizes, previewWidth, previewHeight);
            }

            try {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            } catch (Exception e) {
                Log.e("TAG22", "不支持的相机预览分辨率: " + previewSize.width + " × " + previewSize.height);
            }

            /*========== 设置相机Picture尺寸分辨率 ==========*/
            List<Size> pictureSupportSizes = parameters.getSupportedPictureSizes();
            if (pictureSize == null) {
                // Stores its result directly in the pictureSize field instead of returning it.
                choosePictureSize(pictureSupportSizes, pictureWidth, pictureHeight);
            }
            try {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            } catch (Exception e) {
                Log.e("TAG22", "不支持的照片尺寸: " + pictureSize.width + " × " + pictureSize.height);
            }

            // setParameters then applies the quality, format, sizes and focus mode in one call.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG22","相机参数设置错误");
        }
    }

    /**
     * 使用算法来获得优化后的分辨率
     *
     * @param size   相机支持的分辨率尺寸
     * @param width  指定尺寸的宽度
     * @param height 指定尺寸的高度
     */
    private Size getOptimalSize(List<Size> size, int width, int height) {
        // Example: a 1280×720 request gives a target ratio of 1.778. 640×480 (ratio 1.333) is
        // skipped, 1920×1080 passes with a height difference of 360, and 1280×720 wins with a
        // difference of 0.
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) width / height;
        if (size == null)
            return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Candidates are ranked by height alone; width matters only through the ratio filter.
        int targetHeight = height;

        for (Camera.Size s : size) {
            double ratio = (double) s.width / s.height;
            // 跳过比例无效的尺寸
            if (ratio <= 0)
                continue;
            double scale = (double) s.width / s.height;
            if ((Math.abs(scale - targetRatio)) > ASPECT_TOLERANCE)
                continue;
            // Strict less-than, so the earliest of equally close sizes is kept.
            if (Math.abs(s.height - targetHeight) < minDiff) {
                minDiff = Math.abs(s.height - targetHeight);
                optimalSize = s;
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback: picks the closest height with no ratio check, so any non-empty list yields
            // a size.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size s : size) {
                if (Math.abs(s.height - targetHeight) < minDiff) {
                    optimalSize = s;
                    minDiff = Math.abs(s.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 选择最优分辨率
     */
    private void choosePictureSize(List<Size> sizes, int width, int height) {
        // The score is |(w−width)+(h−height)|, so overshoot in one dimension can cancel undershoot
        // in the other. For a 1920×1080 request, 2000×1000 scores |80−80| = 0, the same as an
        // exact match. On a tie the first size is kept.
        int approach = Integer.MAX_VALUE;
        int temp;
        for (Size size : sizes) {
            temp = Math.abs(size.width - width + size.height - height);
            System.out.println("approach: " + approach + ", temp: " + temp + ", size.width: " + size.width + ", size.height: " + size.height);
            if (approach > temp) {
                pictureSize = size;
                approach = temp;
            }
        }
    }

    /**
     * 确认是否有前置摄像头
     */
    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 确认摄像头的朝向
     *
     * @param facing 摄像头的朝向
     */
    private static boolean hasCameraFacing(int facing) {
        // Camera.getNumberOfCameras and CameraInfo exist only from Gingerbread, so older systems
        // report false.
        if (getSdkInt() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        int count = Camera.getNumberOfCameras();
        // A single CameraInfo is refilled by getCameraInfo for each index.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取系统SDK的版本号
     *
     * @return SDK_INT
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 执行保存图片
     *
     * @return 保存路径，失败时为null
     */
    private String savePicture(byte[] data) {
        // The bitmap is decoded and cropped before the file is opened.
        Bitmap bitmap = decodeAndCrop(data);
        File pictureFile = new File(savePath);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            bos = new BufferedOutputStream(fos);
            // Always compresses at quality 100. jpegQuality affects only the camera's own JPEG
            // output.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            // Any failure returns null, which takePicture reports as unsuccessful. The finally
            // block still closes the streams.
            return null;
        } finally {
            // Errors from flush or close are ignored, so the path is still returned.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
        return savePath;
    }

    /**
     * 使用BitmapFactory解码捕获的图片数据，竖屏时旋转90度，
     * 并截取遮罩区域
     *
     * @param data 捕获的图片数据
     * @return 截取后的bitmap
     */
    private Bitmap decodeAndCrop(byte[] data) {
        Bitmap originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        //倾斜式
        if (maskView != null && maskView.getWidth() < maskView.getHeight()) {
            Matrix m = new Matrix();
            m.reset();
            m.setRotate(90);
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
        }

        if (maskView != null) {
            int[] maskSize = maskView.getMaskSize();
            // If either mask dimension is zero, cropping is skipped and the whole image is kept.
            if (maskSize[0] != 0 && maskSize[1] != 0) {
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();
                // Centres the crop. Example: a 1080×1920 bitmap with an 800×600 mask gives x=140
                // and y=660. An oversized mask gives a negative offset, which is clamped to 0
                // below, and the mask is shrunk to the bitmap size.
                int x = (width - maskSize[0]) / 2;
                int y = (height - maskSize[1]) / 2;

                x = x <= 0 ? 0 : x;
                y = y <= 0 ? 0 : y;

                maskSize[0] = maskSize[0] > originalBitmap.getWidth() ? originalBitmap.getWidth() : maskSize[0];
                maskSize[1] = maskSize[1] > originalBitmap.getHeight() ? originalBitmap.getHeight() : maskSize[1];
                // 截取遮罩区域的图片

                originalBitmap = Bitmap.createBitmap(originalBitmap, x, y, maskSize[0], maskSize[1]);
            }
        }
        return originalBitmap;
    }

    /**
     * 自动聚焦
     */
    private void startAutoFocus() {
        // Waits 100 ms and then asks for autofocus. On success, all parameters are reapplied from
        // the saved fields.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (camera != null) {
                    camera.autoFocus(new AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                setupCamera(surfaceHolder, screenWidth, previewWidth, previewHeight, pictureWidth, pictureHeight);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
            // Clears any focus request still in progress before the new focus cycle starts.
            camera.cancelAutoFocus();
            previewing = true;
        }
        // Runs even when no camera is held. The focus thread itself checks for null.
        startAutoFocus();
    }

    /**
     * 停止预览
     */
    private void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (camera != null) {
            if (previewing) {
                stopPreview();
            }
            // Detaches any preview callback before release. Nulling the field makes every later
            // null check treat the camera as closed until openCamera runs again.
            camera.setPreviewCallback(null);
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    /**
     * 拍照
     */
    public void takePicture(final CameraCallback cameraCallback) {
        // Focuses first, then captures whatever the focus result. The raw callback is null, so
        // only JPEG data arrives.
        camera.autoFocus(new AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.takePicture(new ShutterCallback() {
                    @Override
                    public void onShutter() {
                    }
                }, null, new PictureCallback() {

                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        String imgUrl = savePicture(data);
                        boolean success = (imgUrl == null) ? false : true;
                        // Preview is stopped after saving and before the callback, so the caller
                        // must call startPreview to resume.
                        stopPreview();
                        cameraCallback.onPictureSaved(success, imgUrl);
                    }
                });
            }
        });
    }

    /**
     * 切换摄像头朝向
     */
    public void switchCamera() {
        // The old camera must be released before the next one can be opened. With two cameras the
        // id goes 0 → 1 → 0; with one it stays 0.
        release();
        // 当持有的摄像头小于2的时候，无效。
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        // Reopens with the stored arguments, so openCamera must have been called before.
        openCamera(surfaceHolder, screenWidth, previewWidth, previewHeight, pictureWidth, pictureHeight);
    }

    /**
     * Passes the current camera, which is null if none is open. A null callback is ignored.
     */
    public void notifyCallback(CameraCallback cameraCallback) {
        if (cameraCallback != null) {
            cameraCallback.onCameraOpened(camera);
        }
    }
}
