// Small working replacement for ActiveAndroid: base class of a table row, identified by its Id column.
package com.activeandroid;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {

    /**
     * The row's Id; null until the first save() inserts the row.
     */
    Long mId;

    public Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no Id yet (and takes the new Id), otherwise updates the row with
     * that Id.
     */
    public void save() {
        // Returns nothing here, while ActiveAndroid's save() returns the row's Id.
        TableInfo.of(getClass()).save(this);
    }

    /**
     * The row with this Id, or null when there is none.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> rows = new Select().from(type).where("Id = ?", id).execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
