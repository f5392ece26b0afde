// Small working replacement for ActiveAndroid: new Delete().from(Model.class)... deletes rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
