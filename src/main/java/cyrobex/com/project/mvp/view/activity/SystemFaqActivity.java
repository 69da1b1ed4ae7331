/*
 * Help screen that lists question-and-answer entries. onCreate binds the views, shows the loading
 * dialog and posts code 9 to the worker handler. There the FAQs are fetched from BasePresenter and
 * code 9 is posted back to the main handler, which hides the loading and builds the list in
 * trackError. Each FAQ becomes one FAQItem headed by its question, with the FAQ itself as its only
 * child; a null or empty result shows an empty layout instead. The presenter is released in
 * onDestroy.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.FaqAdapter;
import cyrobex.com.project.database.System_Faq;
import cyrobex.com.project.mvp.model.FAQItem;
import cyrobex.com.project.mvp.presenter.BasePresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;

/**
 * 常见问题与解答
 */

public class SystemFaqActivity extends TitleActivity {

    private RecyclerView recyclerView;
    private BasePresenter presenter;
    private FaqAdapter adapter;
    /**
     * Written in the worker handler and read by trackError once the main handler receives code 9.
     */
    private List<System_Faq> faqList;
    /**
     * Recreated at the start of every build so a second build does not append to the old rows.
     */
    private List<MultiItemEntity> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_faq_layout);
        presenter = new BasePresenter();
        presenter.init(getIntent());
        // Called directly so the title and RecyclerView exist before any data arrives.
        trackEvent(null);
        // The loading dialog comes from the base class; hideLoading is called when the main
        // handler receives code 9.
        dialog.show();
        postEmptyToWorker(9);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        switch (msg.what) {
            case 9:
                hideLoading();
                // trackError is what builds the list from faqList here.
                trackError(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            case 9:
                // Loads the FAQs in the worker handler, then posts code 9 so the list is built in
                // the main handler.
                faqList = presenter.getFaqs();
                postEmptyToMain(9);
                break;
            default:
                break;
        }
    }

    @Override
    public void trackEvent(Object message, String... args) {
        super.trackEvent(message, args);
        initFaqTitle();
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void trackError(Object message, String... args) {
        super.trackError(message, args);
        items = new ArrayList<>();
        // For example, three FAQs give three FAQItems, each titled by its question and holding
        // that one FAQ as its child.
        if (faqList != null && faqList.size() > 0) {
            for (int i = 0; i < faqList.size(); i++) {
                System_Faq faq = faqList.get(i);
                FAQItem item = new FAQItem(faq.getQuestion());
                item.addSubItem(faq);
                items.add(item);
            }
            adapter = new FaqAdapter(items);
        } else {
            // Null or empty list: the adapter wraps the empty item list and shows empty_layout
            // inside the RecyclerView.
            adapter = new FaqAdapter(items);
            adapter.setEmptyView(R.layout.empty_layout, recyclerView);
        }
        // The adapter is replaced on every build rather than updated.
        recyclerView.setAdapter(adapter);
    }

    public void initFaqTitle() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("使用帮助");
        setTitleBackground(R.color.color_red);
    }
}
