/*
 * Form for editing a customer's phone, detail address, region and remark, with the name shown
 * read-only. Widgets are bound in trackEvent, and the setters, getters and picker need that to
 * have run. The setters fill the fields and the getters return trimmed text; province, city and
 * district read back as an empty string while they still show the no_select_addr placeholder. On
 * finish the presenter's own customer object is passed to saveCustomer. The district row opens the
 * region picker, seeded with the region currently shown, and then hides the soft keyboard.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airsaid.pickerviewlibrary.listener.OnSimpleCitySelectListener;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.presenter.CustomerDetailPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.CustomerDetailView;
import cyrobex.com.project.mvp.view.widget.picker.AddressPicker;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ScreenUtils;

public class UpdateCustomerActivity extends TitleActivity implements CustomerDetailView {

    private ImageView finishView;

    /**
     * Clicking this row opens the region picker through onClick.
     */
    private LinearLayout districtChooseLayout;

    private AddressPicker cityPicker;

    private EditText detailAddrView;
    private EditText telView;
    private EditText remarkView;
    private TextView nameView;

    private TextView districtView;
    private TextView provinceView;
    private TextView cityView;
    /**
     * Built in onCreate with this activity as both arguments; onClick asks it for the customer
     * being edited.
     */
    private CustomerDetailPresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the presenter, so trackEvent's lookups can find their views.
        setContentView(R.layout.activity_update_customer);
        presenter = new CustomerDetailPresenter(this, this);
        presenter.init(getIntent());
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
    }

    @Override
    public void trackEvent(Object msg, String... tags) {
        super.trackEvent(msg, tags);
        // Here the title is set up before the widget lookups; it does not use any of them.
        initCustomerUpdateTitle();
        telView = (EditText) findViewById(R.id.et_cust_edit_tel);
        nameView = (TextView) findViewById(R.id.tv_cust_edit_name);
        detailAddrView = (EditText) findViewById(R.id.et_cust_edit_detailaddr);
        remarkView = (EditText) findViewById(R.id.et_cust_edit_expr);
        provinceView = (TextView) findViewById(R.id.tv_cust_update_province);
        cityView = (TextView) findViewById(R.id.tv_cust_update_city);
        districtView = (TextView) findViewById(R.id.tv_cust_update_district);
        finishView = (ImageView) findViewById(R.id.btn_cust_edit_finish);
        // The finish image and the district row both route clicks to onClick below.
        finishView.setOnClickListener(this);

        districtChooseLayout = (LinearLayout) findViewById(R.id.district_choose_tv);
        districtChooseLayout.setOnClickListener(this);
        cityPicker = new AddressPicker(this);
        // Posts an empty message with code 9 to the worker handler; onWorkerMessage here only
        // calls the superclass.
        postEmptyToWorker(9);
    }

    public void initCustomerUpdateTitle() {
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setMessageText("修改资料");
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * Writes the given value into the phone field.
     */
    @Override
    public void setTel(String company) {
        telView.setText(company);
    }

    /**
     * The region setters are also called by the picker callback after a selection.
     */
    @Override
    public void setProvince(String province) {
        provinceView.setText(province);
    }

    @Override
    public void setCity(String city) {
        cityView.setText(city);
    }

    @Override
    public void setDistrict(String district) {
        districtView.setText(district);
    }

    @Override
    public void setDetailAddress(String addr) {
        detailAddrView.setText(addr);
    }

    @Override
    public void setRemark(String remark) {
        remarkView.setText(remark);
    }

    /**
     * Returns the phone text trimmed; only-space input comes back empty.
     */
    @Override
    public String getTel() {
        return telView.getText().toString().trim();
    }

    @Override
    public String getProvince() {
        // String.equals matches only when getText returns a String with the same characters; on a
        // match the method returns an empty string, so the placeholder text is not handed on as a
        // province.
        String prov = provinceView.getText().toString().trim();
        if (prov.equals(getText(R.string.no_select_addr))) {
            prov = "";
        }
        return prov;
    }

    @Override
    public String getCity() {
        // Same placeholder rule as getProvince, applied to the city.
        String city = cityView.getText().toString().trim();
        if (city.equals(getText(R.string.no_select_addr))) {
            city = "";
        }
        return city;
    }

    @Override
    public String getDistrict() {
        // Same placeholder rule as getProvince, applied to the district.
        String dis = districtView.getText().toString().trim();
        if (dis.equals(getText(R.string.no_select_addr))) {
            dis = "";
        }
        return dis;
    }

    @Override
    public String getDetailAddress() {
        // Detail address and remark have no placeholder filtering; only trimming.
        return detailAddrView.getText().toString().trim();
    }

    @Override
    public String getRemark() {
        return remarkView.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_cust_edit_finish:
                // The customer object comes from the presenter itself, not from this activity.
                presenter.saveCustomer(presenter.getCustomer());
                break;
            case R.id.district_choose_tv:
                showDistrictPicker();
                // Hides the soft keyboard that a focused text field may have left open, after the
                // picker is asked to show.
                KeyboardUtils.hideKeyboard(this);
                break;
            default:
                break;
        }
    }

    //弹出省市区选择器，并带入当前已选的省市区
    public void showDistrictPicker() {
        // Normally already created in trackEvent; this covers a call that comes before it.
        if (cityPicker == null) {
            cityPicker = new AddressPicker(this);
        }
        // reset runs before every option and the listener are applied again, so each opening
        // starts from the same setup.
        cityPicker.reset();
        cityPicker.setCyclic(false);
        cityPicker.setCancelTextSize(ScreenUtils.dip2px(this, 7));
        cityPicker.setTitle("");
        cityPicker.setCancelText("取消");
        cityPicker.setCancelTextColor(getResources().getColor(R.color.color_text_gray3));
        cityPicker.setSubmitTextSize(ScreenUtils.dip2px(this, 8));
        cityPicker.setSubmitText("确定");
        cityPicker.setSubmitTextColor(getResources().getColor(R.color.color_red));
        cityPicker.setTitleTextSize(ScreenUtils.dip2px(this, 8));
        cityPicker.setBgColor(getResources().getColor(R.color.color_bg));
        // The callback writes the chosen names into the three TextViews, replacing any placeholder
        // text they showed.
        cityPicker.setOnAddressPickListener(new OnSimpleCitySelectListener() {
            @Override
            public void onCitySelect(String province, String city, String district) {
                super.onCitySelect(province, city, district);
                setProvince(province);
                setCity(city);
                setDistrict(district);
            }
        });
        // If a TextView still shows the no_select_addr placeholder, that text is passed as the
        // preselection as-is; only the getters strip it. Null text becomes an empty string.
        String sp = provinceView.getText() == null ? "" : provinceView.getText().toString();
        String sc = cityView.getText() == null ? "" : cityView.getText().toString();
        String sd = districtView.getText() == null ? "" : districtView.getText().toString();
        cityPicker.setSelectedItems(sp, sc, sd);
        // Shown only after the preselection has been set.
        cityPicker.show();
    }

}
