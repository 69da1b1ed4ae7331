/*
 * Shows stock history as an expandable list with two levels. Type 0 rows are StockHistoryItem
 * adjustments, and type 1 rows are Product_StockHistoryDetail lines of color, size and stock.
 * Tapping a type 0 row expands or collapses it through the base adapter. convert casts each
 * entity, and bindItem switches on the holder's view type to fill the matching layout.
 */
package cyrobex.com.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.mvp.model.StockHistoryItem;
import cyrobex.com.project.utils.DateUtils;

public class StockHistoryAdapter2 extends BaseMultiItemQuickAdapter {
	private Context context;

	/**
	 * bindItem reads colors from context, and only this constructor sets it.
	 */
	public StockHistoryAdapter2(Context context, List<MultiItemEntity> data) {
		this(data);
		this.context = context;
	}

	/**
	 * Registers one layout per item type; these type numbers must match the types the entities
	 * report and the cases bindItem switches on.
	 */
	public StockHistoryAdapter2(List data) {
		super(data);
		// 0: stock history row, 1: expandable detail row
		addItemType(0, R.layout.stock_history_item_layout);
		addItemType(1, R.layout.stock_history_detail_layout);
	}

	protected void bindItem(final BaseViewHolder holder, MultiItemEntity multiItemEntity) {
		switch (holder.getItemViewType()) {
			case 0:
				holder.setBackgroundColor(R.id.root_view, this.context.getResources().getColor(R.color.color_white));
				final StockHistoryItem item = (StockHistoryItem) multiItemEntity;
				long createTime = DateUtils.parseDate(item.getCreateDate());
				holder.setText(R.id.status_tv1, item.getProductCode()).setText(R.id.status_tv3, item.getAdjustNum() + "")
						.setText(R.id.status_tv4, DateUtils.formatDate(createTime));
				// A null or empty stock type clears the column, so a recycled row never keeps the
				// previous row's text.
				if (!TextUtils.isEmpty(item.getStockType())) {
					holder.setText(R.id.status_tv2, item.getStockType());
				} else {
					holder.setText(R.id.status_tv2, "");
				}
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time because expanding or collapsing rows
						// above this one shifts where it sits.
						int pos = holder.getLayoutPosition();
						if (item.isExpanded()) {
							collapse(pos, true);
						} else {
							expand(pos, true);
						}
					}
				});
				break;
			case 1:
				holder.setBackgroundColor(R.id.root2_view, this.context.getResources().getColor(R.color.color_red_min));
				Product_StockHistoryDetail detail = (Product_StockHistoryDetail) multiItemEntity;
				holder.setText(R.id.detail_tv1, detail.getColor()).setText(R.id.detail_tv2, detail.getSize())
						.setText(R.id.detail_tv3, detail.getStock() + "");
				break;
			default:
				break;
		}
	}

	@Override
	protected void convert(BaseViewHolder baseViewHolder, Object o) {
		bindItem(baseViewHolder, (MultiItemEntity) o);
	}

}
