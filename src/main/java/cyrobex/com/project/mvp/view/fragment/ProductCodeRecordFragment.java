/*
 * Lists stock records by product code with a search box, through a StorageDetailPresenter created
 * in onActivityCreated from the host intent. initData binds the list, header and search field and
 * their listeners. Every edit of the search text asks the presenter to refresh, and getKeyword
 * exposes the trimmed text. showHistory receives results and rebuilds the adapter and header, and
 * a row tap opens its detail using the supplier from the activity passed to setActivity.
 */
package cyrobex.com.project.mvp.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.StockProductAdapter;
import cyrobex.com.project.mvp.model.StockHistoryBean;
import cyrobex.com.project.mvp.presenter.StorageDetailPresenter;
import cyrobex.com.project.mvp.view.activity.StorageRecordActivity;
import cyrobex.com.project.mvp.view.base.ToastDialogFragment;
import cyrobex.com.project.mvp.view.contract.StorageHistoryView;
import cyrobex.com.project.mvp.view.widget.IconCenterEditText;
import cyrobex.com.project.utils.ScreenUtils;

public class ProductCodeRecordFragment extends ToastDialogFragment implements StorageHistoryView{

    private ListView recordList;
    private StockProductAdapter adapter;
    private StorageDetailPresenter presenter;
    private LinearLayout titleLayout;
    private IconCenterEditText searchEdit;
    private StorageRecordActivity activity;

    /**
     * Splits the screen width in half for the code and quantity columns, so a 1080 pixel screen
     * gives each 540, and copies the measured height of row 0.
     */
    private void setupHeader(LinearLayout linearLayout, ListView recordList) {
        int width = ScreenUtils.getScreenWidth(getContext());
        //设置对应的宽度为屏幕的1/2
        int model = width/2;
        //将该行第一个数据用于显示款号  第二个数据用于显示数量
        ListAdapter adapter = recordList.getAdapter();
        if(adapter!=null){
            View view = adapter.getView(0,null,recordList);
            view.measure(0,0);
            ScreenUtils.setSize(linearLayout, view.getMeasuredHeight(), width);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.color_red_light));
            //居中显示
            linearLayout.setGravity(Gravity.CENTER);
            for(int i=0;i<linearLayout.getChildCount();i++){
                if(linearLayout.getChildAt(i) instanceof TextView){
                    TextView textView = (TextView) linearLayout.getChildAt(i);
                    textView.setTextColor(getResources().getColor(R.color.color_white));
                    switch (textView.getId()){
                        case R.id.tv_head1:
                            textView.setWidth(model*1);
                            textView.setText("款号");
                            break;
                        case R.id.tv_head2:
                            textView.setWidth(model*1);
                            textView.setText("数量");
                            break;
                    }
                }
            }
        }
    }

    public static ProductCodeRecordFragment newInstance() {
        ProductCodeRecordFragment fragment = new ProductCodeRecordFragment();
        Bundle args = new Bundle();
        // An empty Bundle is attached, so getArguments() is non-null in onCreate.
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public StorageRecordActivity getActivity3() {
        return this.activity;
    }

    @Override
    public void initData(Object data, String... args) {
        super.initData(data, args);
        // The list is looked up in the host activity's view tree, unlike the header and search
        // field, which come from this fragment's view, so the activity's layout must contain
        // lv_record_code.
        recordList = (ListView) getActivity().findViewById(R.id.lv_record_code);
        titleLayout = (LinearLayout) getView().findViewById(R.id.ll_title_code);
        searchEdit = (IconCenterEditText) getView().findViewById(R.id.et_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires once per edit, so each typed or deleted character
                // triggers a refresh.
                presenter.refresh();
            }
        });
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockHistoryBean bean = adapter.getRecord(position);
                // A null record is ignored. The supplier id comes from the activity set through
                // setActivity, so that must have been called before a row is tapped.
                if(bean!=null) {
                    Map<String,String> map = new HashMap<>();
                    map.put("SuppliersId",activity.getSupplier().getMyId());
                    map.put("ProductCode",bean.getProductCode());
                    presenter.openDetail(getContext(),map);
                }
            }
        });
    }

    @Override
    public void showHistory(List<StockHistoryBean> records) {
        adapter = new StockProductAdapter(records,getContext());
        recordList.setAdapter(adapter);
        // Each result replaces the adapter and resizes the header to the new row 0.
        setupHeader(titleLayout,recordList);
    }

    public void setActivity(StorageRecordActivity activity){
        this.activity = activity;
    }

    @Override
    public String getKeyword() {
        // Trimmed, so a search text made only of spaces gives an empty keyword.
        return searchEdit.getText().toString().trim();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new StorageDetailPresenter(this,this);
        // Created after super because the host activity's intent is handed to init.
        presenter.init(getActivity().getIntent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    /**
     * Inflates without calling super, so BaseFragment's setupView and loading dialog creation are
     * skipped here too.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_record_productcode, container, false);
    }

}
