/*
 * Search field contract that sets a keyword and reads back the keyword and hint.
 */
package cyrobex.com.project.mvp.view.contract;

public interface SearchTextView {
    void showKeyword(String keyword);

    String getKeyword();

    String getHint();
}
