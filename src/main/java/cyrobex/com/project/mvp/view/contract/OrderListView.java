/*
 * Order list contract: raw-typed lists are shown or appended, empty and error texts are reported,
 * and start and end dates are supplied.
 */
package cyrobex.com.project.mvp.view.contract;

import java.util.List;

public interface OrderListView {
    void showOrders(List orders);

    void showEmpty(String message);

    void appendOrders(List orders);

    void showError(String message);

    String getStartDate();

    String getEndDate();

    void refreshOrders();
}
