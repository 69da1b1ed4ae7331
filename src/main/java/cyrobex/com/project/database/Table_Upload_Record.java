/*
 * Remembers when a table was last uploaded. equals looks only at Name, so records for the same
 * table match whatever their UpdateTime, and a null Name equals another null Name.
 */
package cyrobex.com.project.database;

import java.util.Objects;

import org.litepal.crud.DataSupport;

public class Table_Upload_Record extends DataSupport {

    private String Name;
    private long UpdateTime;

    public Table_Upload_Record() {
    }

    public Table_Upload_Record(String name, long updateTime) {
        Name = name;
        UpdateTime = updateTime;
    }

    /**
     * 同一张表即为同一条上传记录（与上传时间无关）
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Table_Upload_Record && Objects.equals(Name, ((Table_Upload_Record) o).Name);
    }
}
