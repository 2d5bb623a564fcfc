/*
 * Persists Article objects in SQLite by walking the column metadata that Article exposes. The
 * schema, the inserted values, the id WHERE clause and the mapping of cursor rows back to fields
 * all come from getColumns or getIdColumns. Every public method opens a writable database through
 * a new helper on the application context and closes it in finally, so no connection is held
 * between calls. Reads go through select, which builds each Article by setting the public fields
 * that the columns name.
 */
package com.velnelia.app.nhknewsreader2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnelia.app.nhknewsreader2.MyApp;
import com.velnelia.app.nhknewsreader2.objects.AColumn;
import com.velnelia.app.nhknewsreader2.objects.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores articles in the table that Article's @Table and @Column describe. Each call opens the
 * database and closes it again, so it can be used from any thread.
 */
public class ArticleDao {
    private static final String DATABASE_NAME = "nhk_news_reader.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Builds the schema from Article's columns when the database is first created; onUpgrade does
     * nothing, so a table that already exists is never altered here.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder();
            for (AColumn column : new Article().getColumns()) {
                // Integer-typed columns become INTEGER, all others TEXT, and id columns get
                // PRIMARY KEY; for example, an id column of type String followed by an Integer
                // column gives "<id> TEXT PRIMARY KEY, <name> INTEGER".
                sql.append(sql.length() == 0 ? "" : ", ").append(column.name)
                        .append(column.type == Integer.class ? " INTEGER" : " TEXT")
                        .append(column.isId ? " PRIMARY KEY" : "");
            }
            // IF NOT EXISTS makes the statement do nothing when the table is already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + new Article().getTableName() + " (" + sql + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Read from a throwaway Article, because the table name comes from Article's own metadata.
     */
    private final String table = new Article().getTableName();

    /**
     * Each call creates a new helper; on first use, getWritableDatabase creates the file and runs
     * onCreate. MyApp must already hold its context.
     */
    private SQLiteDatabase open() {
        return new DatabaseHelper(MyApp.getContext()).getWritableDatabase();
    }

    public void insert(Article article) {
        SQLiteDatabase db = open();
        try {
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing. The
            // result is dropped here, so an article whose key is already stored is not written
            // again.
            db.insert(table, null, toValues(article));
        } finally {
            db.close();
        }
    }

    /**
     * Updates the stored row with the same id columns.
     */
    public void update(Article article) {
        // The WHERE clause and its arguments are built together from the id columns, and every
        // column, ids included, is written from the article.
        ArrayList<String> args = new ArrayList<>();
        String where = idWhere(article, args);
        SQLiteDatabase db = open();
        try {
            // When no row matches, nothing changes and no row is inserted; the count of affected
            // rows is ignored.
            db.update(table, toValues(article), where, args.toArray(new String[0]));
        } finally {
            db.close();
        }
    }

    /**
     * The whole stored row with the article's id columns, or null.
     */
    public Article selectById(Article article) {
        ArrayList<String> args = new ArrayList<>();
        List<Article> articles = select("SELECT * FROM " + table + " WHERE " + idWhere(article, args), args.toArray(new String[0]));
        // Only the first matching row is returned.
        return articles.isEmpty() ? null : articles.get(0);
    }

    public Article selectSingleById(String id) {
        // A bare Article with only id set is enough as a key, because idWhere reads nothing but
        // the id columns' values.
        Article article = new Article();
        article.id = id;
        return selectById(article);
    }

    /**
     * The stored articles that still lack their content or ruby content, newest first.
     */
    public List<Article> selectToUpdateDetail() {
        // An empty string counts as missing just like NULL, so a row drops out only when both
        // content and ruby content are non-empty.
        return select("SELECT * FROM " + table + " WHERE content IS NULL OR content = ''"
                + " OR content_with_ruby IS NULL OR content_with_ruby = '' ORDER BY published_date DESC", null);
    }

    /**
     * One page of whole rows, newest published first.
     */
    public List<Article> selectAllForListView(int offset, int limit) {
        // LIMIT and OFFSET are bound as string arguments, which SQLite converts; for example,
        // offset 20 with limit 10 returns rows 21 to 30 in newest-first order.
        return select("SELECT * FROM " + table + " ORDER BY published_date DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    private List<Article> select(String sql, String[] args) {
        List<Article> articles = new ArrayList<>();
        SQLiteDatabase db = open();
        // try-with-resources closes the cursor before the finally block closes the database.
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                Article article = new Article();
                for (AColumn column : article.getColumns()) {
                    // getColumnIndexOrThrow throws if the result lacks a column, which is why the
                    // queries select every column with SELECT *.
                    int index = cursor.getColumnIndexOrThrow(column.name);
                    // NULL stays null; Integer columns are read as int and boxed, and every other
                    // column is read as a String, the same way toValues wrote them.
                    Object value = cursor.isNull(index) ? null
                            : column.type == Integer.class ? cursor.getInt(index) : cursor.getString(index);
                    // Needs a public field on Article named by fieldName; a missing or
                    // inaccessible field is rethrown below as IllegalStateException.
                    Article.class.getField(column.fieldName).set(article, value);
                }
                articles.add(article);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
        return articles;
    }

    /**
     * Builds "a = ? AND b = ?" from the id columns and adds each value to args as a string in the
     * same order, so placeholder i binds args[i]; one id column holding "k1" gives "<name> = ?"
     * and args ["k1"]. A null value is bound as the text "null".
     */
    private String idWhere(Article article, List<String> args) {
        StringBuilder where = new StringBuilder();
        for (AColumn column : article.getIdColumns()) {
            where.append(where.length() == 0 ? "" : " AND ").append(column.name).append(" = ?");
            args.add(String.valueOf(column.value));
        }
        return where.toString();
    }

    private ContentValues toValues(Article article) {
        ContentValues values = new ContentValues();
        for (AColumn column : article.getColumns()) {
            // Null values are written explicitly as NULL, so update also clears any column whose
            // field is null on the article.
            if (column.value == null) {
                values.putNull(column.name);
            } else if (column.type == Integer.class) {
                values.put(column.name, (Integer) column.value);
            } else {
                // Every value that is not Integer is stored as its toString text.
                values.put(column.name, column.value.toString());
            }
        }
        return values;
    }
}
