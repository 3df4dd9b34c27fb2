package com.lanvolin.squirrelaccountbook.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out the one shared database. The managers keep the handle in fields for the life of the
 * process, so it is never closed here.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final SqliteHelper mDatabaseHelper;

    private DatabaseManager(SqliteHelper helper) {
        mDatabaseHelper = helper;
    }

    public static synchronized void initializeInstance(SqliteHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    /**
     * Processes other than the main one never call initializeInstance, so the shared helper is
     * used then.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            initializeInstance(SqliteHelper.getInstence());
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }
}
