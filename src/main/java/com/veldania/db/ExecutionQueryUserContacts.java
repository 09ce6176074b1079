/*
 * Stores device contacts in a local SQLite table and tracks, through an is_sync column, which
 * contacts still need syncing. The constructor opens a writable database through
 * DbConnectUserContacts and compiles the insert statement once. Rows are added with insertReport,
 * and getAllContactsToSync fetches pending ones in batches. After upload, updateAllSyncContacts
 * marks a range of ids as synced, and closeDatabase releases both handles at the end.
 */
package com.veldania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veldania.bean.myaccount.UserContactBean;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ExecutionQueryUserContacts {


    private SQLiteStatement insertStmt;
    private SQLiteDatabase db;
    private String REPORT_TABLE_NAME = "user_contacts";

    public ExecutionQueryUserContacts(Context context) {
        DbConnectUserContacts dbCon = new DbConnectUserContacts(context, REPORT_TABLE_NAME);
        db = dbCon.getWritableDatabase();
        final String INSERT_REPORT = "insert into " + REPORT_TABLE_NAME + "(name,phone_no,email_id,is_sync) values (?,?,?,?)";
        insertStmt = db.compileStatement(INSERT_REPORT);
    }

    public void closeDatabase() {
        try {
            if (insertStmt != null && db != null) {
                insertStmt.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names and emails are trimmed. A null name falls back to the trimmed phone number, and a null
     * phone falls back to the fixed string shown. dataSync is bound as given. Any exception, for
     * example when both name and phone are null, is printed and the contact is skipped.
     */
    public void insertReport(String name, String phoneNo, String emailId, String dataSync) {
        try {
            if (insertStmt != null) {
                insertStmt.bindString(1, name == null ? phoneNo.trim() : name.trim());
                insertStmt.bindString(2, phoneNo == null ? "0000000000" : phoneNo.trim());
                insertStmt.bindString(3, emailId == null ? "" : emailId.trim());
                insertStmt.bindString(4, dataSync);
                insertStmt.executeInsert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<UserContactBean> getAllContactsRecord() {
        Cursor cursor = null;
        List<UserContactBean> list = new ArrayList<>();
        String where_clause = "SELECT * FROM " + REPORT_TABLE_NAME;
        try {
            cursor = db.rawQuery(where_clause, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserContactBean bean = new UserContactBean();
                    // The id column read into rowId supplies the bounds that updateAllSyncContacts
                    // uses for its range.
                    bean.rowId = cursor.getInt(cursor.getColumnIndex("id"));
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.phoneNo = cursor.getString(cursor.getColumnIndex("phone_no"));
                    bean.emailId = cursor.getString(cursor.getColumnIndex("email_id"));
                    bean.dataSync = cursor.getString(cursor.getColumnIndex("is_sync"));
                    // Every contact returned by this query starts out selected.
                    bean.isSelected = true;
                    list.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<UserContactBean> getAllContactsToSync() {
        Cursor cursor = null;
        List<UserContactBean> list = new ArrayList<>();
        // Fetches at most 200 rows with is_sync '0' per call, with no ORDER BY. A larger backlog
        // therefore needs repeated calls, each after the previous batch has been marked synced.
        String where_clause = "SELECT * FROM " + REPORT_TABLE_NAME + " WHERE " + "is_sync" + " = '0'" + " LIMIT " + 200;
        try {
            cursor = db.rawQuery(where_clause, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserContactBean bean = new UserContactBean();
                    bean.rowId = cursor.getInt(cursor.getColumnIndex("id"));
                    bean.name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.phoneNo = cursor.getString(cursor.getColumnIndex("phone_no"));
                    bean.emailId = cursor.getString(cursor.getColumnIndex("email_id"));
                    bean.dataSync = cursor.getString(cursor.getColumnIndex("is_sync"));
                    list.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * BETWEEN is inclusive, so idStart 5 and idEnd 9 mark ids 5 through 9 as synced, including any
     * ids in that range that were not part of the batch just sent. The method returns true
     * whenever execSQL does not throw, even if no row matched.
     */
    public boolean updateAllSyncContacts(int idStart, int idEnd) {
        boolean updateContactSuccess = false;
        try {
            String where_clause = "UPDATE " + REPORT_TABLE_NAME + " SET " + "is_sync" + " = 1" + " WHERE " + "id" + " BETWEEN " + idStart + " AND " + idEnd;
            db.execSQL(where_clause);
            updateContactSuccess = true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return updateContactSuccess;
    }

    /**
     * Counts rows by loading every id into a cursor and returning its count. Returns 0 if the
     * query fails.
     */
    public int countNoOfRowInDb() {
        Cursor mCount = null;
        try {
            String query = "SELECT " + "id" + " from " + REPORT_TABLE_NAME;
            mCount = db.rawQuery(query, null);
            return mCount.getCount();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (mCount != null)
                mCount.close();
        }
        return 0;
    }
}
