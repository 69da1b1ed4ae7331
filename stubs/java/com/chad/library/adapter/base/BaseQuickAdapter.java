// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library.adapter.base), written from the app's
// callers: data list bound through convert, header views, empty view, load-more footer, expand/collapse of expandable items.
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int HEADER_VIEW = 0x111, LOADING_VIEW = 0x222, EMPTY_VIEW = 0x555;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final int layoutResId;
    protected List<T> mData;
    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable, loading, loadMoreEnd;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean showEmpty() {
        return emptyLayout != null && mData.isEmpty();
    }

    private int getLoadMoreViewCount() {
        return loadMoreListener != null && loadMoreEnable && !mData.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + (showEmpty() ? 1 : mData.size() + getLoadMoreViewCount());
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0) return HEADER_VIEW;
        if (showEmpty()) return EMPTY_VIEW;
        return index < mData.size() ? getDefItemViewType(index) : LOADING_VIEW;
    }

    protected int getDefItemViewType(int index) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    static boolean isFixedViewType(int type) {
        return type == HEADER_VIEW || type == LOADING_VIEW || type == EMPTY_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            view = viewType == HEADER_VIEW ? headerLayout : emptyLayout;
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        } else if (viewType == LOADING_VIEW) {
            // The footer is a plain TextView built here with two fixed texts, unlike the library,
            // which inflates its LoadMoreView layout that also has a load-failed state.
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = footer;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                ((TextView) holder.itemView).setText(loadMoreEnd ? "没有更多数据" : "正在加载...");
                if (!loadMoreEnd && !loading) {
                    loading = true;
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadMoreListener != null) loadMoreListener.onLoadMoreRequested();
                        }
                    });
                }
                break;
            default:
                convert(holder, mData.get(position - getHeaderLayoutCount()));
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFixedViewType(getItemViewType(position)) ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        if (emptyView.getParent() != null) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId, ViewGroup parent) {
        setEmptyView(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        loading = false;
        loadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        if (loadMoreEnable != enable) {
            loadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    public void loadMoreComplete() {
        loading = false;
        loadMoreEnd = false;
        notifyLoadMoreView();
    }

    public void loadMoreEnd() {
        loading = false;
        loadMoreEnd = true;
        notifyLoadMoreView();
    }

    private void notifyLoadMoreView() {
        if (getLoadMoreViewCount() == 1) notifyItemChanged(getItemCount() - 1);
    }

    // Opens the expandable item at adapter position pos: its sub items are inserted right after it.
    public int expand(int pos, boolean animate) {
        // In this stub the animate flag is ignored and a null sub item list throws, whereas the
        // library calls notifyDataSetChanged when animate is false and returns 0 for an item
        // without sub items.
        int index = pos - getHeaderLayoutCount();
        AbstractExpandableItem item = (AbstractExpandableItem) mData.get(index);
        if (item.isExpanded()) return 0;
        List subItems = item.getSubItems();
        mData.addAll(index + 1, subItems);
        item.setExpanded(true);
        notifyItemChanged(pos);
        notifyItemRangeInserted(pos + 1, subItems.size());
        return subItems.size();
    }

    // Closes the expandable item at adapter position pos: its sub items are taken out again.
    public int collapse(int pos, boolean animate) {
        // Only the direct sub items are removed, unlike the library, which also collapses expanded
        // sub items recursively and counts their children; animate is ignored here too.
        int index = pos - getHeaderLayoutCount();
        AbstractExpandableItem item = (AbstractExpandableItem) mData.get(index);
        if (!item.isExpanded()) return 0;
        int count = item.getSubItems().size();
        mData.subList(index + 1, index + 1 + count).clear();
        item.setExpanded(false);
        notifyItemChanged(pos);
        notifyItemRangeRemoved(pos + 1, count);
        return count;
    }
}
