/*
 * Expandable parent row for the com.chad.library adapter. Its children are
 * Product_StockHistoryDetail entries held by AbstractExpandableItem. Its own fields carry a
 * history id, creation date, type string, adjustment count and product code.
 */
package cyrobex.com.project.mvp.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import cyrobex.com.project.database.Product_StockHistoryDetail;

public class StockHistoryItem
        extends AbstractExpandableItem<Product_StockHistoryDetail>
        implements MultiItemEntity {
    private String stockHistoryId;
    private String createDate;
    private String stockType;
    private int adjustNum;
    private String productCode;

    public int getAdjustNum() {
        return adjustNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Returns 0 for every instance, so all rows map to the same adapter view type.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * The library's expand and collapse logic reads this level, and every instance reports 1.
     */
    @Override
    public int getLevel() {
        return 1;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getStockHistoryId() {
        return stockHistoryId;
    }

    public String getStockType() {
        return stockType;
    }

    public void setAdjustNum(int adjustNum) {
        this.adjustNum = adjustNum;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setStockHistoryId(String stockHistoryId) {
        this.stockHistoryId = stockHistoryId;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }
}
