/*
 * Collects a new customer's phone, name, address and express details, with province, city and
 * district chosen through an AddressPicker. onCreate creates an AddCustomerPresenter and passes it
 * this activity as its CustomerFormView, then initialises the presenter from the launch intent.
 * The getters hand the presenter trimmed field text. The finish button triggers
 * presenter.addCustomer, and the district row opens the picker, whose confirmation writes into the
 * three address labels.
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
import cyrobex.com.project.mvp.presenter.AddCustomerPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.CustomerFormView;
import cyrobex.com.project.mvp.view.widget.picker.AddressPicker;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ScreenUtils;

public class NewCustomerActivity extends TitleActivity implements CustomerFormView {

    private ImageView finishButton;

    private EditText telEt, nameEt, detailAddrEt, expressEt;

    /**
     * Filled only through setProvince, setCity and setDistrict, which the picker's confirm
     * callback calls.
     */
    private TextView provinceTv, cityTv, districtTv;

    private LinearLayout districtLayout;

    private AddCustomerPresenter presenter;

    /**
     * Created in trackEvent; showAddressPicker creates it again if it is null.
     */
    private AddressPicker addressPicker;

    /**
     * Binds the form fields, routes the finish button and district row to onClick, creates the
     * picker and posts message 9, for which this class adds nothing beyond super.
     */
    @Override
    public void trackEvent(Object event, String... data) {
        super.trackEvent(event, data);
        initCustomerTitle();

        telEt = findViewById(R.id.et_cust_add_tel);
        nameEt = findViewById(R.id.et_cust_add_name);
        provinceTv = findViewById(R.id.tv_cust_add_province);
        cityTv = findViewById(R.id.tv_cust_add_city);
        districtTv = findViewById(R.id.tv_cust_add_district);
        detailAddrEt = findViewById(R.id.et_cust_add_detailaddr);
        expressEt = findViewById(R.id.et_cust_add_expr);
        finishButton = findViewById(R.id.btn_cust_add_finish);
        finishButton.setOnClickListener(this);
        districtLayout = findViewById(R.id.district_choose_tv);
        districtLayout.setOnClickListener(this);

        addressPicker = new AddressPicker(this);
        postEmptyToWorker(9);
    }

    public void setProvince(String province) {
        provinceTv.setText(province);
    }

    public void setCity(String city) {
        cityTv.setText(city);
    }

    public void setDistrict(String district) {
        districtTv.setText(district);
    }

    /**
     * Title bar with only the back button, the "添加新客户" title and a red background.
     */
    public void initCustomerTitle() {
        initTitleBar();

        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setMessageText("添加新客户");
        setTitleBackground(R.color.color_red);
    }

    /**
     * Every getter trims surrounding whitespace, so a field holding only spaces reads as an empty
     * string.
     */
    @Override
    public String getName() {
        return nameEt.getText().toString().trim();
    }

    @Override
    public String getTel() {
        return telEt.getText().toString().trim();
    }

    @Override
    public String getProvince() {
        return provinceTv.getText().toString().trim();
    }

    @Override
    public String getCity() {
        return cityTv.getText().toString().trim();
    }

    @Override
    public String getDistrict() {
        return districtTv.getText().toString().trim();
    }

    @Override
    public String getDetailAddress() {
        return detailAddrEt.getText().toString().trim();
    }

    @Override
    public String getExpress() {
        return expressEt.getText().toString().trim();
    }

    /**
     * Resets and restyles the picker on each call, then passes the current label text as the
     * starting selection. Reopening therefore starts from the last confirmed choice, or from empty
     * strings if nothing has been picked yet.
     */
    public void showAddressPicker() {
        if (addressPicker == null) {
            addressPicker = new AddressPicker(this);
        }
        addressPicker.reset();
        addressPicker.setCyclic(false);
        addressPicker.setCancelTextSize(ScreenUtils.dpToPx(this, 7));
        addressPicker.setTitle("");
        addressPicker.setCancelText("取消");
        addressPicker.setCancelTextColor(getResources().getColor(R.color.color_text_gray3));
        addressPicker.setSubmitTextSize(ScreenUtils.dpToPx(this, 8));
        addressPicker.setSubmitText("确定");
        addressPicker.setSubmitTextColor(getResources().getColor(R.color.color_red));
        addressPicker.setTitleTextSize(ScreenUtils.dpToPx(this, 8));
        addressPicker.setBgColor(getResources().getColor(R.color.color_bg));
        // On confirm, the three labels are overwritten, and getProvince, getCity and getDistrict
        // then return the new values.
        addressPicker.setOnAddressPickListener(new OnSimpleCitySelectListener() {
            @Override
            public void onCitySelect(String province, String city, String area) {
                super.onCitySelect(province, city, area);
                setProvince(province);
                setCity(city);
                setDistrict(area);
            }
        });
        String province = provinceTv.getText() == null ? "" : provinceTv.getText().toString();
        String city = cityTv.getText() == null ? "" : cityTv.getText().toString();
        String district = districtTv.getText() == null ? "" : districtTv.getText().toString();

        addressPicker.setSelectedItems(province, city, district);
        addressPicker.show();
        // Hides any soft keyboard still open from a text field while the picker is shown.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.district_choose_tv:
                showAddressPicker();
                break;
            case R.id.btn_cust_add_finish:
                // The presenter was given this activity as its form view in onCreate and reads the
                // input through the getters.
                presenter.addCustomer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the presenter is created and initialised with the launch
        // intent.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_customer);
        presenter = new AddCustomerPresenter(this, this);
        presenter.init(getIntent());
    }

    /**
     * Both message handlers only delegate to TitleActivity.
     */
    @Override
    public void onWorkerMessage(Message message) {
        super.onWorkerMessage(message);
    }

    @Override
    public void onMainMessage(Message message) {
        super.onMainMessage(message);
    }
}
