/*
 * Keeps saved accounts in one SQLite table, with id as the primary key and a login flag that marks
 * the current account. Every static method opens its own helper, runs one query or write, and
 * closes the helper in finally, so callers never hold a connection between calls. InsertDate is
 * the only writer that sets login to 1. It first clears the flag on every row inside the same
 * transaction, which keeps at most one current account. Readers turn rows into User objects
 * through the shared query method.
 */
package com.dy.dysdklib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：本地账号数据库，login = 1 的账号为当前登录账号
 */
public class DBhelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dysdk_user.db";
    private static final String TABLE = "user";

    /**
     * The constructor is private, so the static methods are the only entry points; only the
     * application context is kept.
     */
    private DBhelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, username TEXT, password TEXT, token TEXT, login INTEGER DEFAULT 0)");
    }

    /**
     * The schema is version 1 and this is empty. onCreate runs only when the database file is
     * first created, so a column added there would not reach existing installs unless the version
     * is raised and handled here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 查询当前登录的账号，没有返回 null
     */
    public static User QueryLoginData(Context context) {
        List<User> users = query(context, "login = ?", new String[]{"1"});
        // If several rows had login = 1, the first row returned would win; InsertDate prevents
        // that.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * 查询所有保存的账号
     */
    public static List<User> QueryData(Context context) {
        return query(context, null, null);
    }

    /**
     * 保存账号（已存在则替换），并设为当前登录账号
     */
    public static void InsertDate(Context context, User user) {
        DBhelper helper = new DBhelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues logout = new ContentValues();
            logout.put("login", 0);
            // The flag on every row is cleared in the same transaction as the insert, so a failure
            // before setTransactionSuccessful leaves the old current account unchanged.
            db.update(TABLE, logout, null, null);
            ContentValues values = new ContentValues();
            values.put("id", user.getId());
            values.put("username", user.getUsername());
            values.put("password", user.getPassword());
            values.put("token", user.getToken());
            values.put("login", 1);
            // REPLACE removes any row with the same id and inserts this one whole, so null fields
            // in user overwrite the stored values.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * 退出登录（账号仍保留）
     */
    public static void UpdateData(Context context, String id) {
        ContentValues values = new ContentValues();
        values.put("login", 0);
        update(context, id, values);
    }

    /**
     * 更新账号的token
     */
    public static void UpdateDataToken(Context context, String id, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        update(context, id, values);
    }

    /**
     * 更新账号的密码
     */
    public static void UpdateDataPass(Context context, String id, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        update(context, id, values);
    }

    /**
     * 删除账号
     */
    public static void DeleteData(Context context, String id) {
        DBhelper helper = new DBhelper(context);
        try {
            helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
        } finally {
            helper.close();
        }
    }

    /**
     * Rows are matched by id; an unknown id changes no row and raises no error.
     */
    private static void update(Context context, String id, ContentValues values) {
        DBhelper helper = new DBhelper(context);
        try {
            helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
        } finally {
            helper.close();
        }
    }

    private static List<User> query(Context context, String selection, String[] args) {
        List<User> users = new ArrayList<>();
        DBhelper helper = new DBhelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(TABLE, new String[]{"id", "username", "password", "token"},
                    selection, args, null, null, null);
            // Columns are read by their position in the projection: id, username, password, token.
            while (cursor.moveToNext()) {
                User user = new User();
                user.setId(cursor.getString(0));
                user.setUsername(cursor.getString(1));
                user.setPassword(cursor.getString(2));
                user.setToken(cursor.getString(3));
                users.add(user);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return users;
    }
}
