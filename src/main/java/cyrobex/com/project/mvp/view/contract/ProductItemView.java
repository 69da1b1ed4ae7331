/*
 * Item contract that shows a name and quantity, and exposes its position and the View at a given
 * position.
 */
package cyrobex.com.project.mvp.view.contract;

import android.view.View;

public interface ProductItemView {
    void showName(String name);

    void showQuantity(String quantity);

    View getItemView(int position);

    int getPosition();
}
