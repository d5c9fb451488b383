/*
 * Owns the SQLite file HBD.DB at schema version 2 and builds its three tables: user locations, app
 * version records and catering items. A single lazily created instance is handed out by
 * getInstance. Every statement uses CREATE TABLE IF NOT EXISTS, and onUpgrade just reruns
 * onCreate. So an upgrade adds any missing tables but leaves existing tables and their columns
 * unchanged.
 */
package com.zallelix.user.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "HBD.DB";   //数据库名称
    private static final int DB_VERSION = 2;
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context, String DB_NAME,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, version);
    }

    public static DatabaseHelper getInstance(Context mContext) {
        // The context passed on the first call is the one the helper keeps; contexts passed on
        // later calls are ignored.
        if (instance == null) {
            instance = new DatabaseHelper(mContext, DB_NAME, null, DB_VERSION);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three tables are created in one transaction, so a failure in any statement rolls
        // back the others.
        db.beginTransaction();
        try {
            // 创建数据库
            db.execSQL(createUserLocationTable());
            db.execSQL(createAppVersionTable());
            db.execSQL(createCateringInfoTable());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Ending without setTransactionSuccessful rolls the work back. The exception is not
            // rethrown, so opening the database goes on with whatever tables already existed.
            db.endTransaction();
        } finally {
            // After the catch has ended the transaction, inTransaction() is false, so it is not
            // ended twice; on success this is where the transaction commits.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 餐饮信息表
     * <p/>
     * TOKEN：Token令牌
     *
     * @return
     */
    private String createCateringInfoTable() {
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE TABLE IF NOT EXISTS CateringInfo ").append("(")
                .append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(" TOKEN INTEGER,")
                .append(" USER_ID INTEGER,")
                .append(" pid INTEGER,")
                .append(" shop_id INTEGER,")
                .append(" operate_type INTEGER,")
                .append(" food_name Text,")
                .append(" Price Float,")
                .append(" buyNumber INTEGER")
                .append(" ) ");
        return buff.toString();
    }

    /**
     * 用户位置表
     *
     * @return
     */
    private String createUserLocationTable() {
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE TABLE IF NOT EXISTS UserLocation ").append("(")
                .append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(" USERID INTEGER,")
                .append(" userName Text,")
                .append(" longitude Text,")
                .append(" latitude Text,")
                .append(" addrStr Text,")
                .append(" city Text,")
                .append(" street Text,")
                .append(" createDate Text ")
                .append(" ) ");
        return buff.toString();
    }

    /**
     * 存储版本信息
     *
     * @return
     */
    private String createAppVersionTable() {
        StringBuffer buff = new StringBuffer();
        buff.append("CREATE TABLE IF NOT EXISTS app_version ").append("(")
                .append(" ID INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(" name INTEGER,")
                .append(" content Text,")
                .append(" version_name Text,")
                .append(" version_code Text,")
                .append(" url Text,")
                .append(" date Text,")
                .append(" isCancel Text, ")
                .append(" createDate Text ")
                .append(" ) ");
        return buff.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For an existing version-1 file this calls onCreate, which creates only the tables that
        // are missing; a table already present keeps its old columns.
        if (oldVersion != newVersion) {
            onCreate(db);
        }
    }
}
