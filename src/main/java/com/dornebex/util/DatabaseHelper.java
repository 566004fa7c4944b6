/*
 * Opens deepsea_user.db and creates its user table on first use. Each helper method opens a
 * writable database, runs one statement and closes it again. LoginWith921 writes rows here
 * directly, with time as millis in text.
 */
package com.dornebex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号数据库：表user(name, pwd, time, realname)
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "deepsea_user.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists user(name varchar(64), pwd varchar(64), time varchar(32), realname varchar(8))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有版本1，没有要升级的表
    }

    /**
     * Runs the given SQL unchanged, with no bind arguments.
     */
    public void excuteSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    public void updateSqlPwd(String name, String pwd) {
        SQLiteDatabase db = getWritableDatabase();
        // Values are passed as bind arguments; a name with no row changes nothing.
        db.execSQL("update user set pwd = ? where name = ?", new Object[]{pwd, name});
        db.close();
    }
}
