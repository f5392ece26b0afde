// Small working replacement for ActiveAndroid: opens the app's SQLite database and creates tables on first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "gruperas.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper sHelper;
    /**
     * Tables already created in the current database; emptied when initialize opens another one.
     */
    private static final Set<String> sCreatedTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens (or creates) the database with foreign keys enforced. No model list is needed: each
     * table is created the first time its Model class is used.
     */
    public static synchronized void initialize(Context context) {
        if (sHelper != null) {
            sHelper.close();
        }
        sCreatedTables.clear();
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            // This is empty here, unlike ActiveAndroid, which creates every model's table when the
            // database is created; here open creates them.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The database, with the table of the given model (and the tables it references) created if
     * they do not exist yet.
     */
    static synchronized SQLiteDatabase open(TableInfo table) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sCreatedTables.contains(table.getName())) {
            for (TableInfo referenced : table.getReferencedTables()) {
                open(referenced);
            }
            db.execSQL(table.getCreateSql());
            sCreatedTables.add(table.getName());
        }
        return db;
    }
}
