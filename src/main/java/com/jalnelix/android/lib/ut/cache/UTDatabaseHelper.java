/*
 * Creates and versions UT.db, which holds the ut_log table, at schema version 1. Any version
 * change, up or down, drops the table and recreates it empty, so every stored log is lost.
 */
package com.jalnelix.android.lib.ut.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UTDatabaseHelper extends SQLiteOpenHelper {

    public UTDatabaseHelper(Context context) {
        super(context, "UT.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // AUTOINCREMENT stops _id values from being reused after deletes, which lets trimOverflow
        // treat the lowest ids as the earliest inserted rows.
        sqLiteDatabase.execSQL("CREATE TABLE ut_log("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "event_id INTEGER NOT NULL, "
                + "timestamp LONG DEFAULT 0, "
                + "priority INTEGER DEFAULT 100, "
                + "log TEXT NOT NULL, "
                + "status INTEGER, "
                + "extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ut_log");
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
