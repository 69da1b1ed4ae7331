/*
 * Contract with one method that takes a boolean to enable or disable the implementer.
 */
package cyrobex.com.project.mvp.view.contract;

public interface ToggleView {
    void setEnabled(boolean enable);
}
