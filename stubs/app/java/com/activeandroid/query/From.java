// Small working replacement for ActiveAndroid: the table and conditions of a Select or a Delete.
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From<T extends Model> {

    private final TableInfo mTable;
    private final boolean mDelete;
    private final List<String> mWhere = new ArrayList<>();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<T> type, boolean delete) {
        mTable = TableInfo.of(type);
        mDelete = delete;
    }

    /**
     * Adds a condition; several where calls are joined with AND. Each argument is bound to a ?
     * mark as a string (a Model argument stands for its Id).
     */
    public From<T> where(String clause, Object... args) {
        mWhere.add("(" + clause + ")");
        for (Object arg : args) {
            if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            }
            mArgs.add(arg == null ? null : String.valueOf(arg));
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * Select: the matching rows. Delete: deletes the matching rows and returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public List<T> execute() {
        String where = mWhere.isEmpty() ? null : TextUtils.join(" AND ", mWhere);
        String[] args = mArgs.isEmpty() ? null : mArgs.toArray(new String[0]);
        if (mDelete) {
            mTable.delete(where, args);
            // A Delete gives an empty list here; ActiveAndroid's execute returns null for a
            // Delete.
            return Collections.emptyList();
        }
        return (List<T>) (List<?>) mTable.select(where, args, mOrderBy);
    }
}
