/*
 * An image span that carries a local file path and an uploaded url; getValue returns the url, and
 * getSource prefers the url, otherwise cutting the path down to its upload-relative part.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

/**
 * 针对于载入图片的图片span
 */
public class ImageSourceSpan extends ImageSpan implements ValueProvider {

    private String path;//图片载入的本地路径
    private String url;//上传到服务器上的图片路径

    /**
     * 图片加载的构造函数
     */
    public ImageSourceSpan(Context context, Bitmap bitmap, String path) {
        super(context, bitmap);
        this.path = path;
    }

    /**
     * Leaves path null, so getSource returns null until a non-empty url is set.
     */
    public ImageSourceSpan(Drawable drawable) {
        super(drawable);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Object getValue() {
        return getDisplayUrl();
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayUrl() {
        return url;
    }

    //获取url或相对路径
    @Override
    public String getSource() {
        String imagePath = null;
        try {
            if(TextUtils.isEmpty(getUrl())){
                // E.g. "/sdcard/x/Uploads/image/a.jpg" becomes "/Uploads/image/a.jpg"; without the
                // marker, indexOf gives -1, substring throws, and null is returned.
                imagePath = getPath().substring(getPath().indexOf("/Uploads/image/"));
            }else{
                imagePath = getUrl();
            }
        } catch (Exception e) {

        }
        return imagePath;
    }

}
