/*
 * Reflection-based base for persisted objects. It reads @Table on the concrete class for a table
 * name and @Column on its fields for AColumn descriptors that carry each field's current value.
 * getIdColumns and getColumnsForListView filter a fresh getColumns result, so every call re-reads
 * all annotated fields.
 */
package com.velnelia.app.nhknewsreader2.objects;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public abstract class AObject implements BaseColumns, Serializable, IAObject {
    public Long _id;

    public String getTableName() {
        String tableName = getClass().getName();
        if (getClass().isAnnotationPresent(Table.class)) {
            Table table = getClass().getAnnotation(Table.class);
            if (StringUtils.isNotEmpty(table.name())) {
                tableName = table.name();
            }
        }
        return tableName;
    }

    public ArrayList<AColumn> getColumns() {
        ArrayList<AColumn> columns = new ArrayList<>();
        // getDeclaredFields covers only the concrete class, so inherited fields such as _id are
        // never listed. Reflection gives no guaranteed field order.
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                columns.add(createColumn(field));
            }
        }
        return columns;
    }

    public ArrayList<AColumn> getIdColumns() {
        ArrayList<AColumn> idColumns = new ArrayList<>();
        for (AColumn column : getColumns()) {
            if (column.isId) {
                idColumns.add(column);
            }
        }
        return idColumns;
    }

    public ArrayList<AColumn> getColumnsForListView() {
        ArrayList<AColumn> listViewColumns = new ArrayList<>();
        for (AColumn column : getColumns()) {
            if (column.isForListView) {
                listViewColumns.add(column);
            }
        }
        return listViewColumns;
    }

    // 内部メソッド
    // **********************************************************
    private AColumn createColumn(Field field) {
        Column c = field.getAnnotation(Column.class);

        String name = field.getName();
        if (StringUtils.isNotEmpty(c.name())) {
            name = c.name();
        }

        // The column type comes from the field's declared type, not from Column.type().
        return new AColumn(
                name,
                field.getType(),
                getValue(field, this),
                field.getName(),
                c.isPrimaryKey(),
                c.isUnique(),
                c.isNullable(),
                c.isForListView());
    }

    private Object getValue(Field field, Object object) {
        Object value = null;
        // On a reflection failure the stack trace is printed and null is returned as the value.
        try {
            if (field.getType() == Integer.class || field.getType() == int.class) {
                value = field.get(object);
            } else if (field.getType() == boolean.class) {
                value = field.getBoolean(object);
            }else {
                value = field.get(object);
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String toStringForLog(){
        StringBuilder s = new StringBuilder();
        s.append("\r\n==========================================================================\r\n");
        // Unlike getColumns, getFields lists public fields only, including inherited ones.
        for (Field field : this.getClass().getFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                s.append(String.format("%40s        : %s\r\n", field.getName(), getValue(field, this)));
            }
        }
        s.append("==========================================================================");

        return s.toString();
    }
}
