/*
 * LitePal-persisted store record built on DBSupport: a transient local id, a unique MyId, shared
 * Version, Operator, Operation and DeviceId fields, and store profile text. Most members are plain
 * accessors, and several fields have only setters. Two values are derived: getBankList parses the
 * JSON kept in PayAccount into BankBean objects, and getDistrictAdrress joins province, city and
 * district into one string.
 */
package cyrobex.com.project.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import cyrobex.com.project.mvp.model.BankBean;
import org.litepal.annotation.Column;

public class Base_Store extends DBSupport<Base_Store> implements Serializable {

    /**
     * transient keeps id out of Java serialization and Gson's default output, so a deserialized
     * copy has id 0 and only MyId still identifies it.
     */
    protected transient int id;
    /**
     * unique = true makes LitePal put a unique constraint on this column, so two rows with the
     * same MyId cannot both be stored; DBSupport.equals also compares records by it.
     */
    @Column(unique = true)
    protected String MyId;
    private long Version;
    private int Operator;
    private String Operation;
    private String DeviceId;
    /**
     * A double, so sums of amounts can carry binary rounding error.
     */
    private double DebtAmount;
    private String StoreName;
    private String Phone;
    private String StoreAddress;
    private String AliAccount;
    private String Remark;
    private String WechatAccount;
    private String StoreLogo;
    private String StorePictures;
    /**
     * Raw JSON text with only a setter; read it through getBankList.
     */
    private String PayAccount;
    private String StoreSummary;
    private String StoreDescription;
    /**
     * Read as an int; a newly constructed store holds 0 until a value is set or loaded.
     */
    private int IsOnline;
    private String Province;
    private String City;
    private String District;
    private String ServerStoreLogo;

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

    public long getVersion() {
        return Version;
    }

    public void setVersion(long version) {
        Version = version;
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

    public double getDebtAmount() {
        return DebtAmount;
    }

    public void setDebtAmount(double debtAmount) {
        DebtAmount = debtAmount;
    }

    public String getStoreName() {
        return StoreName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getStoreAddress() {
        return StoreAddress;
    }

    public void setStoreAddress(String storeAddress) {
        StoreAddress = storeAddress;
    }

    public String getAliAccount() {
        return AliAccount;
    }

    public void setAliAccount(String aliAccount) {
        AliAccount = aliAccount;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getWechatAccount() {
        return WechatAccount;
    }

    public void setWechatAccount(String wechatAccount) {
        WechatAccount = wechatAccount;
    }

    public String getStoreLogo() {
        return StoreLogo;
    }

    public void setStoreLogo(String storeLogo) {
        StoreLogo = storeLogo;
    }

    public String getStorePictures() {
        return StorePictures;
    }

    public void setStorePictures(String storePictures) {
        StorePictures = storePictures;
    }

    public void setPayAccount(String payAccount) {
        PayAccount = payAccount;
    }

    public String getStoreSummary() {
        return StoreSummary;
    }

    public void setStoreSummary(String storeSummary) {
        StoreSummary = storeSummary;
    }

    public String getStoreDescription() {
        return StoreDescription;
    }

    public void setStoreDescription(String storeDescription) {
        StoreDescription = storeDescription;
    }

    public int getIsOnline() {
        return IsOnline;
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

    public String getServerStoreLogo() {
        return ServerStoreLogo;
    }

    /**
     * 银行账户：PayAccount 中保存的 JSON 数组 [{"Bank","Account","Name"}]
     */
    public List<BankBean> getBankList() {
        // TypeToken's anonymous subclass keeps the List<BankBean> type, so Gson builds BankBean
        // elements instead of generic maps.
        List<BankBean> list = null;
        // Null or empty text skips parsing; text that is not a JSON array of objects makes Gson
        // throw JsonSyntaxException, which is not caught here.
        if (PayAccount != null && PayAccount.length() > 0) {
            list = new Gson().fromJson(PayAccount, new TypeToken<List<BankBean>>() {
            }.getType());
        }
        // Never returns null: a missing value, or the JSON literal null, which Gson turns into
        // null, gives a new empty list that callers can iterate directly.
        return list == null ? new ArrayList<BankBean>() : list;
    }

    /**
     * 所在地区：省 + 市 + 区
     */
    public String getDistrictAdrress() {
        // Each null part becomes empty and no separator is inserted, e.g. Province "P", City null
        // and District "D" give "PD", and all three null give "".
        return (Province == null ? "" : Province) + (City == null ? "" : City) + (District == null ? "" : District);
    }
}
