/*
 * Plain holder for member order figures: MemberId, MyId, StoreId, a CreateDate string, an
 * OrderCount and an OrderAmount. Unlike most beans in this package it does not implement
 * Serializable, so it cannot be put into an Intent or Bundle as a Serializable extra.
 */
package cyrobex.com.project.mvp.model;

public class MemberSaleBean {
    private int MemberId;
    private String MyId;
    private String StoreId;
    /**
     * Kept as a string, and nothing here parses it or checks its format.
     */
    private String CreateDate;
    private int OrderCount;
    private double OrderAmount;

    public String getCreateDate() {
        return CreateDate;
    }

    public int getMemberId() {
        return MemberId;
    }

    public String getMyId() {
        return MyId;
    }

    public double getOrderAmount() {
        return OrderAmount;
    }

    public int getOrderCount() {
        return OrderCount;
    }

    public String getStoreId() {
        return StoreId;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }

    public void setMyId(String myId) {
        MyId = myId;
    }

    public void setOrderAmount(double orderAmount) {
        OrderAmount = orderAmount;
    }

    public void setOrderCount(int orderCount) {
        OrderCount = orderCount;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }
}
