/*
 * Shows a sales report for a chosen date range and lets the user drill into its parts. trackEvent
 * binds the views and click handlers and sets both date labels to one day. onCreate then asks a
 * ReportPresenter to load the report for the range those labels hold. trackError copies the
 * presenter's StatisBean into the labels, and onClick toggles detail panels, opens the date
 * picker, starts an upload or opens detail screens. The start and end TextViews are the only store
 * of the range, and every load reads it back from them.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cyrobex.com.project.R;
import cyrobex.com.project.R.id;
import cyrobex.com.project.mvp.model.StatisBean;
import cyrobex.com.project.mvp.presenter.ReportPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.DateRangeDialog;
import cyrobex.com.project.utils.DateFormatUtils;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.SyncManager;
import cyrobex.com.project.utils.UploadSyncUtils;

public class StatisCenterActivity extends TitleActivity {

	/**
	 * Summary rows, detail panels and the sync banner; each is bound once in trackEvent and used
	 * by onClick and refreshSyncVisibility.
	 */
	private View syncLayout, syncBtn, saleView, salesDetailLayout, repaymentDetailLayout, refundDetailLayout, repaymentView, refundView,
			salesNumView, orderNumView, userNumView, dateLayout;

	private TextView rebateText, rebateDetailText, realDetailText, debtDetailText, salesTotalText, repaymentDetailText, refundDetailText, receiveAmountText, receivePosText, receiveCashText, receiveAliText, receiveWechatText, saleText, salesPosText, salesCashText, salesAliText, salesWechatText, repaymentText, repaymentPosText, repaymentCashText, repaymentAliText, repaymentWechatText, debtText, refundText, refundCashText, refundAliText, refundWechatText, salesNumText, totalOrderText, userTotalText;

	/**
	 * Created in onCreate and set to null in onDestroy; almost every method here dereferences it
	 * without a null check, so they rely on running between those two points.
	 */
	private ReportPresenter presenter;

	/**
	 * Holds the range start as text; getStartTime reads it back, and the date picker's callback
	 * rewrites it before reloading.
	 */
	private TextView startTimeText;
	private TextView endTimeText;

	@Override
	protected void onAnyAction(Context context, Intent intent) {
		super.onAnyAction(context, intent);
		String action = intent.getAction();
		// An upload success starts a sync, and a download success refreshes the banner, so a
		// forced upload leads to a download before the banner is re-evaluated.
		if (action.equals("upload_data_success_force")) {
			SyncManager.getInstance().startSync(this);
		} else if (action.equals("download_data_success_force")) {
			refreshSyncVisibility();
		}
	}

	@Override
	public void configureFilter(IntentFilter filter) {
		super.configureFilter(filter);
		// The two fail actions are registered, but onAnyAction gives them no branch of its own;
		// only the super call sees them.
		filter.addAction("download_data_success_force");
		filter.addAction("download_data_fail_force");
		filter.addAction("upload_data_fail_force");
		filter.addAction("upload_data_success_force");

	}

	@Override
	public void trackEvent(Object event, String... params) {
		super.trackEvent(event, params);
		// The title bar is set up before the views are bound; the layout must already be set, as
		// onCreate does before calling this.
		initTitleBar16();

		saleView = findViewById(id.sale_view);
		repaymentView = findViewById(id.repayment_view);
		refundView = findViewById(id.refund_view);
		salesNumView = findViewById(id.sales_num_view);
		orderNumView = findViewById(id.order_num_view);
		userNumView = findViewById(id.user_num_view);

		salesTotalText = (TextView) findViewById(id.sales_total_tv);
		receiveAmountText = (TextView) findViewById(id.receive_amount_tv);
		receivePosText = (TextView) findViewById(id.receive_pos_tv);
		receiveCashText = (TextView) findViewById(id.receive_cash_tv);
		receiveAliText = (TextView) findViewById(id.receive_ali_tv);
		receiveWechatText = (TextView) findViewById(id.receive_wechat_tv);
		saleText = (TextView) findViewById(id.sale_tv);
		salesPosText = (TextView) findViewById(id.sales_pos_tv);
		salesCashText = (TextView) findViewById(id.sales_cash_tv);
		salesAliText = (TextView) findViewById(id.sales_ali_tv);
		salesWechatText = (TextView) findViewById(id.sales_wechat_tv);
		repaymentText = (TextView) findViewById(id.repayment_tv);
		repaymentPosText = (TextView) findViewById(id.repayment_pos_tv);
		repaymentCashText = (TextView) findViewById(id.repayment_cash_tv);
		repaymentAliText = (TextView) findViewById(id.repayment_ali_tv);
		repaymentWechatText = (TextView) findViewById(id.repayment_wechat_tv);
		debtText = (TextView) findViewById(id.debt_tv);
		refundText = (TextView) findViewById(id.refund_tv);
		refundAliText = (TextView) findViewById(id.refund_ali_tv);
		refundWechatText = (TextView) findViewById(id.refund_wechat_tv);
		refundCashText = (TextView) findViewById(id.refund_cash_tv);
		salesNumText = (TextView) findViewById(id.sales_num_tv);
		totalOrderText = (TextView) findViewById(id.total_order_tv);
		userTotalText = (TextView) findViewById(id.user_total_tv);

		salesDetailLayout = findViewById(id.sales_detail_layout);
		repaymentDetailLayout = findViewById(id.repayment_detail_layout);
		refundDetailLayout = findViewById(id.refund_detail_layout);

		realDetailText = (TextView) findViewById(id.real_detail_tv);
		debtDetailText = (TextView) findViewById(id.debt_detail_tv);
		repaymentDetailText = (TextView) findViewById(id.repayment_detail_tv);
		refundDetailText = (TextView) findViewById(id.refund_detail_tv);
		rebateText = (TextView) findViewById(R.id.rebate_tv);
		rebateDetailText =(TextView)findViewById(R.id.rebate_detail_tv);
		syncLayout = findViewById(R.id.sync_layout);
		syncBtn = findViewById(R.id.sync_btn);

		dateLayout = findViewById(id.date_layout);
		startTimeText = (TextView) findViewById(id.start_time);
		endTimeText = (TextView) findViewById(id.end_time);

		String initDate;
		// The end label holds the layout's initial text here, so that text, if non-empty, wins
		// over today's date.
		if (!TextUtils.isEmpty(getEndTime())) {
			initDate = getEndTime();
		} else {
			initDate = DateUtils.formatDate(new Date().getTime());
		}

		// Both labels get the same date, so the first load covers a single day.
		startTimeText.setText(initDate);
		endTimeText.setText(initDate);

		dateLayout.setOnClickListener(this);
		salesNumView.setOnClickListener(this);
		orderNumView.setOnClickListener(this);
		userNumView.setOnClickListener(this);
		saleView.setOnClickListener(this);
		repaymentView.setOnClickListener(this);
		refundView.setOnClickListener(this);
		syncBtn.setOnClickListener(this);
		repaymentDetailText.setOnClickListener(this);
		refundDetailText.setOnClickListener(this);
		realDetailText.setOnClickListener(this);
		debtDetailText.setOnClickListener(this);
		rebateDetailText.setOnClickListener(this);
	}

	@Override
	public void trackError(Object error, String... params) {
		super.trackError(error, params);
		// Does nothing until the presenter holds a report, so calling it before loading finishes
		// leaves the labels as they were.
		if (presenter.getReport() != null) {
			StatisBean report = presenter.getReport();
			// Shows receivable minus coupon amount; for example, a receivable of 100.0 and a
			// coupon of 5.0 display as 到账：¥95.0.
			receiveAmountText.setText("到账：¥" + (report.getReceivable() -report.getCouponAmount()));
			receiveAliText.setText("支付宝：¥" + report.getReceivableAli());
			receiveWechatText.setText("微信：¥" + report.getReceivableWeixin());
			receivePosText.setText("刷卡：¥" + report.getReceivablePos());
			receiveCashText.setText("现金：¥" + report.getReceivableCash());
			salesTotalText.setText("¥" + report.getSalesAmount());

			// Sums the four payment channels, and saleText shows this sum; salesTotalText shows
			// getSalesAmount as it stands.
			double del = report.getSalesAmountAli() +report.getSalesAmountWeixin() +report.getSalesAmountCash() +report.getSalesAmountPos();
			Log.e("###",report.getCouponAmount()+"");
			rebateText.setText("¥"+report.getCouponAmount());
			saleText.setText("¥" +del);
			salesAliText.setText("支付宝：¥" + report.getSalesAmountAli());
			salesWechatText.setText("微信：¥" + report.getSalesAmountWeixin());
			salesPosText.setText("刷卡：¥" + report.getSalesAmountPos());
			salesCashText.setText("现金：¥" + report.getSalesAmountCash());
			repaymentText.setText("¥" + report.getRepaymentAmount());
			repaymentAliText.setText("支付宝：¥" + report.getRepaymentAmountAli());
			repaymentWechatText.setText("微信：¥" + report.getRepaymentAmountWeixin());
			repaymentCashText.setText("现金：¥" + report.getRepaymentAmountCash());
			repaymentPosText.setText("刷卡：¥" + report.getRepaymentPosAmount());
			debtText.setText("¥" + report.getDebetAmount());
			refundText.setText("¥" + report.getRefundAmount());
			refundAliText.setText("支付宝：¥" + report.getRefundAmountAli());
			refundWechatText.setText("微信：¥" + report.getRefundAmountWeixin());
			refundCashText.setText("现金：¥" + report.getRefundAmountCash());
			salesNumText.setText(report.getSalesCount() + "件");
			totalOrderText.setText(report.getOrderCount() + "单");
			userTotalText.setText(report.getCustomrCount() + "人");
		}
	}

	public void refreshSyncVisibility() {
		// Called from onResume and after a download succeeds, so the banner follows the
		// presenter's local-change state.
		if (presenter.hasLocalChanges()) {
			syncLayout.setVisibility(View.VISIBLE);
		} else {
			syncLayout.setVisibility(View.GONE);
		}
	}

	public void initTitleBar16() {
		initTitleBar();
		setBackVisible(View.VISIBLE);
		setRightTextVisible(View.GONE);
		setRightIconVisible(View.GONE);
		setDividerVisible(View.GONE);
		setMessageText("统计中心");
		setTitleBackground(R.color.color_red);
	}

	public String getStartTime() {
		return startTimeText.getText().toString().trim();
	}

	public String getEndTime() {
		return endTimeText.getText().toString().trim();
	}

	public void showDatePicker() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// An empty label falls back to today, so parsing below has a value to work on.
			final String startTime = TextUtils.isEmpty(getStartTime()) ? DateUtils.formatDate(new Date().getTime()) : getStartTime();
			final String endTime = TextUtils.isEmpty(getEndTime()) ? DateUtils.formatDate(new Date().getTime()) : getEndTime();

			// Both strings must match yyyy-MM-dd; if either fails to parse, the catch logs the
			// stack trace and no dialog appears.
			Date startDate = df.parse(startTime);
			Date endDate = df.parse(endTime);
			// One Calendar is reused for both dates, so the start fields must be read before
			// setTime is called with the end date.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			int sy = calendar.get(Calendar.YEAR);
			int sm = calendar.get(Calendar.MONTH);
			int sd = calendar.get(Calendar.DATE);
			calendar.setTime(endDate);
			int ey = calendar.get(Calendar.YEAR);
			int em = calendar.get(Calendar.MONTH);
			int ed = calendar.get(Calendar.DATE);

			DateRangeDialog dialog = new DateRangeDialog(this, R.style.AppDate, new DateRangeDialog.OnDateRangeSetListener() {

				@Override
				public void onDateRangeSet(DatePicker view, int startYear, int startMonth, int startDay, DatePicker view2, int endYear, int endMonth, int endDay) {
					// The picker's month is zero-based, as is Calendar.MONTH passed in above, so
					// month index 0 becomes 1 before padZero formats it.
					startTimeText.setText(startYear + "-" + DateFormatUtils.padZero(startMonth + 1) + "-" + DateFormatUtils.padZero(startDay));
					endTimeText.setText(endYear + "-" + DateFormatUtils.padZero(endMonth + 1) + "-" + DateFormatUtils.padZero(endDay));
					// Reloads with the labels just written, so the shown range and the loaded
					// range stay the same.
					presenter.loadReport(getStartTime(), getEndTime());

				}
			}, sy, sm, sd, true, R.layout.caledar_layout_v, ey, em, ed);
			dialog.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sync_btn:
			// The static mode is set before startUpload is called, so the upload sees the value 2.
			UploadSyncUtils.uploadMode = 2;
			UploadSyncUtils.startUpload(this);
			break;
		case R.id.date_layout:
			showDatePicker();
			break;
		case R.id.sale_view:
			// Panels toggle only once a report exists; before that, taps on these rows do nothing.
			if (presenter.getReport() != null) {
				if (salesDetailLayout.getVisibility() == View.GONE) {
					salesDetailLayout.setVisibility(View.VISIBLE);
				} else {
					salesDetailLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.repayment_view:
			if(presenter.getReport() != null)
			{
				if (repaymentDetailLayout.getVisibility() == View.GONE) {
					repaymentDetailLayout.setVisibility(View.VISIBLE);
				} else {
					repaymentDetailLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.refund_view:
			if(presenter.getReport() != null)
			{
				if (refundDetailLayout.getVisibility() == View.GONE) {
					refundDetailLayout.setVisibility(View.VISIBLE);
				} else {
					refundDetailLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.repayment_detail_tv:
			Intent repayintent = new Intent(this, RepaymentDetailActivity.class);
			// The same detail screen serves three lists, chosen by the type extra: 0 here, 1 for
			// debt and 2 for refunds.
			repayintent.putExtra("type", 0);
			startActivity(repayintent);
			break;
		case R.id.refund_detail_tv:
			Intent detailintent = new Intent(this, RepaymentDetailActivity.class);
			detailintent.putExtra("type", 2);
			startActivity(detailintent);
			break;
		case R.id.real_detail_tv:
			Intent realIntent = new Intent(this, RealPayDetailActivity.class);
			startActivity(realIntent);
			break;
		case R.id.debt_detail_tv:
			Intent debtIntent = new Intent(this, RepaymentDetailActivity.class);
			debtIntent.putExtra("type", 1);
			startActivity(debtIntent);
			break;
		case R.id.rebate_detail_tv:
			Log.d("rebate_detail_tv", "查看详情");
			Intent intent = new Intent(this, RealRebateDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.sales_num_view:
			Intent salesRankIntent = new Intent(this, SalesRankActivity.class);
			startActivity(salesRankIntent);
			break;
		case R.id.order_num_view:
			Intent orderIntent = new Intent(this, OrderManagerActivity.class);
			startActivity(orderIntent);
			break;
		case R.id.user_num_view:
			Intent customerInent = new Intent(this, ManageCustomerActivity.class);
			startActivity(customerInent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before trackEvent, whose findViewById calls would otherwise find
		// no views.
		setContentView(R.layout.statis_center_layout);
		trackEvent(null);
		presenter = new ReportPresenter(this);
		presenter.init((Intent) null);
		// Loads after trackEvent has filled the date labels, so both bounds are the initial day.
		presenter.loadReport(getStartTime(), getEndTime());
		// The receiver is registered after the presenter exists, because the download branch of
		// onAnyAction calls refreshSyncVisibility, which uses the presenter.
		registerActionReceiver();
	}

	@Override
	protected void onDestroy() {
		if (presenter != null) {
			// The presenter is released and cleared before the super call, so later callbacks that
			// check for null see it as gone.
			presenter.release();
			presenter = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume, so changes made on the detail screens show up in the banner
		// on return.
		refreshSyncVisibility();
	}

}
