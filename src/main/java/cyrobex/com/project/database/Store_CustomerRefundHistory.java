/*
 * Records one customer refund line: the product by id and code, how many, the amount, a payment
 * method code and a memo, along with the status and sync fields. Apart from the id keys, only
 * CreateDate, Operator, CustomerId, Count, Amount and Paymethod have getters. The other fields can
 * only be set through this class.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Store_CustomerRefundHistory extends DBSupport<Store_CustomerRefundHistory> implements Serializable {

    /**
     * Transient, so Java serialization skips it and a copy that is read back has id 0.
     */
    protected transient int id;
    /**
     * LitePal's unique constraint, so MyId identifies one refund row.
     */
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String CustomerId;
    private String ProductId;
    private String ProductCode;
    /**
     * Count and Amount are set independently. Nothing here derives one from the other, and no unit
     * price is kept.
     */
    private int Count;
    private double Amount;
    /**
     * Payment method as a bare int code. No range is checked here.
     */
    private int Paymethod;
    private String Memo;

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

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public int getPaymethod() {
        return Paymethod;
    }

    public void setPaymethod(int paymethod) {
        Paymethod = paymethod;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }
}
