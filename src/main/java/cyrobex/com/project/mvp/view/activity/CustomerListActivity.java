/*
 * Lets the user pick a customer from a searchable, paged list and returns the chosen record to the
 * caller as a serializable "bean" extra with RESULT_OK. Each search resets the presenter's paging,
 * sets its total from a count for the query, and loads the first page. Scrolling to the end loads
 * later pages using the current search text. Every load ends by posting message 9, whose
 * main-thread handler refreshes the adapter, shows an empty view when nothing matched, and tells
 * the adapter whether more pages remain. The title bar's right text opens a new-customer screen,
 * and a returned customer re-runs an unfiltered search.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.CustomerListAdapter;
import cyrobex.com.project.adapter.CustomerQuickAdapter;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.presenter.CustomerPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.StockSearchView;
import cyrobex.com.project.mvp.view.widget.IconCenterEditText;

public class CustomerListActivity extends TitleActivity implements StockSearchView {
    private CustomerQuickAdapter adapter;
    /**
     * The adapter is given this same list instance, so loadCustomers changes it in place and the
     * rows update only when trackError calls notifyDataSetChanged.
     */
    private List<Store_Customer> customers;
    private RecyclerView recyclerView;
    private CustomerPresenter presenter;
    private IconCenterEditText searchEditText;

    @Override
    public CustomerListAdapter getStockConfig() {
        return null;
    }

    @Override
    public void showStocks(List<Store_Customer> stockList) {
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what){
            // Message 9 is posted at the end of every loadCustomers call, whether or not a page
            // was fetched.
            case 9:
                dismissDialog();
                trackError(null);
                // With no further page, loadMoreEnd stops the adapter asking for more; otherwise
                // loadMoreComplete re-arms it for the next scroll.
                if(!presenter.hasNextPage()){
                    adapter.loadMoreEnd();
                }else {
                    adapter.loadMoreComplete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what){

        }
    }

    @Override
    public void trackEvent(Object object, String... tags) {
        super.trackEvent(object, tags);
        // Builds the title bar, search box, list and adapter; search and loadCustomers use
        // customers, adapter and searchEditText, so this must run before them.
        initViews();

        searchEditText = (IconCenterEditText) findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts from the first page with the whole box text as the query.
                search(s.toString());
            }
        });


        recyclerView=(RecyclerView)findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        customers=new ArrayList<>();
        adapter=new CustomerQuickAdapter(R.layout.customer_item_layout,customers);

        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Posting through the view runs the load on the main thread after 50 ms, with
                // whatever text the box holds at that moment.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCustomers(searchEditText.getText().toString());
                    }
                },50);

            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent();
                // position indexes the same customers list the adapter shows, so it selects the
                // tapped record.
                intent.putExtra("bean", (Serializable) customers.get(position));
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    public void search(final String query){
        // Paging is reset and the total set from this query's count before loading, so the page
        // checks that follow apply to this query.
        presenter.resetPaging();
        presenter.setTotalCount(presenter.countCustomers(query));
        // 与加载更多一样在主线程加载,列表和分页只在主线程改动
        loadCustomers(query);
    }

    public void loadCustomers(String query){
        // A page index of 0 marks a fresh listing, so old rows are dropped; the index is advanced
        // before querying, so from 0 the first query asks for page 1 and the next load-more asks
        // for page 2.
        if(presenter.getPageIndex()==0){
            customers.clear();
        }
        // When no page remains, the list is left as it is.
        if(presenter.hasNextPage()){
            presenter.addPageIndex(1);
            List<Store_Customer> customers1= presenter.queryCustomersByPage(presenter.getPageIndex(),presenter.getPageSize(),query);
            if(customers1!=null&&customers1.size()>0){
                customers.addAll(customers1);
            }
        }
        postEmptyToMain(9);
    }

    @Override
    public void trackError(Object object,String... messages) {
        super.trackError(object,messages);
        adapter.notifyDataSetChanged();
        // The empty view is set only when the list holds no entries.
        if(customers==null||customers.size()<=0){
            adapter.setEmptyView(LayoutInflater.from(LitePalApplication.getContext()).inflate(R.layout.empty_layout,null));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_list_layout);
        presenter=new CustomerPresenter(this,this);
        presenter.init(getIntent());
        // The loading dialog is dismissed when message 9 from the first search arrives.
        showLoading();
        search("");

    }


    @Override
    protected void onDestroy() {
        if(presenter!=null){
            presenter.release();
            presenter=null;
        }
        super.onDestroy();
    }

    public void initViews(){
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setRightTextVisible(View.VISIBLE);
        setMessageText("客户选择");
        setRightText("新增");
        setTitleBackground(R.color.color_red);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code used in onClick; a non-null returned customer triggers a
        // fresh unfiltered search so that it appears in the list.
        if(requestCode==1001&&resultCode==Activity.RESULT_OK&&data!=null){
            Store_Customer customer= (Store_Customer) data.getSerializableExtra("bean");
            if(customer!=null){
                search("");
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            case R.id.commomtitle_right_tv:
                startActivityForResult(new Intent(this,NewCustomerActivity.class),1001);
                break;
            default:
                break;
        }
    }
}
