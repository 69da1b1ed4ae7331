/*
 * Shows a stock-in receipt. onCreate inflates the layout and passes the launching Intent to a
 * StockHistoryDetailPresenter, which gets this activity as its StockHistoryListView. Each text
 * callback writes one string into one fixed TextView. showHistory binds product rows to a ListView
 * and then sizes the header row to them.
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
import cyrobex.com.project.adapter.StockProductAdapter;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.presenter.StockHistoryDetailPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.StockHistoryListView;
import cyrobex.com.project.utils.ScreenUtils;

public class StorageListActivity extends TitleActivity implements StockHistoryListView {
    private TextView supplierNameTv;
    private TextView storageIdTv;
    private TextView operatorTv;
    private TextView totalStockTv;
    private TextView createTimeTv;
    private LinearLayout titleLayout3;
    private ListView stockListView;
    private StockHistoryDetailPresenter storageListPresenter;
    /**
     * Screen width and one sixteenth of it; the two visible columns take 8 units each.
     */
    int screenWidth = 0;
    int columnUnit = 0;

    /**
     * Measures the first row unconstrained to get the header height, then gives the header two
     * equal labelled columns and hides the third and fourth. Example: a 720 px screen gives 45 px
     * units and two 360 px columns that fill the width exactly; a 1080 px screen gives 67 px units
     * and two 536 px columns. Any exception is printed and the remaining setup is skipped.
     */
    private void adjustHeaderColumns() {
        try {
            screenWidth = ScreenUtils.getScreenWidth(this);
            columnUnit = screenWidth / 16;

            ListAdapter listAdapter = stockListView.getAdapter();
            if (listAdapter != null) {
                View listItem = listAdapter.getView(0, null, stockListView);
                listItem.measure(0, 0);
                int itemHeight = listItem.getMeasuredHeight();

                // 表头高度与列表项保持一致
                ScreenUtils.setSize(titleLayout3, itemHeight, screenWidth);

                titleLayout3.setBackgroundColor(getResources().getColor(R.color.color_red_light));
                titleLayout3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                for (int i = 0; i < titleLayout3.getChildCount(); i++) {
                    if (titleLayout3.getChildAt(i) instanceof TextView) {
                        TextView columnTv = (TextView) titleLayout3.getChildAt(i);
                        columnTv.setTextColor(getResources().getColor(R.color.color_white));
                        switch (columnTv.getId()) {
                            case R.id.tv_head1:
                                columnTv.setWidth(columnUnit * 8);
                                columnTv.setText("款号");
                                break;
                            case R.id.tv_head2:
                                columnTv.setWidth(columnUnit * 8);
                                columnTv.setText("数量");
                                break;
                            case R.id.tv_head3:
                                columnTv.setVisibility(View.GONE);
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
     * Sets up the title bar and binds every callback target, so it must run before any
     * StockHistoryListView callback.
     */
    @Override
    public void trackEvent(Object data, String... params) {
        super.trackEvent(data, params);
        setupTitleBar();
        supplierNameTv = (TextView) findViewById(R.id.tv_supplier_name);
        storageIdTv = (TextView) findViewById(R.id.tv_storage_id);
        operatorTv = (TextView) findViewById(R.id.tv_operator);
        titleLayout3 = (LinearLayout) findViewById(R.id.ll_title);
        stockListView = (ListView) findViewById(R.id.lv_storage_detail);
        totalStockTv = (TextView) findViewById(R.id.tv_totalstock);
        createTimeTv = (TextView) findViewById(R.id.tv_createtime);
    }

    @Override
    public void showTitle(String title) {
        supplierNameTv.setText(title);
    }

    /**
     * Adapter creation, binding and header sizing share one try block, so a failure in any of them
     * is printed rather than thrown.
     */
    @Override
    public void showHistory(List<StockHistoryBean> historys) {
        try {
            StockProductAdapter adapter = new StockProductAdapter(historys, this);
            stockListView.setAdapter(adapter);
            adjustHeaderColumns();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each callback writes to one field: the tip goes to the storage id view, the total to the
     * operator view, the date to the total-stock view and the note to the create-time view.
     */
    @Override
    public void showTip(String tip) {
        storageIdTv.setText(tip);
    }

    @Override
    public void showTotal(String intent) {
        operatorTv.setText(intent);
    }

    /**
     * The 件 suffix is added to whatever string arrives, including an empty one.
     */
    @Override
    public void showDate(String intent) {
        totalStockTv.setText(intent + "件");
    }

    @Override
    public void showNote(String intent) {
        createTimeTv.setText(intent);
    }


    public void setupTitleBar() {
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setMessageText("入库单");
        setTitleBackground(R.color.color_red);
    }


    /**
     * The presenter is built and given the launching Intent right after the layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_list);
        storageListPresenter = new StockHistoryDetailPresenter(this, this);
        storageListPresenter.init(getIntent());
    }
}
