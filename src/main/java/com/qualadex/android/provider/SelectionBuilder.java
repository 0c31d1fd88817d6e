package com.qualadex.android.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the table, selection and arguments of one provider request. The table may be a join whose
 * ON clauses hold {@code ?} placeholders: their arguments are bound before those of the where
 * conditions, which are joined with AND.
 */
public class SelectionBuilder {
    /**
     * The first table of a join and every joined table, with its alias if it has one.
     */
    private static final Pattern JOINED_TABLE = Pattern.compile("(?:^|\\bJOIN\\s+)(\\w+)(?:\\s+AS\\s+(\\w+))?");

    private String mTable;
    private String mGroupBy;
    private final ArrayList<String> mTableArgs = new ArrayList<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<>();
    private final HashMap<String, String> mProjectionMap = new HashMap<>();
    private final ArrayList<String> mAliasColumns = new ArrayList<>();

    /**
     * Arguments for the "?" placeholders in the table's ON clauses. They accumulate: a second call
     * replaces the table but appends its arguments after those of the first call.
     */
    public SelectionBuilder table(String table, String... tableArgs) {
        mTable = table;
        Collections.addAll(mTableArgs, tableArgs);
        return this;
    }

    /**
     * Adds a condition; a null or empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // The parentheses keep an OR inside one condition from spreading. "a=1 OR b=2" followed by
        // "c=3" gives (a=1 OR b=2) AND (c=3).
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    /**
     * Reads a requested column of that name from the given table.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column);
        return this;
    }

    /**
     * Selects table.column as the alias, whether the projection asks for the alias or is null.
     */
    public SelectionBuilder mapTo(String table, String column, String alias) {
        String aliasColumn = table + "." + column + " AS " + alias;
        mProjectionMap.put(alias, aliasColumn);
        mAliasColumns.add(aliasColumn);
        return this;
    }

    public SelectionBuilder groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] projection, String orderBy, String limit) {
        String[] columns;
        if (projection == null) {
            columns = getAllColumns();
        } else {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = mProjectionMap.get(projection[i]);
                // Names without a mapping go to SQL as given, so expressions and qualified names
                // pass through unchanged.
                columns[i] = column != null ? column : projection[i];
            }
        }
        return db.query(distinct, mTable, columns, mSelection.toString(), getArgs(), mGroupBy, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, mSelection.toString(), getArgs());
    }

    public int delete(SQLiteDatabase db) {
        // With no where condition the selection is empty, which means no WHERE clause, so every
        // row of the table is deleted.
        return db.delete(mTable, mSelection.toString(), getArgs());
    }

    /**
     * Every column of the table or join. A cursor finds a name that several joined tables share at
     * its last occurrence, so each table's columns are repeated after "*", the first table last:
     * such a name then reads the earliest table's value.
     */
    private String[] getAllColumns() {
        ArrayList<String> columns = new ArrayList<>();
        // A subquery is skipped, because the pattern would pick up tables inside it that the outer
        // query cannot name.
        if (!mTable.startsWith("(")) {
            Matcher matcher = JOINED_TABLE.matcher(mTable);
            while (matcher.find()) {
                // Inserting at index 0 reverses the order, so the first table ends up last.
                columns.add(0, (matcher.group(2) != null ? matcher.group(2) : matcher.group(1)) + ".*");
            }
        }
        // A single table adds nothing beyond "*", so only "*" is kept.
        if (columns.size() < 2) {
            columns.clear();
        }
        columns.add(0, "*");
        columns.addAll(mAliasColumns);
        return columns.toArray(new String[0]);
    }

    private String[] getArgs() {
        // Table arguments go first because the ON clauses come before the WHERE clause in the SQL.
        ArrayList<String> args = new ArrayList<>(mTableArgs);
        args.addAll(mSelectionArgs);
        return args.toArray(new String[0]);
    }
}
