/*
 * Lists refund lines for a RefundActivity as editable rows, where the user sets how many pieces of
 * each color and size to return. Each row shows the count that can still be refunded, a count
 * field with plus and minus buttons, and the line total. The buttons and a per-row text watcher
 * all write the new count into the shared item list. They then check it against the item's maximum
 * less what was already refunded, and recompute price times count. After each change the activity,
 * if one is set, is asked to request the refund list again, and the row whose field was touched
 * last keeps focus when rows are bound again.
 */
package cyrobex.com.project.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.model.RefundOrderModel;
import cyrobex.com.project.mvp.presenter.RefundPresenter;
import cyrobex.com.project.mvp.view.activity.RefundActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.ScreenUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RefundAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private RefundActivity activity;
	private List<RefundOrderModel> items;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private boolean autoFocus = false;
	/**
	 * The row whose count field was touched last; -1 means none, so every row clears its focus.
	 */
	private int focusedPosition = -1;
	private List<RefundOrderModel> pendingItems = new ArrayList<>();

	public List<RefundOrderModel> getItems() {
		return items;
	}

	public RefundAdapter(Context context, List<RefundOrderModel> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageOptionsFactory.createOptions(R.mipmap.refund_default, R.mipmap.refund_default,
				R.mipmap.refund_default);
	}

	/**
	 * Optional; while it is unset, count changes update only the items and the row, and no refund
	 * list request is made.
	 */
	public void setActivity(RefundActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of indexing it.
		return items == null || items.size() == 0 ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row gets its views, one RefundCountWatcher and a touch listener once; a recycled
		// row takes them back from its tag, so only the per-position data is bound below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.refund_list_item, null);
			viewHolder.colorView = (TextView) convertView.findViewById(R.id.tv_refund_color);
			viewHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_refund_size);
			viewHolder.productIdView = (TextView) convertView.findViewById(R.id.tv_refund_productId);
			viewHolder.minusButton = (ImageView) convertView.findViewById(R.id.btn_refund_less);
			viewHolder.plusButton = (ImageView) convertView.findViewById(R.id.btn_refund_add);
			viewHolder.countInput = (EditText) convertView.findViewById(R.id.et_refund_count);
			viewHolder.amountView = (TextView) convertView.findViewById(R.id.tv_refund_amount);
			viewHolder.countLayout = (LinearLayout) convertView.findViewById(R.id.ll_count);
			viewHolder.canRefundView = (TextView) convertView.findViewById(R.id.tv_canrefund_count);
			viewHolder.watcher = new RefundCountWatcher(viewHolder.amountView);
			viewHolder.countInput.addTextChangedListener(viewHolder.watcher);
			viewHolder.countInput.setTag(position);
			viewHolder.countInput.setTag(position);
			// Returning false lets the touch still reach the EditText, so it can take focus and
			// show the cursor.
			viewHolder.countInput.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent m) {
					// remember which row's input was touched last
					focusedPosition = (int) v.getTag();
					return false;
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Widths are sixteenths of the screen: the four text columns take 2 each and the amount
		// takes 3. On a 1080-pixel screen pixelW is 67, giving 134 and 201 pixels.
		int pixelW = ScreenUtils.getScreenWidth(context) / 16;
		viewHolder.colorView.setWidth(2 * pixelW);
		viewHolder.sizeView.setWidth(2 * pixelW);
		viewHolder.productIdView.setWidth(2 * pixelW);
		viewHolder.canRefundView.setWidth(2 * pixelW);
		int countW = ScreenUtils.dipToPx(context, 38.0F);
		ScreenUtils.setSize(viewHolder.countLayout, countW, 5 * pixelW);
		viewHolder.countLayout.setGravity(Gravity.CENTER);
		viewHolder.amountView.setWidth(3 * pixelW);

		if (items != null && items.size() > 0) {
			final RefundOrderModel refund = items.get(position);
			// 重用时设置新position
			viewHolder.watcher.setPosition(position);
			viewHolder.colorView.setText(refund.getColor());
			viewHolder.sizeView.setText(refund.getSize());
			viewHolder.productIdView.setText(refund.getProductCode());
			int sum = RefundPresenter.sumRefunded(refund);
			// The refundable count is the maximum less what was already refunded, with a floor of
			// zero; for example, a maximum of 5 with 7 already refunded shows 0.
			int canRefund = refund.getMaxInput() - sum;
			canRefund = canRefund < 0 ? 0 : canRefund;
			System.out.println("position=" + position + ",refund.getRefundNum()=" + refund.getRefundNum()
					+ ",viewHolder.et_refund_count.getText()=" + viewHolder.countInput.getText().toString());
			System.out.println("position=" + position + ",et_refund_count.getTag()="
					+ viewHolder.countInput.getTag());

			viewHolder.canRefundView.setText(canRefund + "");
			// setText also fires this row's watcher, which uses the position set just above, so
			// the watcher re-checks and re-saves this item's count and total.
			viewHolder.countInput.setText(refund.getRefundNum() + "");
			viewHolder.amountView.setText("￥" + refund.getTotal());

			// keep focus on the input that was touched last
			if (focusedPosition == position) {
				viewHolder.countInput.requestFocus();
				viewHolder.countInput.setSelection(viewHolder.countInput.length());
			} else {
				viewHolder.countInput.clearFocus();
			}

			final EditText countInput = viewHolder.countInput;
			final TextView amountView = viewHolder.amountView;
			// Plus reads the shown count, adds one and stores it before validating. With a maximum
			// of 5, 3 already refunded and 2 shown, it stores 3; since 3 + 3 exceeds 5, a warning
			// dialog opens and the count and total fall back to 0.
			viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer value = DateFormatUtils.parseInteger(countInput.getText().toString());
					if (value != null) {
						value = value + 1;
						updateRefundNum(position, value);
						if (isRefundValid(position)) {
							countInput.setText(value.toString());
							double total = calculateTotal(position);
							amountView.setText("￥" + total);
						} else {
							new ConfirmDialogBuilder(context, "退单数量大于购买数量，请检查输入正确数量！", "提示", "确定", null).show();
							countInput.setText("0");
							updateRefundNum(position, 0);
							double total = calculateTotal(position);
							amountView.setText("￥" + total);
						}
					} else {
						// If the text does not parse, a count of 0 is stored, but the field and
						// the total are left as they are.
						updateRefundNum(position, 0);
					}
					if (activity != null) {
						activity.requestRefundList();
					}
				}
			});
			viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer value = DateFormatUtils.parseInteger(countInput.getText().toString());
					// Minus decrements only a positive count; a zero count or text that does not
					// parse resets the field, the count and the total to 0.
					if (value != null && value > 0) {
						value = value - 1;
						countInput.setText(value.toString());
						updateRefundNum(position, value);
						if (isRefundValid(position)) {
							double total = calculateTotal(position);
							amountView.setText("￥" + total);
						}
					} else {
						countInput.setText("0");
						updateRefundNum(position, 0);
						double total = calculateTotal(position);
						amountView.setText("￥" + total);
					}
					if (activity != null) {
						activity.requestRefundList();
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * The total is price times the stored refund count and is written back into the item; for
	 * example, price 12.5 and count 3 give 37.5. A null or empty list gives 0.0 and changes
	 * nothing.
	 */
	private double calculateTotal(int position) {
		int value = 0;
		if (this.items != null && this.items.size() != 0) {
			value = this.items.get(position).getRefundNum();
			double price = this.items.get(position).getPrice();
			double total = price * value;
			this.items.get(position).setTotal(total);
			return total;
		} else {
			return 0.0;
		}
	}

	private void updateRefundNum(int position, int count) {
		if (this.items != null && this.items.size() != 0) {
			this.items.get(position).setRefundNum(count);
		}
	}

	/**
	 * Valid when the count already refunded plus the new count stays within the maximum; for
	 * example, 3 refunded plus 2 against a maximum of 5 passes.
	 */
	private boolean isRefundValid(int position) {
		RefundOrderModel refund = items.get(position);
		int sum = RefundPresenter.sumRefunded(refund);
		return sum + refund.getRefundNum() <= refund.getMaxInput();
	}

	/**
	 * One watcher per row view. Its position is reset on every bind, so typed text always updates
	 * the item that the row currently shows.
	 */
	class RefundCountWatcher implements TextWatcher {
		private TextView amountView;
		private int position;

		public RefundCountWatcher(TextView amountView) {
			this.amountView = amountView;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int p = position;
			RefundOrderModel refund = items.get(p);
			// Text that parses is saved and checked the same way as a plus press, with the same
			// warning and reset to 0 when it is over the limit. Text that does not parse, such as
			// an empty field, leaves the item unchanged but still notifies the activity.
			Integer value = DateFormatUtils.parseInteger(s.toString());
			if (value != null) {
				System.out.println("TextChanged:position=" + p + ",stock=" + value);
				updateRefundNum(p, value);
				if (isRefundValid(p)) {
					double total = calculateTotal(p);
					refund.setTotal(total);
					amountView.setText("￥" + total);
				} else {
					new ConfirmDialogBuilder(context, "退单数量大于购买数量，请检查输入正确数量！", "提示", "确定", null).show();
					refund.setTotal(0.0);
					updateRefundNum(p, 0);
					double total = calculateTotal(p);
					refund.setTotal(total);
					amountView.setText("￥" + total);
				}
			}
			if (activity != null) {
				activity.requestRefundList();
			}
		}
	}

	/**
	 * Caches a row's views and its watcher on the row's tag, so recycled rows skip findViewById.
	 */
	final class ViewHolder {
		public ImageView minusButton;
		public ImageView plusButton;
		public TextView colorView;
		public TextView sizeView;
		public TextView productIdView;
		public EditText countInput;
		public TextView amountView;
		public TextView canRefundView;
		public LinearLayout countLayout;
		public RefundCountWatcher watcher;
	}
}
