/*
 * Holds one order as a DBSupport record: a row id, a unique MyId, and a header of Status, Version,
 * CreateDate, Operator, Operation and DeviceId that the other record classes in this package also
 * declare. Buyer, store, payment and count fields follow. Every accessor reads or writes its field
 * directly, with no validation or derived values, so figures such as PaidAmount or GoodCount are
 * whatever callers set. Unlike Base_OrderDetail and Base_Products, it declares no equals of its
 * own.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Base_Order extends DBSupport<Base_Order> implements Serializable {


    /**
     * Transient, so Java serialization skips it and a deserialized copy has id 0, while MyId is
     * carried across.
     */
    protected transient int id;
    /**
     * Makes the column unique, so storing a second row with the same MyId in this table fails at
     * the database.
     */
    @Column(unique = true)
    protected String MyId;
    private int Status;
    /**
     * A long, unlike the int header fields; nothing in this class changes it when the record is
     * saved.
     */
    private long Version;
    /**
     * Kept as a String; this class neither parses nor formats it.
     */
    private String CreateDate;
    /**
     * Operator is an int while UserId below is a String; the two are not tied together here.
     */
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String UserId;
    private String Nick;
    private String StoreId;
    private String StorePayMethod;
    private int OrderStatus;
    private String PayMethod;
    /**
     * Monetary values use double, while ExpressFee is an int, so arithmetic mixing them is done in
     * double.
     */
    private double CouponAmount;
    private int CouponId;
    private int ExpressFee;
    private int GoodCount;
    private int Integral;
    private int OrderFrom;
    private double WalletAmount;
    private double Amount;
    private double PaidAmount;
    private String Memo;
    private String StoreMemo;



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

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String nick) {
        Nick = nick;
    }

    public String getStoreId() {
        return StoreId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public String getStorePayMethod() {
        return StorePayMethod;
    }

    public void setStorePayMethod(String storePayMethod) {
        StorePayMethod = storePayMethod;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getPayMethod() {
        return PayMethod;
    }

    public void setPayMethod(String payMethod) {
        PayMethod = payMethod;
    }

    public double getCouponAmount() {
        return CouponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        CouponAmount = couponAmount;
    }

    public int getCouponId() {
        return CouponId;
    }

    public void setCouponId(int couponId) {
        CouponId = couponId;
    }

    public int getExpressFee() {
        return ExpressFee;
    }

    public void setExpressFee(int expressFee) {
        ExpressFee = expressFee;
    }

    public int getGoodCount() {
        return GoodCount;
    }

    public void setGoodCount(int goodCount) {
        GoodCount = goodCount;
    }

    public int getIntegral() {
        return Integral;
    }

    public void setIntegral(int integral) {
        Integral = integral;
    }

    public int getOrderFrom() {
        return OrderFrom;
    }

    public void setOrderFrom(int orderFrom) {
        OrderFrom = orderFrom;
    }

    public double getWalletAmount() {
        return WalletAmount;
    }

    public void setWalletAmount(double walletAmount) {
        WalletAmount = walletAmount;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public double getPaidAmount() {
        return PaidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        PaidAmount = paidAmount;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getStoreMemo() {
        return StoreMemo;
    }

    public void setStoreMemo(String storeMemo) {
        StoreMemo = storeMemo;
    }
}
