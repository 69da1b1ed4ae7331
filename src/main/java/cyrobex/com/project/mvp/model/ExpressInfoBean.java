/*
 * Serializable record for one express entry: order and express identifiers, a contact Name and
 * Phone, four location parts, an operator, a device id, a code, shipping text, a Status and a
 * Version. All fields are filled through plain setters. The only derived value is getAddress,
 * which joins the location parts into one string. Status and Version are primitives, so an unset
 * bean reports 0 for both rather than null.
 */
package cyrobex.com.project.mvp.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ExpressInfoBean implements Serializable {
    private String MyId;
    private String OrderId;
    private String ExpressNumber;
    private String ExpressType;
    private String Name;
    private String Phone;
    private String Province;
    private String City;
    private String District;
    private String Address;
    private String Operator;
    private String DeviceId;
    private int Status;
    private long Version;
    private String GetCode;
    private String ShippingInfo;

    /**
     * Concatenates Province, City, District and Address in that order with no separators, skipping
     * any part that is null or empty. For example, Province "P", City null, District "D" and
     * Address "12 Road" give "PD12 Road", and four empty parts give "".
     */
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(getProvince()))
            builder.append(getProvince());
        if (!TextUtils.isEmpty(getCity()))
            builder.append(getCity());
        if (!TextUtils.isEmpty(getDistrict()))
            builder.append(getDistrict());
        // Address is read from the field directly because getAddress is this method itself, and
        // calling it here would recurse.
        if (!TextUtils.isEmpty(Address))
            builder.append(Address);
        return builder.toString();
    }

    public String getCity() {
        return City;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public String getDistrict() {
        return District;
    }

    public String getExpressNumber() {
        return ExpressNumber;
    }

    public String getExpressType() {
        return ExpressType;
    }

    public String getGetCode() {
        return GetCode;
    }

    public String getMyId() {
        return MyId;
    }

    public String getName() {
        return Name;
    }

    public String getOperator() {
        return Operator;
    }

    public String getOrderId() {
        return OrderId;
    }

    public String getPhone() {
        return Phone;
    }

    public String getProvince() {
        return Province;
    }

    public String getShippingInfo() {
        return ShippingInfo;
    }

    public int getStatus() {
        return Status;
    }

    public long getVersion() {
        return Version;
    }

    /**
     * Stores only the Address part. getAddress returns this value alone only when Province, City
     * and District are all empty.
     */
    public void setAddress(String address) {
        Address = address;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public void setExpressNumber(String expressNumber) {
        ExpressNumber = expressNumber;
    }

    public void setExpressType(String expressType) {
        ExpressType = expressType;
    }

    public void setGetCode(String getCode) {
        GetCode = getCode;
    }

    public void setMyId(String myId) {
        MyId = myId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public void setShippingInfo(String shippingInfo) {
        ShippingInfo = shippingInfo;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setVersion(long version) {
        Version = version;
    }
}
