// Stands in for LitePal (org.litepal), written from the app's callers: the query object returned by
// DataSupport.where/select/limit. Conditions are {where text, bind args...}; limit/offset/order may come in any order.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    String[] columns;
    String[] conditions;
    String order;
    String limit;
    String offset;

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String[] cols = null;
        if (columns != null) {
            cols = Arrays.copyOf(columns, columns.length + 1);
            cols[columns.length] = "id";
        }
        Cursor cursor = DataSupport.db().query(DataSupport.table(modelClass), cols, DataSupport.clause(conditions),
                DataSupport.args(conditions), null, null, order, limit == null ? null : offset == null ? limit : offset + "," + limit);
        try {
            List<T> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add(DataSupport.read(modelClass, cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    public <T> T findFirst(Class<T> modelClass) {
        String old = limit;
        limit = "1";
        List<T> result = find(modelClass);
        limit = old;
        return result.isEmpty() ? null : result.get(0);
    }

    public int count(Class<?> modelClass) {
        return count(DataSupport.table(modelClass));
    }

    public int count(String tableName) {
        return DataSupport.aggregate("count", tableName, "1", int.class, conditions);
    }

    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        return DataSupport.aggregate("sum", DataSupport.table(modelClass), columnName, columnType, conditions);
    }
}
