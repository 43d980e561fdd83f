/*
 * Opens or creates the local database at version 3. A new install runs onCreate(), which already
 * has every column, so onUpgrade() runs only for older files and adds just the columns they lack.
 */
package com.brameza.xuepay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：t_person 保存当前用户（_id=1）。
 * 版本 2 起有 user_name 列，版本 3 起有 idno 列。_id 不用 AUTOINCREMENT，清空表后再插入的行仍为 _id=1。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "xuepay.db";
    private static final int DB_VERSION = 3;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_person ("
                + "_id INTEGER PRIMARY KEY, "
                + "user_sno TEXT, user_phoneNumber TEXT, user_nickname TEXT, user_name TEXT, "
                + "univName TEXT, department_name TEXT, department_code TEXT, "
                + "classname TEXT, classcode TEXT, userHostelName TEXT, gender TEXT, idno TEXT, "
                + "sourcetype TEXT, user_account TEXT, SNO TEXT, no_str TEXT, user_acclist TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE t_person ADD COLUMN user_name TEXT");
        }
        // The checks are cumulative, not else-if: a version 1 file gets both columns in order, and
        // a version 2 file gets only idno. A later column needs a new check here and the same
        // column in onCreate() too.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE t_person ADD COLUMN idno TEXT");
        }
    }
}
