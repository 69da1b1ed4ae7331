/*
 * Changes the signed-in user's password from an old and a new entry. onCreate calls trackEvent,
 * which validates the current user, shows the masked phone number and wires the OK button.
 * onCreate then creates ChangePasswordPresenter, and onDestroy releases it.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.model.UserBean;
import cyrobex.com.project.mvp.presenter.ChangePasswordPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.KeyboardUtils;

public class ResetPwdActivity extends TitleActivity {

    private TextView phoneNumView;

    private EditText oldPwdInput;
    private EditText newPwdInput;

    private Button okButton;

    private ChangePasswordPresenter presenter;
    @Override
    public void trackEvent(Object some, String... error) {
        super.trackEvent(some, error);
        setupTitleBar();

        UserBean user = KeyboardUtils.getCurrentUser();
        // If there is no user, or the space-stripped name is not a valid phone number, the screen
        // finishes before any view is bound.
        if(user == null || !KeyboardUtils.isValidPhone(user.getUserName().replace(" ",""))){
            showToast("用户信息有误，请稍后重试");
            finish();
            return;
        }
        phoneNumView = (TextView) findViewById(R.id.phone_num_tv);
        String phoneNum = user.getUserName().replace(" ","");
        // Same masking as the operation password screen: characters 3 to 6 become four asterisks.
        phoneNum = phoneNum.substring(0,3)+"****"+phoneNum.substring(7);
        phoneNumView.setText(phoneNum);

        okButton = (Button) findViewById(R.id.ok_btn);
        oldPwdInput = (EditText) findViewById(R.id.old_pwd_et);
        newPwdInput = (EditText) findViewById(R.id.new_pwd_et);

        okButton.setOnClickListener(this);
    }


    /**头部*/
    public void setupTitleBar(){
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        setMessageText("修改密码");
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.ok_btn:
                // Every space is removed from both entries, not just those at the ends, and each
                // entry is passed through encryptPassword before the presenter sees it.
                presenter.resetPassword(this,KeyboardUtils.encryptPassword(oldPwdInput.getText().toString().replace(" ","")),KeyboardUtils.encryptPassword(newPwdInput.getText().toString().replace(" ","")));
                break;
                default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_layout);

        // Views are bound by this call before the presenter is created, so the OK listener exists
        // only once the user check has passed.
        trackEvent(null);

        presenter = new ChangePasswordPresenter(this);
        presenter.init((Intent) null);
    }


    @Override
    protected void onDestroy() {
        // Released and nulled before the base teardown.
        if(presenter != null){
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
