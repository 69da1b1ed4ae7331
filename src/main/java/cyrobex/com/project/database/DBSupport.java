/*
 * Abstract LitePal base for synced tables. Subclasses supply the local id and MyId accessors, and
 * equality rests on MyId alone.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 同步表的基类：id 为本地行号，MyId 为全局唯一编号
 */
public abstract class DBSupport<T> extends DataSupport implements Serializable {

    public abstract int getId();

    public abstract void setId(int id);

    public abstract String getMyId();

    public abstract void setMyId(String myId);

    /**
     * 同一张表中 MyId 相同即为同一条记录（下载同步时据此判断记录是否已存在）
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A null MyId never equals another instance, and records of different subclasses never
        // match, even with the same MyId.
        return o != null && o.getClass() == getClass() && getMyId() != null && getMyId().equals(((DBSupport) o).getMyId());
    }
}
