/*
 * Shows the login form, reformats the user name as it is typed, and hands the login button's click
 * to the login presenter. Through the search-text contract, getKeyword and getHint return the user
 * name and the password with spaces removed, and showKeyword fills in a formatted user name.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import cyrobex.com.project.R;
import cyrobex.com.project.mvp.presenter.LoginPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.SearchTextView;
import cyrobex.com.project.mvp.view.widget.ClearEditText;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.ScreenUtils;

public class LoginActivity extends TitleActivity implements SearchTextView {
    private LoginPresenter loginPresenter;
    private View statusView;
    private Button loginBtn;
    private ClearEditText userNameEt;
    private ClearEditText pwdEt;
    /**
     * Flips on each non-empty change to the user name, which lets the watcher reformat the text
     * without calling itself again without end.
     */
    private boolean formatting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        loginPresenter = new LoginPresenter(this, this);
        loginPresenter.init(getIntent());
    }

    @Override
    public void trackEvent(Object event, String... tag) {
        super.trackEvent(event, tag);
        statusView = findViewById(R.id.status_view);
        loginBtn = (Button) findViewById(R.id.login_btn);
        userNameEt = (ClearEditText) findViewById(R.id.user_name_et);
        pwdEt = (ClearEditText) findViewById(R.id.pwd_et);


        userNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first character only sets the flag. On the next change the flag is cleared
                // and setText reformats the text; that call re-enters this method, finds the flag
                // false and sets it back to true. From then on, each keystroke reformats once.
                // Clearing the field leaves the flag unchanged.
                if (!TextUtils.isEmpty(s)) {
                    if (formatting) {
                        formatting = false;
                        userNameEt.setText(KeyboardUtils.format(s.toString()));
                        // Moves the cursor to the end after the text is replaced.
                        userNameEt.setSelection(userNameEt.getText().toString().length());
                    } else {
                        formatting = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pads the status view by the status bar and navigation bar heights.
        ScreenUtils.applyPadding(statusView, ScreenUtils.getStatusBarHeight(this), ScreenUtils.getNavigationBarHeight(this));

        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.release();
            loginPresenter = null;
        }
    }

    @Override
    public void showKeyword(String keyword) {
        // This setText also passes through the text watcher above.
        userNameEt.setText(KeyboardUtils.format(keyword));
        userNameEt.setSelection(userNameEt.getText().toString().length());
    }

    @Override
    public String getKeyword() {
        // Returns the user name with every space removed.
        return userNameEt.getText().toString().replace(" ", "");
    }

    @Override
    public String getHint() {
        // Returns the password field's text with every space removed.
        return pwdEt.getText().toString().replace(" ", "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_btn:
                // Hands the login to the presenter, passing this activity.
                loginPresenter.autoLogin(this);
                break;
        }
    }
}
