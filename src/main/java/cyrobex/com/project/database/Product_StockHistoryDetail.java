/*
 * LitePal-persisted stock history line. It records an int quantity for a product id, product code,
 * color and size, together with a batch id, an order id and a stock type number and text. It
 * shares the transient local id and unique MyId layout of the other DBSupport tables. Like
 * Product_Stock it is a MultiItemEntity with a fixed item type.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import org.litepal.annotation.Column;

public class Product_StockHistoryDetail extends DBSupport<Product_StockHistoryDetail> implements Serializable, MultiItemEntity {

    /**
     * Not serialized, so a deserialized line has id 0; only MyId survives.
     */
    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    /**
     * Text, like the other CreateDate fields, so ordering depends on one consistent format.
     */
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    /**
     * Set-only; lines can be grouped by this value only through database queries, since the class
     * offers no getter.
     */
    private String BatchId;
    private String ProductId;
    private String ProductCode;
    /**
     * An int quantity with no range check in this class.
     */
    private int Stock;
    /**
     * May stay null when a line is not tied to an order; nothing here requires it.
     */
    private String OrderId;
    private String Color;
    private String Size;
    /**
     * StockTypeKey and StockType are set separately, and nothing here keeps the number and its
     * text in step, so writers must set both together.
     */
    private int StockTypeKey;
    private String StockType;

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

    public void setStatus(int status) {
        Status = status;
    }

    public void setVersion(long version) {
        Version = version;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getOperator() {
        return Operator;
    }

    public void setOperator(int operator) {
        Operator = operator;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setBatchId(String batchId) {
        BatchId = batchId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public int getStock() {
        return Stock;
    }

    public void setStock(int stock) {
        Stock = stock;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public void setStockTypeKey(int stockTypeKey) {
        StockTypeKey = stockTypeKey;
    }

    public void setStockType(String stockType) {
        StockType = stockType;
    }

    /**
     * Fixed at 1 for every instance, the same value Product_Stock returns, so a list that mixes
     * the two maps both to one layout.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}
