/*
 * LitePal-persisted stock count at a store for a product, color and size, keyed by a unique MyId.
 * It also implements MultiItemEntity with a fixed item type, so a BaseMultiItemQuickAdapter can
 * show stock rows in a list with other entity types.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import org.litepal.annotation.Column;

public class Product_Stock extends DBSupport<Product_Stock> implements Serializable, MultiItemEntity {

    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    /**
     * An int count; nothing here stops it from going below zero or below LowStock.
     */
    private int Stock;
    private String ProductId;
    private String StoreId;
    private String Size;
    private String Color;
    private String ProductCode;
    /**
     * Set-only through this class; comparing Stock against it has to happen where the value is
     * loaded.
     */
    private int LowStock;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getMyId() {
        return MyId;
    }

    @Override
    public void setMyId(String myId) {
        MyId = myId;
    }

    public int getStock() {
        return Stock;
    }

    public void setStock(int stock) {
        Stock = stock;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public void setLowStock(int lowStock) {
        LowStock = lowStock;
    }

    /**
     * Every instance reports 1, so the multi-type adapter uses whatever layout is registered for
     * type 1; other row kinds in the same list need different numbers.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}
