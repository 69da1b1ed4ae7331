/*
 * Lays out a grid of image cells followed by a "+" cell, rebuilding every child view from the
 * items list whenever the data or the width changes. refresh builds rows of maxRowsItemCount
 * cells, up to maxRows rows, and shows the add cell only while there is room. A long press on an
 * image starts a drag that follows the finger using TouchRoute deltas. On release, drop removes
 * the item and reinserts it at the cell under the finger, or leaves it out when the finger is
 * outside the view. The dragging flag is shared by all cells.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cyrobex.com.project.utils.TouchRoute;

/**
 * 商品图片宫格：末尾“+”添加，长按拖动排序，拖出区域删除
 */
public class DragLinearView extends LinearLayout {

    private int maxRows = 1;
    private int maxRowsItemCount = 3;
    /**
     * The order of this list is both the display order and the order that getItemBitmapList
     * returns.
     */
    private LinkedList<DragImageItem> items = new LinkedList<>();
    private OnAddClickListener onAddClickListener;
    private OnItemViewListener onItemViewListener;

    /**
     * Shared by all cells. start is called on down and move on each move, and the deltas are added
     * to the dragged view's translation.
     */
    private TouchRoute route = new TouchRoute();
    /**
     * Set by a long press and cleared on up or cancel. While it is true, move events translate the
     * view and are consumed.
     */
    private boolean dragging;

    public DragLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClipChildren(false);
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        // Lowering a limit doesn't trim items already held. refresh just stops drawing cells past
        // maxRows * maxRowsItemCount.
        refresh();
    }

    public void setMaxRowsItemCount(int maxRowsItemCount) {
        this.maxRowsItemCount = maxRowsItemCount;
        refresh();
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.onAddClickListener = listener;
    }

    public void setOnItemViewListener(OnItemViewListener listener) {
        this.onItemViewListener = listener;
        refresh();
    }

    /**
     * 追加图片（超出最大数量的忽略）
     */
    public void setItems(LinkedList<DragImageItem> newItems) {
        for (DragImageItem item : newItems) {
            // The cap is checked for each item. With 1 row of 3, holding 2 items and passing 3 new
            // ones keeps only the first new one.
            if (items.size() < maxRows * maxRowsItemCount) {
                items.add(item);
            }
        }
        refresh();
    }

    public List<Bitmap> getItemBitmapList() {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (DragImageItem item : items) {
            bitmaps.add(item.bitmap);
        }
        return bitmaps;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Posted so that refresh runs after this layout pass and cellSize sees the new width.
            // It only runs when the width actually changed.
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private int cellSize() {
        // Before the first layout the width is 0, so the screen width stands in. maxRowsItemCount
        // must be above 0. For example, width 1080, no padding and 3 per row give a 360 cell.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (width - getPaddingLeft() - getPaddingRight()) / maxRowsItemCount;
    }

    /**
     * 按当前图片重建宫格
     */
    private void refresh() {
        removeAllViews();
        int size = cellSize();
        // The margin is a twentieth of the cell on each side, so a 360 cell gets a margin of 18
        // and a 324 square image.
        int margin = size / 20;
        LinearLayout row = null;
        // i runs one past the last item to place the "+" cell, but stops at capacity. With
        // capacity 3 and 2 items, cell 2 is "+". With 3 items, i stops at 2 and no "+" is drawn.
        for (int i = 0; i <= items.size() && i < maxRows * maxRowsItemCount; i++) {
            // A new row starts every maxRowsItemCount cells, and i starts at 0, so row is set
            // before its first use.
            if (i % maxRowsItemCount == 0) {
                row = new LinearLayout(getContext());
                row.setClipChildren(false);
                addView(row);
            }
            View cell = i < items.size() ? createItemView(items.get(i)) : createAddView();
            LayoutParams params = new LayoutParams(size - 2 * margin, size - 2 * margin);
            params.setMargins(margin, margin, margin, margin);
            row.addView(cell, params);
        }
    }

    private View createAddView() {
        TextView addView = new TextView(getContext());
        addView.setText("+");
        addView.setTextSize(40);
        addView.setTextColor(Color.GRAY);
        addView.setGravity(Gravity.CENTER);
        addView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddClickListener != null) {
                    onAddClickListener.onAddClick();
                }
            }
        });
        return addView;
    }

    private View createItemView(final DragImageItem item) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(item.bitmap);
        if (onItemViewListener != null) {
            // Called while the cell is built on each rebuild, with the item's tag.
            onItemViewListener.onImageView(imageView, item.tag);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemViewListener != null) {
                    onItemViewListener.onItemView(v, item.tag);
                }
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press fires while the finger is still down, so later move events in the
                // same gesture see dragging and move the view.
                dragging = true;
                v.setAlpha(0.6f);
                // bringToFront, together with setClipChildren(false) on this view and its rows,
                // lets the dragged image draw over later siblings and outside its row.
                v.bringToFront();
                // Stops a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
        imageView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Every down starts a route, because a long press may follow it.
                        route.start(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        route.move(event.getRawX(), event.getRawY());
                        if (dragging) {
                            v.setTranslationX(v.getTranslationX() + route.getDeltaX());
                            v.setTranslationY(v.getTranslationY() + route.getDeltaY());
                            // The event is consumed only while dragging. Otherwise returning false
                            // lets the view's own click and long-click handling run.
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            dragging = false;
                            // drop rebuilds the grid, so the translated view is discarded rather
                            // than moved back.
                            drop(item, event.getRawX(), event.getRawY());
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        return imageView;
    }

    /**
     * 松手：落在宫格内则移到该位置，落在宫格外则删除
     */
    private void drop(DragImageItem item, float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Converts the raw screen point into this view's coordinates.
        float x = rawX - location[0];
        float y = rawY - location[1];
        // The item is removed first so the insert index counts only the remaining items.
        items.remove(item);
        // If the finger is outside the view's bounds, the item is not added back, which deletes
        // it.
        if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
            int size = cellSize();
            // The index is the row times the cells per row plus the column. With a 360 cell, no
            // padding and 3 per row, a drop at x 400, y 500 gives 1 * 3 + 1 = 4.
            int index = (int) (y / size) * maxRowsItemCount + (int) ((x - getPaddingLeft()) / size);
            // The index is clamped to 0..size, so index 4 with 2 remaining items inserts at 2, the
            // end.
            items.add(Math.max(0, Math.min(index, items.size())), item);
        }
        refresh();
    }

    /**
     * Pairs a bitmap with a caller-supplied tag, and the tag is handed back to both listener
     * methods.
     */
    public static class DragImageItem {
        private Bitmap bitmap;
        private Object tag;

        public DragImageItem(Bitmap bitmap, Object tag) {
            this.bitmap = bitmap;
            this.tag = tag;
        }
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public interface OnItemViewListener {
        void onItemView(View view, Object tag);

        /**
         * Called for each image cell on every rebuild, with the item's tag passed as url.
         */
        void onImageView(ImageView imageView, Object url);
    }
}
