/*
 * Holds one line of an order as a DBSupport record with the same id, unique MyId and header fields
 * as Base_Order. It adds the order and good it refers to, color and size each stored both as an
 * int id and as a label, and price, count, amount and integral figures. Accessors store values as
 * given. Equality is by MyId alone.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Base_OrderDetail extends DBSupport<Base_OrderDetail> implements Serializable {


    /**
     * Transient like Base_Order.id, so it is lost when an instance is serialized.
     */
    protected transient int id;
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String OrderId;
    private String GoodId;
    private String GoodName;
    private String ProductCode;
    /**
     * The id and its text label are set independently; nothing here keeps them consistent.
     */
    private int ColorId;
    private String Color;
    private int SizeId;
    private String Size;
    /**
     * Stored as given; this class never derives it from Price and Count, so a line with Price 10.0
     * and Count 3 keeps whatever Amount the caller set.
     */
    private double Amount;
    private int Integral;
    private double Price;
    private int Count;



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

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public long getVersion() {
        return Version;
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

    public String getOperation() {
        return Operation;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getGoodId() {
        return GoodId;
    }

    public void setGoodId(String goodId) {
        GoodId = goodId;
    }

    public String getGoodName() {
        return GoodName;
    }

    public void setGoodName(String goodName) {
        GoodName = goodName;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public int getColorId() {
        return ColorId;
    }

    public void setColorId(int colorId) {
        ColorId = colorId;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public int getSizeId() {
        return SizeId;
    }

    public void setSizeId(int sizeId) {
        SizeId = sizeId;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public int getIntegral() {
        return Integral;
    }

    public void setIntegral(int integral) {
        Integral = integral;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    /**
     * Returns true for the same instance, or for any Base_OrderDetail, subclasses included, whose
     * MyId string matches this one's; null and other types give false. Other fields are ignored,
     * so two copies with MyId "d1" are equal even if their Count differs. The comparison calls
     * equals on this object's MyId, so that value must be set before comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o == this) {
                return true;
            } else if (o instanceof Base_OrderDetail) {
                Base_OrderDetail detail = (Base_OrderDetail) o;
                return getMyId().equals(detail.getMyId());
            }
        }
        return false;
    }
}
