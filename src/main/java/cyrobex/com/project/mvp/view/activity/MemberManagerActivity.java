/*
 * Lists the store's clerks in a paged RecyclerView. The first showMembers call builds the adapter
 * with a load-more listener, and later calls append to it. Load-more waits one second, advances
 * the presenter's page index, queries the next page and posts message 9. The main-thread handler
 * for that message then ends the adapter's loading state. The title's right-hand "add" text opens
 * the clerk editor for a result, and a result code of 1001 reloads the list from page 1.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.MemberManagerAdapter;
import cyrobex.com.project.mvp.model.MemberManagerBean;
import cyrobex.com.project.mvp.presenter.MemberListPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.MemberListView;

public class MemberManagerActivity extends TitleActivity implements MemberListView {

    private MemberListPresenter presenter;
    private RecyclerView recyclerView;
    private MemberManagerAdapter adapter;

    @Override
    public void trackEvent(Object object, String... tags) {
        super.trackEvent(object, tags);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initTitleBar5();
    }

    @Override
    public void showMembers(List<MemberManagerBean> list) {
        // The first call creates and attaches the adapter with list as its data; every later call
        // adds list to the existing data, so callers must clear the data themselves to replace it.
        if (adapter == null){
            adapter = new MemberManagerAdapter(R.layout.member_manager_item,list,this);
            adapter.setActivity(this);
            adapter.setEnableLoadMore(true);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A page index of 0 clears the data before loading; otherwise pages
                            // accumulate.
                            if (presenter.getPageIndex() == 0){
                                adapter.getData().clear();
                            }
                            // Without a next page nothing is queried and message 9 isn't posted.
                            if (presenter.hasNextPage()){
                                presenter.addPageIndex(1);
                                List<MemberManagerBean> groups =
                                        presenter.queryMembers(presenter.getPageIndex(),presenter.getPageSize2());
                                showMembers(groups);
                                postEmptyToMain(9);
                            }
                        }
                    },1000);
                }
            });
            recyclerView.setAdapter(adapter);
        }else {
            adapter.getData().addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what){
            case 9:
                // Message 9 arrives after the new rows are added: if more pages remain the adapter
                // is made ready for another load, otherwise it is marked finished so load-more
                // stops.
                if (presenter.hasNextPage()){
                    adapter.loadMoreComplete();
                }else {
                    adapter.loadMoreEnd();
                }
                break;
        }
    }

    public void initTitleBar5() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightText("新增");
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("店员管理");
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.commomtitle_right_tv:
                Intent intent = new Intent(this,MemberEditActivity.class);
                intent.putExtra("type",1);//type == 1 new, otherwise edit
                startActivityForResult(intent,1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switch branches on the result code rather than the request code, so only a returned
        // result code of 1001 triggers the reload.
        switch (resultCode){
            case 1001:
                if (adapter != null){
                    // The data is cleared and the page index reset to 1 before the query, so the
                    // first page replaces the list instead of being appended; if no adapter exists
                    // yet, showMembers creates one.
                    adapter.getData().clear();
                }
                presenter.setPageIndex(1);
                List<MemberManagerBean> groups =
                        presenter.queryMembers(presenter.getPageIndex(),presenter.getPageSize2());
                showMembers(groups);
                postEmptyToMain(9);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manager);
        presenter = new MemberListPresenter(this,this);
        presenter.init(getIntent());
    }
}
