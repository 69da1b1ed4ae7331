/*
 * View contract that shows account and balance text and returns name, phone and address strings.
 */
package cyrobex.com.project.mvp.view.contract;

public interface AccountInfoView {
    void showAccount(String account);

    void showBalance(String balance);

    String getName();

    String getPhone();

    String getAddress();
}
