package cyrobex.com.project.utils.CameraUtils;

import android.hardware.Camera;

/**
 * CameraHelper 调用
 */
public interface CameraCallback {

    /**
     * 打开相机完成回调
     *
     * @param c 返回相机
     */
    public void onCameraOpened(Camera c);

    /**
     * 拍照保存的回调
     *
     * @param picSaved 是否保存完成
     * @param url      路径
     */
    public void onPictureSaved(boolean picSaved, String url);

}
