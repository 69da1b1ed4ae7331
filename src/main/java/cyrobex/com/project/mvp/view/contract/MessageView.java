/*
 * View contract with a single callback that receives a message string.
 */
package cyrobex.com.project.mvp.view.contract;

public interface MessageView {
    void showMessage(String message);
}
