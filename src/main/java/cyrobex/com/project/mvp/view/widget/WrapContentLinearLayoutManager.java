/*
 * A linear layout manager whose layout pass catches IndexOutOfBoundsException and prints its stack
 * trace, so a RecyclerView whose data changed without matching adapter notifications does not
 * crash.
 */
package cyrobex.com.project.mvp.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据在适配器外被修改时，忽略 RecyclerView 的 "Inconsistency detected" 异常
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
