/*
 * Shows one image, given by URL, in a zoomable view as a pager page. newInstance stores the URL
 * under "url" in the arguments, and onCreate reads it back and prepares the shared ImageLoader and
 * display options. onCreateView inflates the layout and wraps the ImageView in a
 * PhotoViewAttacher. onActivityCreated then starts the load, which shows the progress bar,
 * refreshes the attacher once the bitmap arrives and shows a toast on failure. Tapping closes the
 * hosting activity, and onDestroy cleans up the attacher.
 */
package cyrobex.com.project.utils.ImageBroswer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cyrobex.com.project.R;
import uk.co.senab.photoview.PhotoViewAttacher;
import cyrobex.com.project.utils.ImageOptionsFactory;

public class ImageDetailFragment extends Fragment {
    private String imageUrl;

    private ImageView imageView;
    private ProgressBar progressBar;

    private PhotoViewAttacher attacher;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // Arguments are restored by the framework when it recreates the fragment, so the URL
        // survives recreation.
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    private ImageLoader imageLoader;
    private DisplayImageOptions mDisplayOptions;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        mDisplayOptions  = ImageOptionsFactory.createOptions(R.mipmap.task_imag_default_icon, R.mipmap.task_imag_default_icon, R.mipmap.task_imag_default_icon);

        // Missing arguments leave imageUrl null, and it is passed to displayImage unchanged.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);

        imageView = (ImageView) v.findViewById(R.id.image);

        // The attacher must exist before onActivityCreated, because the loading listener calls
        // update on it.
        attacher = new PhotoViewAttacher(imageView);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            // A tap outside the photo and a tap on it both finish the activity.
            public void onOutsidePhotoTap() {
                getActivity().finish();
            }

            @Override
            public void onPhotoTap(View view, float v, float v2) {
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader.displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Makes the attacher recompute its zoom and position for the newly loaded
                // drawable.
                attacher.update();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Turns the failure type into a user message. Any type not listed leaves the
                // message null.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // if loading fails after that.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageView.destroyDrawingCache();
        // Releases the attacher's hold on the view. It is not reused after this.
        attacher.cleanup();
    }

}
