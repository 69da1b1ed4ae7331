/*
 * Lets the signed-in user set a new operation password. trackEvent, called from onCreate before
 * the presenter exists, checks the current user, shows the masked phone number and wires the OK
 * button. submitPassword rejects an empty entry with a dialog and otherwise hands the trimmed text
 * to ChangePasswordPresenter.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.model.UserBean;
import cyrobex.com.project.mvp.presenter.ChangePasswordPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.utils.KeyboardUtils;

/**修改操作密码*/
public class ResetOperationPwdActivity extends TitleActivity{


    private TextView phoneNumView;
    private EditText newPwdInput;
    private Button okButton;

    private ChangePasswordPresenter presenter;

    @Override
    public void trackEvent(Object some, String... error) {
        super.trackEvent(some, error);
        setupTitleBar();

        UserBean user = KeyboardUtils.getCurrentUser();
        // Spaces are removed from the user name before it is checked as a phone number. On failure
        // the screen finishes before any view is bound, so the OK button never gets a listener.
        if(user == null || !KeyboardUtils.isValidPhone(user.getUserName().replace(" ",""))){
            showToast("用户信息有误，请稍后重试");
            finish();
            return;
        }
        String phoneNum = user.getUserName().replace(" ","");
        // Keeps the first three characters and everything from index 7 on, putting four asterisks
        // between them: an 11-digit number shows its first 3 and last 4 digits.
        phoneNum = phoneNum.substring(0,3)+"****"+phoneNum.substring(7);
        phoneNumView = (TextView) findViewById(R.id.phone_num_tv);
        phoneNumView.setText(phoneNum);
        newPwdInput = (EditText) findViewById(R.id.new_op_pwd_et);
        okButton = (Button) findViewById(R.id.ok_btn);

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
        setMessageText("修改操作密码");
        setTitleBackground(R.color.color_red);
    }


    /**提交密码*/
    public void submitPassword(){
        // Only leading and trailing whitespace is trimmed, and the text goes to the presenter
        // without encryptPassword, unlike ResetPwdActivity.
        String pwd = newPwdInput.getText().toString().trim();
        if(TextUtils.isEmpty(pwd)){
            new ConfirmDialogBuilder(this, "密码不能为空！","提示","确定",null).show2();
            return;
        }
        presenter.changeOperationPassword(this,pwd);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.ok_btn:
                submitPassword();
                break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_operation_pwd_layout);

        // Views and the OK listener are set up here, before the presenter is created.
        trackEvent(null);

        presenter = new ChangePasswordPresenter(this);
        presenter.init((Intent) null);
    }
}
