/*
 * Remembers when a table was last downloaded for a store. equals compares only Name and StoreId,
 * so two records for the same table and store match even when their UpdateTime differs. That is
 * how List.contains and indexOf treat them.
 */
package cyrobex.com.project.database;

import java.util.Objects;

import org.litepal.crud.DataSupport;

public class Table_Down_Record extends DataSupport {

    private String Name;
    private long UpdateTime;
    private String StoreId;

    public Table_Down_Record() {
    }

    public Table_Down_Record(String name, long updateTime, String storeId) {
        Name = name;
        UpdateTime = updateTime;
        StoreId = storeId;
    }

    /**
     * 同一店铺的同一张表即为同一条下载记录（与下载时间无关）
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Table_Down_Record) {
            Table_Down_Record other = (Table_Down_Record) o;
            // Objects.equals treats two nulls as equal instead of throwing, so two records with
            // null names match if their store ids match.
            return Objects.equals(Name, other.Name) && Objects.equals(StoreId, other.StoreId);
        }
        return false;
    }
}
