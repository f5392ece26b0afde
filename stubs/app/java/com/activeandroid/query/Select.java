// Small working replacement for ActiveAndroid: new Select().from(Model.class)... reads rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
