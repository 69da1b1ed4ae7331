/*
 * Extends BaseBean, so construction also fills Sys, Ver and Spec through setField. It adds Name,
 * StoreId and UserName, plus an int MyId that reads 0 until set.
 */
package cyrobex.com.project.mvp.model;

public class UserBean extends BaseBean{

    private String Name;
    private String StoreId;
    private String UserName;
    private int MyId;

    public int getMyId() {
        return MyId;
    }

    public String getName() {
        return Name;
    }

    public String getStoreId() {
        return StoreId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setMyId(int myId) {
        MyId = myId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
