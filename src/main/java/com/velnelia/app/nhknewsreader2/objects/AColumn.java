/*
 * Describes one persisted column: its database name, Java type, current value, source field and
 * the constraint and list-view flags from @Column.
 */
package com.velnelia.app.nhknewsreader2.objects;

public class AColumn {
    public String name;
    public Class<?> type;
    public Object value;
    public String fieldName;
    public boolean isId;
    public boolean isUnique;
    public boolean isNullable;
    public boolean isForListView;

    public AColumn(String name, Class<?> type, Object value, String fieldName, boolean isId, boolean isUnique, boolean isNullable, boolean isForListView) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.fieldName = fieldName;
        this.isId = isId;
        this.isUnique = isUnique;
        this.isNullable = isNullable;
        this.isForListView = isForListView;
    }
}
