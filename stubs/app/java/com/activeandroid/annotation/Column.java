// Small working replacement for ActiveAndroid: marks a Model field stored as a table column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * What SQLite does to this row when the row that a Model-typed column points at is deleted.
     */
    enum ForeignKeyAction {
        /**
         * Only two actions here; ActiveAndroid also offers SET_NULL, SET_DEFAULT and RESTRICT.
         */
        NO_ACTION,
        CASCADE
    }

    String name();

    /**
     * Used only on a column of a Model type, which becomes a foreign key to that model's table.
     */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
