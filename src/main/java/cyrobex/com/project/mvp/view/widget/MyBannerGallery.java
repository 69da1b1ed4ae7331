/*
 * A looping image banner built on Gallery, fed either by image URLs loaded through ImageLoader or
 * by drawable resource ids. setup must run before anything else: it stores the context, builds one
 * ImageView per image, installs an adapter whose near-endless count lets scrolling wrap, selects a
 * middle position, draws one indicator dot per image and starts the timer. A Timer thread sends
 * messages to the handler, which moves the gallery one item to the right. A touch stops the timer
 * and releasing restarts it, while selection changes keep currentPosition as an image index and
 * move the highlighted dot.
 */
package cyrobex.com.project.mvp.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cyrobex.com.project.R;
import cyrobex.com.project.utils.ImageOptionsFactory;

/**
 * 图片库
 */
public class MyBannerGallery extends Gallery implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        View.OnTouchListener {

    /**
     * Set only in setup. initImages and initIndicators create views with it, so both depend on
     * setup storing it first.
     */
    private Context context;

    /** 自动滚动间隔 */
    private int interval;

    /** 广告图片redId数组 */
    private int[] imageResIds;

    /** 广告图片URL数组 */
    private List<String> imageUrls;



    /**
     * Null while auto-scroll is stopped; startAutoScroll checks this so only one timer runs at a
     * time.
     */
    private Timer timer;

    /** 图片数组 */
    List<ImageView> images;

    /** 当前图片的下标 */
    private int currentPosition = 0;

    /**
     * Index of the dot currently highlighted, so onItemSelected can reset it before highlighting
     * the new one.
     */
    private int lastPosition = 0;

    /** 存放指示器的容器 */
    private LinearLayout indicatorContainer;

    /** 选中的指示器的资源 */
    private int selectedIndicatorRes;

    /** 未选中的指示器的资源 */
    private int normalIndicatorRes;

    /** 标题栏 */
    private TextView titleView;

    private String[] titles;

    /** 切换显示不同图片的Handler而不阻塞UI线程 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the thread that created the handler, normally the UI thread, since the Timer
        // thread must not touch views. The right D-pad key advances the gallery one image with its
        // animation.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyBannerGallery.this.onScroll(null, null, 1, 0);
            MyBannerGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    };

    public ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public MyBannerGallery(Context context) {
        super(context);
        displayOptions = ImageOptionsFactory.create(R.color.color_bg, R.color.color_bg, R.color.color_bg);
    }

    public MyBannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayOptions = ImageOptionsFactory.create(R.color.color_bg, R.color.color_bg, R.color.color_bg);
    }

    public MyBannerGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        displayOptions = ImageOptionsFactory.create(R.color.color_bg, R.color.color_bg, R.color.color_bg);
    }

    /**
     * A fling counts as rightward only if it ends more than 50 pixels right of where it began: a
     * start at x 100 and an end at x 151 is rightward, an end at x 150 is not.
     */
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        if (e2.getX() > e1.getX() + 50) {
            // 由左向右滑动
            return true;
        } else {
            return false;
        }
    }

    private void initImages() {
        images = new ArrayList<>();
        // URLs take precedence. When imageUrls is non-null its size is used and imageResIds is
        // ignored; otherwise imageResIds must be non-null.
        int size = imageUrls != null ? imageUrls.size() : imageResIds.length;
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(context);
            LayoutParams layoutParam = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            image.setLayoutParams(layoutParam);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageUrls == null) {
                image.setImageResource(imageResIds[i]);
            } else {
                imageLoader.displayImage(imageUrls.get(i), image, displayOptions);
            }
            images.add(image);
        }
    }

    /**
     * 初始化图片指示器
     */
    private void initIndicators() {
        // With fewer than two images the container is collapsed to height 0 and no dots are added.
        if (indicatorContainer != null && images.size() < 2) {
            indicatorContainer.getLayoutParams().height = 0;
        } else if (indicatorContainer != null){
            // Dot size and gap scale with the container height; for a height of 40 px each dot is
            // 12 by 12 px with an 8 px margin on each side.
            int indicatorSize = (int) (indicatorContainer.getLayoutParams().height * 0.3);
            int horizontalMargin = (int) (indicatorContainer.getLayoutParams().height * 0.2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

            for (int i=0; i<images.size(); i++) {
                View indicator = new View(context);
                indicator.setLayoutParams(layoutParams);
                indicator.setBackgroundResource(normalIndicatorRes);

                indicatorContainer.addView(indicator);
            }
            // The first dot starts highlighted, matching the initial selection, whose image index
            // is 0.
            indicatorContainer.getChildAt(0).setBackgroundResource(selectedIndicatorRes);
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 安置图片，构造适配器，绑定事件
     * @param context
     * @param imageUrls     图片资源数组
     * @param imageResIds   图片资源ID数组。与上个参数只需1个非空即可
     * @param interval      自动滚动间隔
     * @param indicatorContainer    存放指示器的容器
     * @param selectedIndicatorRes  选中的指示器的资源
     * @param normalIndicatorRes    未选中的指示器的资源
     */
    public void setup(Context context, List<String> imageUrls,
                      int[] imageResIds, int interval,
                      LinearLayout indicatorContainer,
                      int selectedIndicatorRes, int normalIndicatorRes) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.imageResIds = imageResIds;
        this.interval = interval;
        this.indicatorContainer = indicatorContainer;
        this.selectedIndicatorRes = selectedIndicatorRes;
        this.normalIndicatorRes = normalIndicatorRes;

        initImages();
        this.setAdapter(new BannerAdapter());
        this.setOnItemClickListener(this);
        this.setOnTouchListener(this);
        this.setOnItemSelectedListener(this);
        this.setSoundEffectsEnabled(false);
        this.setAnimationDuration(700);
        this.setUnselectedAlpha(1.0f);
        this.setSpacing(0);
        // With two or more images the count is Integer.MAX_VALUE. Rounding its midpoint down to a
        // multiple of the image count starts on image 0 with room to scroll both ways: with 4
        // images, 2147483647 / 2 = 1073741823, / 4 = 268435455, * 4 = 1073741820, and 1073741820 %
        // 4 = 0.
        this.setSelection(this.getCount()/ 2 / images.size() * images.size()); // 让选中的项位于正中间

        this.setFocusableInTouchMode(true); // 获取焦点

        // Removing old dots lets setup be called again without duplicating indicators; the
        // container must be non-null here.
        if (this.indicatorContainer.getChildCount() > 0)
            this.indicatorContainer.removeAllViews();
        initIndicators();

        startAutoScroll();
    }

    /**
     * 自动滚动
     */
    public void startAutoScroll() {
        // Starts only with at least two images and a positive interval. The first step comes after
        // one interval, then one every interval milliseconds.
        if (timer == null && images.size() > 1 && interval > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    handler.sendMessage(handler.obtainMessage(1));
                }
            }, interval, interval);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The superclass fling is not called, so every fling moves exactly one item: a rightward
        // swipe goes back one, any other goes forward one.
        if (isSwipeRight(e1, e2)) {
            // 由左向右滑动
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            // 由右向左滑动
            this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            // Reports the image index held in currentPosition rather than the adapter position,
            // which can be far beyond the image count.
            itemClickListener.onBannerClick(currentPosition);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reduces the huge adapter position to an image index; e.g. position 1073741825 with 4
        // images gives 1.
        currentPosition = position % images.size();
        if (indicatorContainer == null || images.size() <= 1)
            return ;
        indicatorContainer.getChildAt(lastPosition).setBackgroundResource(normalIndicatorRes);
        indicatorContainer.getChildAt(currentPosition).setBackgroundResource(selectedIndicatorRes);
        // The title changes only when a title view and a titles array long enough for this index
        // are both present.
        if (titleView != null && titles != null && titles.length > currentPosition) {
            titleView.setText(titles[currentPosition]);
        }
        lastPosition = currentPosition;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()
                || MotionEvent.ACTION_CANCEL == event.getAction()) { // 触摸或滑动结束
            startAutoScroll();
        } else { // 否则其他动作时，则停止自动滚动
            stopAutoScroll();
        }
        // Returning false leaves the event to the gallery, so dragging and flinging still work
        // while the timer is toggled here.
        return false;
    }

    class BannerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Below two images the real count is used, so a single image does not loop.
            return images.size() < 2 ?  images.size() : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions that share an index modulo the image count get the same ImageView object,
            // and convertView is not used.
            return images.get(position % images.size());
        }

    }

    private OnBannerClickListener itemClickListener;
    public void setMyOnItemClickListener(OnBannerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public interface OnBannerClickListener {
        public void onBannerClick(int position);
    }
}
