/*
 * Order detail contract that takes title, message, price, date, status, remark and code strings,
 * and hands back a CustomerRepaymentFragment through getCallback.
 */
package cyrobex.com.project.mvp.view.contract;

import cyrobex.com.project.mvp.view.fragment.CustomerRepaymentFragment;

public interface OrderView {
    void showTitle(String title);

    void showMessage(String message);

    void showPrice(String price);

    void showDate(String date);

    void showStatus(String status);

    void showRemark(String remark);

    void showCode(String code);

    CustomerRepaymentFragment getCallback();
}
