/*
 * Shows a stock-in detail screen. onCreate inflates the layout and hands the launching Intent to a
 * ProductSupplierHistoryPresenter, which also receives this activity as its StockHistoryView. The
 * view callbacks write the supplied text into header TextViews and bind the history rows to a
 * ListView. After the rows are bound, the column header row is sized and labelled to match them.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.StockHistoryAdapter3;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.presenter.ProductSupplierHistoryPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.StockHistoryView;
import cyrobex.com.project.utils.ScreenUtils;

public class StorageDetailActivity extends TitleActivity implements StockHistoryView {

    private TextView supplierNameTv;
    private TextView productCodeTv;
    private ListView detailListView;
    private ProductSupplierHistoryPresenter detailPresenter;
    private LinearLayout titleLayout2;
    private TextView totalStockTv;
    /**
     * Screen width in pixels and one sixteenth of it, recomputed on each header adjustment; the
     * three visible columns take 5, 4 and 7 units.
     */
    int screenWidth = 0;
    int columnUnit = 0;

    /**
     * Measures the first list row with unconstrained specs (0 is MeasureSpec.UNSPECIFIED) to get
     * its natural height, and gives the header that height. It then colours and centres the
     * header, labels three columns and hides the fourth. Example: a 1080 px screen gives 67 px
     * units and columns of 335, 268 and 469 px, 8 px short of the full width because of integer
     * division. Any exception is printed and the rest of the setup is skipped.
     */
    private void adjustHeaderColumns() {
        try {
            screenWidth = ScreenUtils.getScreenWidth(this);
            columnUnit = screenWidth / 16;

            ListAdapter listAdapter = detailListView.getAdapter();
            if (listAdapter != null) {
                View listItem = listAdapter.getView(0, null, detailListView);
                listItem.measure(0, 0);
                int itemHeight = listItem.getMeasuredHeight();

                // 表头高度与列表项保持一致
                ScreenUtils.setSize(titleLayout2, itemHeight, screenWidth);

                titleLayout2.setBackgroundColor(getResources().getColor(R.color.color_red_light));
                titleLayout2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                for (int i = 0; i < titleLayout2.getChildCount(); i++) {
                    if (titleLayout2.getChildAt(i) instanceof TextView) {
                        TextView columnTv = (TextView) titleLayout2.getChildAt(i);
                        columnTv.setTextColor(getResources().getColor(R.color.color_white));
                        switch (columnTv.getId()) {
                            case R.id.tv_head1:
                                columnTv.setWidth(columnUnit * 5);
                                columnTv.setText("操作人");
                                break;
                            case R.id.tv_head2:
                                columnTv.setWidth(columnUnit * 4);
                                columnTv.setText("数量");
                                break;
                            case R.id.tv_head3:
                                columnTv.setWidth(columnUnit * 7);
                                columnTv.setText("时间");
                                break;
                            case R.id.tv_head4:
                                columnTv.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the views the StockHistoryView callbacks write into, so it must run before any of
     * them, then sets up the title bar.
     */
    @Override
    public void trackEvent(Object data, String... params) {
        super.trackEvent(data, params);
        supplierNameTv = (TextView) findViewById(R.id.tv_supplier_name);
        productCodeTv = (TextView) findViewById(R.id.tv_productcode);
        detailListView = (ListView) findViewById(R.id.lv_storage_detail);
        titleLayout2 = (LinearLayout) findViewById(R.id.ll_title);
        totalStockTv = (TextView) findViewById(R.id.tv_total_stock);

        setupTitleBar();
    }

    @Override
    public void showTitle(String title) {
        supplierNameTv.setText(title);
    }

    /**
     * Builds a new adapter on each call and then re-runs header sizing, which measures a row from
     * the adapter set just before.
     */
    @Override
    public void showHistory(List<StockHistoryBean> historys) {
        StockHistoryAdapter3 adapter = new StockHistoryAdapter3(historys, this);
        detailListView.setAdapter(adapter);
        adjustHeaderColumns();
    }

    @Override
    public void showTip(String tip) {
        productCodeTv.setText(tip);
    }

    @Override
    public void showTotal(String intent) {
        totalStockTv.setText(intent);
    }

    public void setupTitleBar() {
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setMessageText("入库明细");
        setTitleBackground(R.color.color_red);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storge_detail);
        detailPresenter = new ProductSupplierHistoryPresenter(this, this);
        detailPresenter.init(getIntent());
    }
}
