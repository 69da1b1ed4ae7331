/*
 * Shows the newer management center: the signed-in user's name, the store admin's name, the
 * support phone, and entries for resetting the login password, managing store clerks and, for
 * admins only, resetting the operation password. onCreate initialises a BasePresenter for database
 * lookups and a MemberEditPresenter with the launching intent. It then calls trackEvent directly
 * to bind the screen. The AccountInfoView callbacks here are empty, and its getters return null.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.database.System_Config;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.presenter.BasePresenter;
import cyrobex.com.project.mvp.presenter.MemberEditPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.AccountInfoView;
import cyrobex.com.project.utils.KeyboardUtils;

/**
 * 新的管理中心
 */
public class ManagerCenterNewActivity extends TitleActivity implements AccountInfoView {

    private TextView userNameTv;
    private TextView phoneTv;
    private TextView adminNameTv;
    private View resetPwdLayout;
    private LinearLayout userManagerLayout;
    /**
     * Used only for the findUser and findConfig lookups; created with init(null), so it gets no
     * intent.
     */
    private BasePresenter presenter;
    private LinearLayout resetOpPwdLayout;
    private MemberEditPresenter memberPresenter;

    @Override
    public void trackEvent(Object object, String... tags) {
        super.trackEvent(object, tags);
        initTitleBar3();
        System_Users user = presenter.findUser("MyId = ?","" + KeyboardUtils.getUserId());
        System_Config config = presenter.findConfig("ConfigName = ?","platformkftel");
        // The admin lookup is scoped by the login user's StoreId, so it finds an admin of the same
        // store; with no match the admin label stays as laid out.
        System_Users adminUser = presenter.findUser("IsAdmin = 1 and StoreId=?",KeyboardUtils.getLoginUser().getStoreId());
        userNameTv = (TextView) findViewById(R.id.user_name_et);
        adminNameTv = (TextView) findViewById(R.id.admin_name_et);
        phoneTv = (TextView) findViewById(R.id.cyrobex_phone_tv);
        // When the MyId lookup finds no row, the name falls back to the login user's user name.
        if (user == null){
            userNameTv.setText(KeyboardUtils.getLoginUser().getUserName());
        }else {
            userNameTv.setText(user.getName());
        }
        if (adminUser != null){
            adminNameTv.setText(adminUser.getName());
        }
        resetPwdLayout = findViewById(R.id.reset_pwd_layout);
        userManagerLayout = (LinearLayout) findViewById(R.id.user_manager_layout);
        resetOpPwdLayout = (LinearLayout) findViewById(R.id.reset_op_pwd);
        if (config != null){
            String configValue = config.getConfigValue();
            if (!TextUtils.isEmpty(configValue)){
                phoneTv.setText("客服电话："+configValue);
            }
        }
        // The operation-password entry is shown only when the MyId row exists and its IsAdmin is
        // 1; a missing row hides it, just as for a non-admin.
        if (user != null && user.getIsAdmin() == 1){ /**管理员可以重置操作密码**/
            resetOpPwdLayout.setVisibility(View.VISIBLE);
        }else {
            resetOpPwdLayout.setVisibility(View.GONE);
        }
        resetPwdLayout.setOnClickListener(this);
        userManagerLayout.setOnClickListener(this);
        resetOpPwdLayout.setOnClickListener(this);
    }

    @Override
    public void showBalance(String balance) {

    }

    @Override
    public void showAccount(String account) {

    }

    public void initTitleBar3() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("管理中心");
        setTitleBackground(R.color.color_red);
    }

    @Override
    public String getName() {
        // Returns null, as do getPhone and getAddress, since this screen binds only read-only text
        // views.
        return null;
    }

    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.reset_pwd_layout:/**重置密码**/
                startActivity(new Intent(this,ResetPwdActivity.class));
                break;
            case R.id.user_manager_layout:/**登录用户管理**/
                Intent intent = new Intent(this,MemberManagerActivity.class);
                // Opens clerk management with type 1 and the signed-in user's id as MemberId.
                intent.putExtra("type",1);
                intent.putExtra("MemberId",KeyboardUtils.getUserId());
                startActivity(intent);
                break;
            case R.id.reset_op_pwd:/**重置操作密码**/
                startActivity(new Intent(this,ResetOperationPwdActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_center_new_layout);
        presenter = new BasePresenter();
        presenter.init(null);
        memberPresenter = new MemberEditPresenter(this,this);
        memberPresenter.init(getIntent());
        // trackEvent runs here with a null object, after both presenters are initialised, because
        // its lookups need the BasePresenter.
        trackEvent(null);
    }


    @Override
    protected void onDestroy() {
        // Only the BasePresenter is released and cleared here.
        if (presenter != null){
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
