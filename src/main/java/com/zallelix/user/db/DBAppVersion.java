/*
 * Stores and queries app version records in the app_version SQLite table, keyed by the pair of
 * version code and version name. Each public method opens the database through init(), does one
 * insert, update or query, and then calls clean() in its finally block. clean() closes both the
 * connection and the shared helper and clears the fields, so no connection stays open between
 * calls. The cancel flag is written as the text "false" on insert and as a Boolean on update, and
 * getUserIsCancel treats only the text "1" as cancelled.
 */
package com.zallelix.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelix.user.library.utils.LogUtil;
import com.zallelix.user.library.utils.TimeUtil;
import com.zallelix.user.model.VersionResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库业务层
 */
public class DBAppVersion {
    private static final String TABLE_NAME = "app_version";   //版本信息表
    /**
     * Set lazily by init() and reset to null by clean(), so both fields are non-null only while a
     * public method is running.
     */
    private DatabaseHelper databaseHelper = null;
    private SQLiteDatabase db = null;
    private Context context = null;

    public DBAppVersion(Context context) {
        this.context = context;
    }

    /**
     * 保存版本信息
     *
     * @param bean
     */
    public void addVersionInfo(VersionResponse bean) {
        try {
            init();

            ContentValues cv = new ContentValues();
            cv.put("name", bean.getName());
            cv.put("content", bean.getContent());
            cv.put("version_name", bean.getVersion_name());
            cv.put("version_code", bean.getVersion_code());
            cv.put("url", bean.getUrl());
            cv.put("date", bean.getDate());
            // New rows start as not cancelled, and getUserIsCancel reads this text as false
            // because it is not "1".
            cv.put("isCancel", "false");
            cv.put("createDate", TimeUtil.getFormattingDate(null, null));

            // There is no uniqueness check: inserting the same code and name twice yields two
            // rows, and the queries below look only at the first match.
            db.insert(TABLE_NAME, null, cv);

        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            clean();
        }
    }

    /**
     * 更新用户是否选择取消
     *
     * @param isCancel
     * @param version_code
     * @param version_name
     * @return
     */
    public boolean updateCancel(boolean isCancel, String version_code, String version_name) {
        try {
            init();
            ContentValues cv = new ContentValues();
            // The Boolean is bound as 1 or 0, which the TEXT column hands back as "1" or "0". For
            // example, after updateCancel(true, "5", "1.2"), getUserIsCancel("5", "1.2") returns
            // true.
            cv.put("isCancel", isCancel);
            // The count of updated rows is ignored, so the method returns true even when no row
            // matches; only an exception yields false.
            db.update(TABLE_NAME, cv, " version_code = ? and version_name = ? ", new String[]{version_code, version_name});
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
            return false;
        } finally {
            clean();
        }

        return true;
    }

    /**
     * 获取版本信息是否存在
     *
     * @param version_code
     * @param version_name
     * @return
     */
    public boolean isExists(String version_code, String version_name) {
        Cursor cursor = null;
        try {
            init();
            List<String> param = new ArrayList<String>();
            StringBuffer buff = new StringBuffer(" SELECT isCancel FROM app_version where  version_code = ? and version_name = ? ");
            param.add(version_code);
            param.add(version_name);
            cursor = db.rawQuery(buff.toString(), param.toArray(new String[param.size()]));
            // Only the presence of a row matters here; the selected isCancel value is never read.
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            clean();
        }
        return false;
    }

    /**
     * 获取用户是否选择取消
     *
     * @param version_code
     * @param version_name
     * @return
     */
    public boolean getUserIsCancel(String version_code, String version_name) {
        Cursor cursor = null;
        try {
            init();
            List<String> param = new ArrayList<String>();
            StringBuffer buff = new StringBuffer(" SELECT isCancel FROM app_version where  version_code = ? and version_name = ? ");
            param.add(version_code);
            param.add(version_name);
            cursor = db.rawQuery(buff.toString(), param.toArray(new String[param.size()]));
            // Kept when no row matches, which makes the result false.
            String isCancel = "false";
            if (cursor.moveToNext()) {
                isCancel = cursor.getString(cursor.getColumnIndex("isCancel"));
            }
            // The return inside try still runs the finally block, so the cursor and database are
            // closed before the value reaches the caller.
            return "1".equals(isCancel);
        } catch (Exception e) {
            LogUtil.error(getClass(), e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            clean();
        }
        return false;
    }

    /**
     * Reuses the process-wide helper and opens a writable connection; every public method calls
     * this before touching db.
     */
    private final void init() {
        if (null == databaseHelper) {
            databaseHelper = DatabaseHelper.getInstance(context);
        }
        if (null == db) {
            db = databaseHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the shared helper as well as the connection; the next init() gets the same helper
     * back from getInstance and reopens it.
     */
    private final void clean() {
        if (null != db) {
            db.close();
            db = null;
        }
        if (null != databaseHelper) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }
}
