/*
 * Edit form for an existing supplier, driven by SupplierDetailPresenter. The set methods write
 * values into the form fields and the get methods read them back trimmed, so the presenter can
 * both fill and read the form through the SupplierDetailView contract. The name sits in a TextView
 * and has no getter here, so it is shown but not read back by this screen. Widgets are bound in
 * trackEvent, which must run before any setter, getter or the picker. A tap on the finish image
 * calls saveDetail; the district row opens the region picker, seeded with the region currently
 * shown.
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
import cyrobex.com.project.mvp.presenter.SupplierDetailPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SupplierDetailView;
import cyrobex.com.project.mvp.view.widget.picker.AddressPicker;
import cyrobex.com.project.utils.ScreenUtils;

public class SupplierUpdateActivity extends TitleActivity implements SupplierDetailView {

    private ImageView finishView;

    /**
     * Built in onCreate with this activity as both constructor arguments.
     */
    private SupplierDetailPresenter presenter;

    private LinearLayout districtChooseLayout;

    /**
     * Created once in trackEvent and reconfigured on every showDistrictPicker call.
     */
    private AddressPicker cityPicker;

    private EditText companyView;
    private EditText phoneView;
    private EditText detailAddrView;
    /**
     * A TextView, not an EditText: the supplier name is displayed but not edited on this screen.
     */
    private TextView nameView;

    private TextView districtView;
    private TextView provinceView;
    private TextView cityView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_update);
        // Created after setContentView, so the layout is in place for trackEvent's lookups.
        presenter = new SupplierDetailPresenter(this, this);
        presenter.init(getIntent());
    }

    @Override
    public void onMainMessage(Message msg) {
        super.onMainMessage(msg);
        int what = msg.what;
    }

    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
    }

    @Override
    public void trackEvent(Object msg, String... tags) {
        super.trackEvent(msg, tags);
        // All widget lookups happen here; before this the fields are null.
        nameView = (TextView) findViewById(R.id.et_supp_update_name);
        companyView = (EditText) findViewById(R.id.et_cust_update_comp);
        phoneView = (EditText) findViewById(R.id.et_supp_update_phone);
        provinceView = (TextView) findViewById(R.id.tv_supp_update_province);
        cityView = (TextView) findViewById(R.id.tv_supp_update_city);
        districtView = (TextView) findViewById(R.id.tv_supp_update_dictionary);
        detailAddrView = (EditText) findViewById(R.id.et_supp_update_detailaddr);
        finishView = (ImageView) findViewById(R.id.btn_supp_update_finish);
        // The finish image and the district row both route their clicks to onClick below.
        finishView.setOnClickListener(this);
        initSupplierUpdateTitle();
        districtChooseLayout = (LinearLayout) findViewById(R.id.district_choose_tv);
        districtChooseLayout.setOnClickListener(this);
        cityPicker = new AddressPicker(this);
        // Posts an empty message with code 9 to the worker handler; onWorkerMessage here only
        // calls the superclass.
        postEmptyToWorker(9);
    }

    public void initSupplierUpdateTitle() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("编辑供应商");
        setTitleBackground(R.color.color_red);
    }

    /**
     * Each setter overwrites the widget's current text and needs trackEvent to have bound the
     * widgets.
     */
    @Override
    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setCompany(String company) {
        companyView.setText(company);
    }

    @Override
    public void setPhone(String phone) {
        phoneView.setText(phone);
    }

    /**
     * The region setters are also what the picker callback uses after a selection.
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

    /**
     * Getters trim surrounding whitespace, so a field with only spaces comes back empty.
     */
    @Override
    public String getCompany() {
        return companyView.getText().toString().trim();
    }

    @Override
    public String getPhone() {
        return phoneView.getText().toString().trim();
    }

    /**
     * No placeholder filtering: the province TextView's text is returned as shown.
     */
    @Override
    public String getProvince() {
        return provinceView.getText().toString().trim();
    }

    @Override
    public String getCity() {
        return cityView.getText().toString().trim();
    }

    @Override
    public String getDistrict() {
        return districtView.getText().toString().trim();
    }

    @Override
    public String getDetailAddress() {
        return detailAddrView.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Finish hands saving to the presenter's saveDetail; the district row opens the picker.
        switch (view.getId()) {
            case R.id.btn_supp_update_finish:
                presenter.saveDetail();
                break;
            case R.id.district_choose_tv:
                showDistrictPicker();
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
        // reset comes before all the options and the listener are applied again, so each opening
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
        // The chosen province, city and district go straight into the three TextViews, which makes
        // them the starting selection next time.
        cityPicker.setOnAddressPickListener(new OnSimpleCitySelectListener() {
            @Override
            public void onCitySelect(String province, String city, String district) {
                super.onCitySelect(province, city, district);
                setProvince(province);
                setCity(city);
                setDistrict(district);
            }
        });
        // Null text is replaced by an empty string so all three preselection values are non-null.
        String sp = provinceView.getText() == null ? "" : provinceView.getText().toString();
        String sc = cityView.getText() == null ? "" : cityView.getText().toString();
        String sd = districtView.getText() == null ? "" : districtView.getText().toString();
        cityPicker.setSelectedItems(sp, sc, sd);
        // Shown only after the preselection has been set.
        cityPicker.show();
    }

}
