/*
 * Holds one customer row for the local database: contact fields, an address split into province,
 * city, district and detail, running debt and order totals, the owning store, and the sync fields
 * status, version, create date, operator, operation and device. Callers fill it through setters
 * and mostly read back the contact, address and amount fields. getAddressDetail joins the four
 * address parts into one display string. Because the class is Serializable, a whole record can be
 * passed around as one object.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Store_Customer extends DBSupport<Store_Customer> implements Serializable {

    /**
     * Transient, so Java serialization skips it. A record that is written out and read back has id
     * 0, while MyId still travels with it.
     */
    protected transient int id;
    /**
     * LitePal's unique column constraint stops two stored rows from sharing a MyId.
     */
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String Telphone;
    private String ExpressInfo;
    private String Address;
    private String Province;
    private String City;
    private String District;
    private String Name;
    /**
     * The debt and order totals are plain doubles. The setters store them as given and check
     * neither sign nor scale.
     */
    private double DebtAmount;
    private double OrderAmount;
    private String StoreId;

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

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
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

    public String getTelphone() {
        return Telphone;
    }

    public void setTelphone(String telphone) {
        Telphone = telphone;
    }

    public String getExpressInfo() {
        return ExpressInfo;
    }

    public void setExpressInfo(String expressInfo) {
        ExpressInfo = expressInfo;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getDebtAmount() {
        return DebtAmount;
    }

    public void setDebtAmount(double debtAmount) {
        DebtAmount = debtAmount;
    }

    public double getOrderAmount() {
        return OrderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        OrderAmount = orderAmount;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    /**
     * 完整地址：省 + 市 + 区 + 详细地址
     */
    public String getAddressDetail() {
        // Each null part becomes an empty string and no separator is added. Province "P", City
        // null, District "D" and Address "5 Road" give "PD5 Road". If all four are null the result
        // is "", never "null".
        return (Province == null ? "" : Province) + (City == null ? "" : City) + (District == null ? "" : District) + (Address == null ? "" : Address);
    }
}
