/*
 * Lists a store's customers with search, two sortable columns and paged loading, and refreshes
 * single rows after a customer is viewed. The first page comes from worker message 1000, which
 * queries ten customers and posts them back as main message 1000. showStocks then installs a new
 * adapter and sizes the header row to match. Typing, tapping a sort header or scrolling to the
 * bottom all call presenter.reloadCustomerList with a name filter clause, the shared sortOrder, a
 * page size of 10 and an offset.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.CustomerListAdapter;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.presenter.CustomerPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.StockSearchView;
import cyrobex.com.project.mvp.view.widget.IconCenterEditText;
import cyrobex.com.project.utils.ScreenUtils;

/**
 * Implements StockSearchView, whose getStockConfig returns the current adapter.
 */
public class ManageCustomerActivity extends TitleActivity implements
    StockSearchView {

    private ListView customerList;
    private CustomerListAdapter customerAdapter;
    private IconCenterEditText searchEdit;
    private CustomerPresenter presenter;

    /**
     * Direction flags for the two sortable columns, each flipped by its own header tap. Both start
     * false, so the first tap on either column sorts descending.
     */
    boolean orderAmountDesc = false;
    boolean debtAmountDesc = false;

    /**
     * Flipped on each onScroll callback that reports the last row visible, and cleared otherwise.
     */
    boolean atListEnd;
    private LinearLayout customerListTitle;
    /**
     * ORDER BY text from the last header tap; it stays empty until a sort column is tapped. Search
     * and paging reuse it, so new pages keep the same order.
     */
    String sortOrder = "";

    /**
     * Refreshes one row after a customer changes. Position is the row index, under the same key
     * the item click sends, and -1 (absent) is ignored. The row's customer is looked up again by
     * id, and only its debt and order amounts are copied into the existing item before the list
     * redraws.
     */
    @Override
    protected void onAnyAction(Context context, Intent intent) {
        super.onAnyAction(context, intent);
        String action = intent.getAction();
        if (action.equals("update_customer_list_item")) {
            int index = intent.getIntExtra("Position", -1);
            if (index == -1) {
                return;
            }
            if (customerAdapter != null) {
                Store_Customer before = customerAdapter.getCustomer(index);
                Store_Customer data = presenter.findCustomer(before
                    .getMyId());
                customerAdapter.getItems(). get(index)
                .setDebtAmount(data.getDebtAmount());
                customerAdapter.getItems(). get(index)
                .setOrderAmount(data.getOrderAmount());
                customerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registers the single row-refresh action handled in onAnyAction.
     */
    @Override
    public void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);
        filter.addAction("update_customer_list_item");
    }

    /**
     * Message 1000 carries the customer list built in onWorkerMessage. The list is shown and the
     * loading dialog from onCreate is dismissed before the base class sees the message.
     */
    @Override
    public void onMainMessage(Message msg) {

        switch (msg.what) {
            case 1000:
                showStocks((List<Store_Customer>) msg.obj);
                dismissDialog();
                break;
            default:
                break;
        }
        super.onMainMessage(msg);
    }

    /**
     * Styles the fixed header above the list. Its height comes from measuring row 0 with
     * unspecified size specs, measure(0, 0), so the header lines up with the rows; it spans the
     * full screen width.
     */
    public void setupListHeader(LinearLayout listTitle, ListView listView) {
        int totalWidth = ScreenUtils.getScreenWidth(this);
        // Integer math divides before it multiplies: on a 1080-pixel screen, 1080/16 is 67, and
        // times 4 gives 268, slightly under a quarter.
        int nameWidth = totalWidth / 16 * 4;
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            View itemView = adapter.getView(0, null, listView);
            itemView.measure(0, 0);
            int h = itemView.getMeasuredHeight();
            ScreenUtils.setSize(listTitle, h, totalWidth);

            listTitle.setGravity(Gravity.CENTER);
            listTitle.setBackgroundColor(getResources().getColor(
                                             R.color.color_red_light));
            // Each LinearLayout child must hold a TextView at index 0 and a sort ImageView at
            // index 1. All four columns get a 38dp height and the width computed above.
            for (int i = 0; i < listTitle.getChildCount(); i++) {
                if (listTitle.getChildAt(i) instanceof LinearLayout) {
                    LinearLayout ll = (LinearLayout) listTitle.getChildAt(i);
                    final TextView tv = (TextView) ll.getChildAt(0);
                    final ImageView sortIv = (ImageView) ll.getChildAt(1);
                    switch (ll.getId()) {
                        // The name and phone columns are not sortable, so their sort icons are
                        // hidden.
                        case R.id.ll_head1:
                            sortIv.setVisibility(View.GONE);
                            ScreenUtils.setSize(ll,
                                                            ScreenUtils
                                                            .dp2px(this,
                                                                38.0F),
                                                            nameWidth);
                            tv.setTextColor(getResources().getColor(
                                                R.color.color_white));
                            tv.setText("客户名");
                            break;
                        case R.id.ll_head2:
                            sortIv.setVisibility(View.GONE);
                            ScreenUtils.setSize(ll,
                                                            ScreenUtils
                                                            .dp2px(this,
                                                                38.0F),
                                                            nameWidth);
                            tv.setTextColor(getResources().getColor(
                                                R.color.color_white));
                            tv.setText("客户电话");
                            break;
                        case R.id.ll_head3:
                            ScreenUtils.setSize(ll,
                                                            ScreenUtils
                                                            .dp2px(this,
                                                                38.0F),
                                                            nameWidth);
                            tv.setTextColor(getResources().getColor(
                                                R.color.color_white));
                            tv.setText("总消费额");
                            sortIv.setVisibility(View.VISIBLE);
                            // Tapping total spending flips its direction, shows the matching
                            // arrow, clears the rows and reloads from offset 0 with the current
                            // search text.
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    customerAdapter.getItems().clear();
                                    orderAmountDesc = !orderAmountDesc;
                                    if (orderAmountDesc) {
                                        sortIv.setImageResource(R.mipmap.sort_up);
                                        sortOrder = "OrderAmount desc";
                                    } else {
                                        sortIv.setImageResource(R.mipmap.sort_down);
                                        sortOrder = "OrderAmount asc";
                                    }
                                    // Single quotes are doubled for the SQL string literal, so
                                    // O'Neil becomes "and name like '%O''Neil%'".
                                    presenter.reloadCustomerList(
                                        "and name like '%"
                                        + getSearchText().replace("'", "''") + "%'",
                                        sortOrder, 10, 0,
                                        true);
                                }
                            });

                            break;
                        case R.id.ll_head4:
                            ScreenUtils.setSize(ll,
                                                            ScreenUtils
                                                            .dp2px(this,
                                                                38.0F),
                                                            nameWidth);
                            tv.setTextColor(getResources().getColor(
                                                R.color.color_white));
                            tv.setText("欠款");
                            sortIv.setVisibility(View.VISIBLE);
                            // Same toggle for the debt column. It writes the shared sortOrder, so
                            // whichever column was tapped last sets the order.
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customerAdapter.getItems().clear();
                                    debtAmountDesc = !debtAmountDesc;
                                    if (debtAmountDesc) {
                                        sortIv.setImageResource(R.mipmap.sort_up);
                                        sortOrder = "DebtAmount desc";
                                    } else {
                                        sortIv.setImageResource(R.mipmap.sort_down);
                                        sortOrder = "DebtAmount asc";
                                    }
                                    presenter.reloadCustomerList(
                                        "and name like '%"
                                        + getSearchText().replace("'", "''") + "%'",
                                        sortOrder, 10, 0,
                                        true);
                                }
                            });
                            break;

                        default:
                            break;
                    }
                }

            }

        }

    }

    /**
     * Binds the list, search box and header. Setup runs inside a try, so a failure is printed and
     * registerActionReceiver still runs afterwards.
     */
    @Override
    public void trackEvent(Object o, String... data) {
        super.trackEvent(o, data);
        setupTitleBar();
        try {
            customerList = (ListView) this.findViewById(R.id.customlist);
            customerList
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long itemId) {

                    // The tapped customer's id and its row position, as a string, go to the
                    // presenter along with this activity.
                    Store_Customer customer = customerAdapter
                                              .getCustomer(position);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("CustomerId", customer.getMyId());
                    map.put("Position", position + "");
                    presenter.openCustomerIndex(ManageCustomerActivity.this, map);

                }

            });

            customerList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (atListEnd == false) {
                            atListEnd = true;
                        } else {
                            atListEnd = false;
                        }
                    } else {
                        atListEnd = false;
                    }

                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // load the next page once the last row is visible
                            if (customerList.getLastVisiblePosition() == (customerList
                                    .getCount() - 1)) {

                                // No adapter means the first page has not arrived yet, so nothing
                                // is paged.
                                if (null == customerAdapter) {
                                    return;
                                }
                                // The offset is the adapter's current count, and false keeps the
                                // existing rows. With 20 rows loaded, the request asks for rows 20
                                // to 29.
                                presenter
                                .reloadCustomerList(
                                    "and name like '%"
                                    + searchEdit
                                    .getText()
                                    .toString()
                                    .trim()
                                    .replace("'", "''")
                                    + "%'",
                                    sortOrder,
                                    10,
                                    customerAdapter
                                    .getCount(),
                                    false);
                            }

                            if (customerList.getFirstVisiblePosition() == 0) {

                            }

                            break;
                    }
                }
            });

            searchEdit = (IconCenterEditText) this
                         .findViewById(R.id.et_search);
            searchEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each text change clears the rows and reloads page one with the untrimmed
                    // text and the current sort order.
                    customerAdapter.getItems().clear();
                    presenter.reloadCustomerList("and name like '%"
                                                 + s.toString().replace("'", "''") + "%'", sortOrder, 10, 0,
                                                 true);

                }
            });
            customerListTitle = (LinearLayout) findViewById(R.id.customer_list_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerActionReceiver();

    }

    /**
     * Builds a fresh adapter over the given list, then re-runs header setup, which needs that
     * adapter in place to measure row 0.
     */
    @Override
    public void showStocks(List<Store_Customer> customers) {
        customerAdapter = new CustomerListAdapter(this, customers);
        customerList.setAdapter(customerAdapter);
        setupListHeader(customerListTitle, customerList);
    }

    /**
     * Message 1000 queries the first ten customers with an empty filter and posts the result to
     * the main handler under the same what value.
     */
    @Override
    public void onWorkerMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                Message message = Message.obtain();
                message.what = 1000;
                message.obj = presenter.queryCustomersSorted("",
                              10, 0);
                postToMain(message);
                break;
            default:
                break;
        }
        super.onWorkerMessage(msg);
    }

    public void setupTitleBar() {
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);

        setRightTextVisible(View.VISIBLE);
        setMessageText("客户管理");
        setRightText("新增");
        setTitleBackground(R.color.color_red);

    }

    @Override
    public CustomerListAdapter getStockConfig() {
        return customerAdapter;
    }


    /**
     * Trimmed search text used by the header sort taps.
     */
    public String getSearchText() {
        return searchEdit.getText().toString().trim();
    }

    /**
     * RESULT_OK from a child screen makes the presenter post a fresh load; the other result codes
     * reload nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                presenter.postLoadMessage();
                break;
            case 1001:
                data.getIntExtra("Position", -1);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The right title text, 新增 (add), opens the new-customer screen with request code 1001.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commomtitle_right_tv:
                startActivityForResult(new Intent(this,
                                                  NewCustomerActivity.class), 1001);
                break;
            default:
                break;
        }
    }

    /**
     * The loading indicator shown here stays up until main message 1000 dismisses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_customer);
        showLoading();
        presenter = new CustomerPresenter(this, this);
        presenter.init(getIntent());

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
