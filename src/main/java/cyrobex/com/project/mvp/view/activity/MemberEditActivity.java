/*
 * Edits one store clerk through name, phone and password fields; presenter.getType() chooses
 * between adding (type 1) and editing (any other value). onCreate creates the MemberEditPresenter
 * with the launching intent. trackEvent then binds the fields, sets the UI and title for the
 * chosen mode and starts keyboard tracking. The presenter fills the fields through showAccount and
 * showBalance and can read them back through the AccountInfoView getters when the finish button
 * triggers submit.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.presenter.MemberEditPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.AccountInfoView;

public class MemberEditActivity extends TitleActivity implements AccountInfoView{

    private MemberEditPresenter presenter;
    private EditText nameEt;
    private EditText telEt;
    private EditText pwdEt;
    private ImageView finishBtn;
    private ScrollView scrollView;
    private TextView passTipTv;

    @Override
    public void trackEvent(Object object, String... tags) {
        super.trackEvent(object, tags);
        nameEt = (EditText) findViewById(R.id.et_member_edit_name);
        telEt = (EditText) findViewById(R.id.et_member_edit_tel);
        pwdEt = (EditText) findViewById(R.id.et_member_edit_pwd);
        telEt.setInputType(InputType.TYPE_CLASS_PHONE);
        finishBtn = (ImageView) findViewById(R.id.btn_member_edit_finish);
        passTipTv = (TextView) findViewById(R.id.tv_passtip);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Adding hides the password tip; editing shows it and disables the phone field so it can't
        // be edited.
        if (presenter.getType() == 1){
            passTipTv.setVisibility(View.GONE);
        }else {
            passTipTv.setVisibility(View.VISIBLE);
            telEt.setEnabled(false);
        }
        finishBtn.setOnClickListener(this);
        presenter.getStore(false);
        initTitleBar4();
        // Keyboard tracking starts only after scrollView is found, because both keyboard callbacks
        // change its margins.
        addKeyboardListener();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        // The cast requires the scroll view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.setMargins(0,0,0,0);
        scrollView.requestLayout();
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // A bottom margin equal to the keyboard height keeps the scroll view above the keyboard;
        // onKeyboardHidden resets it to 0.
        params.setMargins(0,0,0,height);
        scrollView.requestLayout();
    }



    public void initTitleBar4() {
        initTitleBar();
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.VISIBLE);
        setLeftTextVisible(View.GONE);
        if (presenter.getType() == 1)
            setMessageText("新增店员");
        else
            setMessageText("修改店员");
        setTitleBackground(R.color.color_red);
    }

    @Override
    public void showBalance(String balance) {
        // showBalance writes into the phone field, and showAccount writes into the name field.
        telEt.setText(balance);
    }

    @Override
    public void showAccount(String account) {
        nameEt.setText(account);
    }

    @Override
    public String getName(){
        return nameEt.getText().toString().trim();
    }
    @Override
    public String getPhone(){
        return telEt.getText().toString().trim();
    }
    @Override
    public String getAddress(){
        // Returns the trimmed text of the password field.
        return pwdEt.getText().toString().trim();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_member_edit_finish:
                presenter.submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_edit);
        presenter = new MemberEditPresenter(this,this);
        presenter.init(getIntent());
    }


}
