/*
 * Stores a CurrentId counter with its creation time, keyed by MyId. It has setters only.
 */
package cyrobex.com.project.database;

import org.litepal.crud.DataSupport;

public class Table_Id_Record extends DataSupport {

    private int CurrentId;
    private long CreateTime;
    private String MyId;

    public void setCurrentId(int currentId) {
        CurrentId = currentId;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public void setMyId(String myId) {
        MyId = myId;
    }
}
