/*
 * The table-name and column lookups that AObject implements through reflection.
 */
package com.velnelia.app.nhknewsreader2.objects;

import java.util.ArrayList;

public interface IAObject {
    String getTableName();

    ArrayList<AColumn> getColumns();

    ArrayList<AColumn> getIdColumns();

    ArrayList<AColumn> getColumnsForListView();
}
