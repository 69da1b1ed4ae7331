/*
 * An AlertDialog holding two DatePickers, for a start and an end date, inside a layout chosen by
 * the caller. The constructor inflates that layout, initialises both pickers with this class as
 * their date listener, and can hide the day column so only year and month are chosen. Only the
 * positive button reports back: notifyResult passes both pickers and their year, month and day to
 * the OnDateRangeSetListener. Picker values are written to and read from the instance-state bundle
 * so they survive recreation.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;

import cyrobex.com.project.R;

/**
 * 日期范围选择框，提供开始时间和结束时间的选择
 */
public class DateRangeDialog extends AlertDialog implements
        DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	private final DatePicker startPicker;
    private final DatePicker endPicker;
    private final OnDateRangeSetListener listener;

	/**
	 * Months passed to onDateRangeSet follow DatePicker numbering, from 0 for January to 11 for
	 * December.
	 */
	public interface OnDateRangeSetListener {

        void onDateRangeSet(DatePicker startPicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                            DatePicker endPicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	/**
	 * @param context 上下文
	 * @param theme 主题
     * @param listener 日期范围设置的监听器
	 * @param startYear 开始年
	 * @param startMonthOfYear 开始月
	 * @param startDayOfMonth 开始日
	 * @param flag 是否显示天选项
	 * @param layoutResId 日期的资源id,不同布局下有些区别
	 * @param endYear 结束年
	 * @param endMonthOfYear 结束月
	 * @param endDayOfMonth 结束日
	 */
	public DateRangeDialog(Context context, int theme, OnDateRangeSetListener listener,
                           int startYear, int startMonthOfYear, int startDayOfMonth,
                           boolean flag, int layoutResId,
                           int endYear, int endMonthOfYear, int endDayOfMonth) {
		super(context, theme);

		this.listener = listener;

		Context view = getContext();

		// Both buttons route to onClick below. The negative button only closes the dialog, which
		// AlertDialog does after any button.
		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);
		LayoutInflater inflater = (LayoutInflater)view
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout must contain DatePickers with ids datePickerStart and datePickerEnd, or the
		// picker fields below are null.
		View dateView = inflater.inflate(layoutResId, null);
		setView(dateView);

		startPicker = ((DatePicker) dateView.findViewById(R.id.datePickerStart));
		endPicker = ((DatePicker) dateView.findViewById(R.id.datePickerEnd));

		startPicker.init(startYear, startMonthOfYear, startDayOfMonth, this);
        endPicker.init(endYear, endMonthOfYear, endDayOfMonth, this);

		// With flag false only the day spinner is hidden; the day value still exists and is still
		// reported.
		if (!flag) {
			hideDaySpinner(startPicker);
			hideDaySpinner(endPicker);
		}
	}

	private void notifyResult() {
		if (this.listener != null) {
			// Clearing focus first commits any value still being typed into a picker field, so the
			// reported dates match what is shown.
			startPicker.clearFocus();
			endPicker.clearFocus();
			listener.onDateRangeSet(
                    startPicker, startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                    endPicker, endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth()
            );
		}
	}

	/**
     * 通过反射隐藏天的滚动选择项。
     * @param mDatePicker 日期滚动条
     */
    private void hideDaySpinner(DatePicker mDatePicker){
        // Only fields declared by the picker's runtime class are searched. If none is named
        // mDaySpinner, nothing is hidden and no error is raised.
        Field f[] = mDatePicker.getClass().getDeclaredFields();
        for (Field field : f) {
            if ("mDaySpinner".equals(field.getName())) {
                field.setAccessible(true);
                Object dayPicker = new Object();
                try {
                    dayPicker = field.get(mDatePicker);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                ((View) dayPicker).setVisibility(View.GONE);
            }
        }
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			// 确认选择日期事件
			case BUTTON_POSITIVE:
				notifyResult();
				break;
			default:
				break;
		}

	}

	@Override
	public void onDateChanged(DatePicker picker, int year,
			int monthOfYear, int dayOfMonth) {
        // Re-initialises the changed picker with its own new date, keeping this as its listener.
        // The two pickers are handled independently; nothing here compares start with end.
        if (picker.getId() == R.id.datePickerStart)
		    startPicker.init(year, monthOfYear, dayOfMonth, this);
        if (picker.getId() == R.id.datePickerEnd)
            endPicker.init(year, monthOfYear, dayOfMonth, this);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Keys must match those written in onSaveInstanceState.
		int y = savedInstanceState.getInt("start_year");
		int m = savedInstanceState.getInt("start_month");
		int d = savedInstanceState.getInt("start_day");
		startPicker.init(y, m, d, this);

        y = savedInstanceState.getInt("end_year");
        m = savedInstanceState.getInt("end_month");
        d = savedInstanceState.getInt("end_day");
        endPicker.init(y, m, d, this);
	}

	@Override
	public Bundle onSaveInstanceState() {
		// Adds six values to the superclass bundle; e.g. a January start is stored as start_month
		// 0.
		Bundle state = super.onSaveInstanceState();

        state.putInt("start_year", startPicker.getYear());
        state.putInt("start_month", startPicker.getMonth());
        state.putInt("start_day", startPicker.getDayOfMonth());

        state.putInt("end_year", endPicker.getYear());
        state.putInt("end_month", endPicker.getMonth());
        state.putInt("end_day", endPicker.getDayOfMonth());

		return state;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
