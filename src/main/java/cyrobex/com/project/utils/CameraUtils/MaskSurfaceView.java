/*
 * A SurfaceView for the camera preview whose getMaskSize always returns {0, 0}, which its own
 * comment defines as no mask, so photos are not cropped.
 */
package cyrobex.com.project.utils.CameraUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览，拍照后按遮罩区域截取（见 CameraHelper）
 */
public class MaskSurfaceView extends SurfaceView {

    public MaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 遮罩区域大小 {宽, 高}（像素）；没有设置遮罩，返回 {0, 0}，表示不截取
     */
    public int[] getMaskSize() {
        return new int[]{0, 0};
    }
}
