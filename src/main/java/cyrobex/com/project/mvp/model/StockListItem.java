/*
 * Expandable parent row for the com.chad.library adapter. Its children are Product_Stock entries,
 * and it carries a product id, product code and total stock.
 */
package cyrobex.com.project.mvp.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import cyrobex.com.project.database.Product_Stock;

public class StockListItem
        extends AbstractExpandableItem<Product_Stock>
        implements MultiItemEntity {
    private String ProductId; //产品ID
    private String ProductCode; //产品条码
    /**
     * Set directly and never summed from the child Product_Stock entries.
     */
    private int Stock; //总库存

    /**
     * Returns 0 for every instance, the same view type that StockHistoryItem reports.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Level 1 for every instance, as in StockHistoryItem.
     */
    @Override
    public int getLevel() {
        return 1;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public String getProductId() {
        return ProductId;
    }

    public int getStock() {
        return Stock;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setStock(int stock) {
        Stock = stock;
    }
}
