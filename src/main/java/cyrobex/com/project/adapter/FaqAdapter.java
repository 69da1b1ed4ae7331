/*
 * RecyclerView adapter for a FAQ list with two row types, each with its own layout: type 0 rows
 * are FAQItem questions and type 1 rows are System_Faq answers. Clicking a question row toggles it
 * through the base adapter's expand and collapse, which show or hide the answers below it.
 */
package cyrobex.com.project.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.System_Faq;
import cyrobex.com.project.mvp.model.FAQItem;

/**
 * 常见问题列表：0 问题（点击展开/收起），1 解答
 */
public class FaqAdapter extends BaseMultiItemQuickAdapter {

    public FaqAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.faq_question_item_layout);
        addItemType(1, R.layout.faq_answer_item_layout);
    }

    @Override
    protected void convert(final BaseViewHolder holder, Object o) {
        switch (holder.getItemViewType()) {
            case 0:
                // The cast requires every type 0 entry to be a FAQItem, and the type 1 cast below
                // requires System_Faq; any other class throws ClassCastException at bind time.
                final FAQItem item = (FAQItem) o;
                holder.setText(R.id.tv_question, item.getQuestion());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, not at bind time, because
                        // rows shift as answers above are shown or hidden.
                        int pos = holder.getLayoutPosition();
                        // The item's own expanded flag decides the direction, so repeated clicks
                        // alternate between expand and collapse.
                        if (item.isExpanded()) {
                            collapse(pos, true);
                        } else {
                            expand(pos, true);
                        }
                    }
                });
                break;
            case 1:
                holder.setText(R.id.tv_answer, ((System_Faq) o).getAnswer());
                break;
        }
    }
}
