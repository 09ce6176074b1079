/*
 * Stores timestamped latitude/longitude pairs in a local SQLite table and reads them back as a
 * JSON array. getInstance records the given Context in a static field and returns one shared
 * helper. The nested open-helper singleton is built lazily from that static Context the first time
 * a database handle is requested, so getInstance must run before any insert, read or delete. Each
 * data method first loads a database handle into the shared sqLiteDatabase field and then runs its
 * statement on it. Reads go through cursorToJsonArray, which turns each row into a JSON object
 * keyed by column name.
 */
package com.veldania.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQLiteDbHelper {

    private final static String TAG = SQLiteDbHelper.class.getName();
    public static final String  MYDATABASE_NAME   = "veldania_private_userdata";
    public static final String TABLE_USER_LATLON = "user_latlon";
    public static final String KEY_CURRENTTIMESTAMP = "ts";
    public static final String KEY_LATITUDE = "lat";
    public static final String KEY_LONGITUDE = "lon";
    /**
     * Latitude, longitude and timestamp are all stored as TEXT; the UNIQUE constraint on ts means
     * a second row with an already stored timestamp is rejected rather than added.
     */
    private static final String CREATE_TABLE_USER_LATLON =
            "create table if not exists " + TABLE_USER_LATLON + "(" + KEY_LATITUDE + " TEXT not null, "
            + KEY_LONGITUDE + " TEXT not null, "+ KEY_CURRENTTIMESTAMP + " TEXT NOT NULL , UNIQUE (ts)"+")";

    public static final int     MYDATABASE_VERSION  = 1;

    /**
     * Every getInstance call overwrites this, but MySQLiteOpen reads it only when it first builds
     * its instance, so later contexts never reach the open helper.
     */
    private static Context context = null;
    private static SQLiteDbHelper sqliteDbHelper;
    private SQLiteDatabase sqLiteDatabase = null;

    public static SQLiteDbHelper getInstance(Context context) {
        SQLiteDbHelper.context = context;

        if (!AppUtils2.isNotEmpty(sqliteDbHelper)) {
            sqliteDbHelper = new SQLiteDbHelper();
        }

        return sqliteDbHelper;
    }

    public long insertUserLatLon(String latitude, String longitude, String currentTimestamp) {

        try {
            ContentValues cv = new ContentValues();
            // Newlines are stripped from the longitude only; the latitude is stored exactly as
            // given.
            if (longitude.contains("\n")) {
                longitude = longitude.replace("\n", "");
            }
            cv.put(KEY_LATITUDE, latitude);
            cv.put(KEY_LONGITUDE, longitude);
            cv.put(KEY_CURRENTTIMESTAMP, currentTimestamp);

            sqliteDbHelper.openToWrite();
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for
            // example on a duplicate ts; a thrown exception is mapped to 0 instead.
            return sqLiteDatabase.insert(TABLE_USER_LATLON, null, cv);
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    public JSONArray getUserLatLonData(){
        JSONArray jsonArray = null;

        try{
            sqliteDbHelper.openToRead();
            // Ordering is by the TEXT column ts, so it is lexical: "9" comes before "10" in this
            // descending list unless all timestamps share a fixed width.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * from " + TABLE_USER_LATLON +" "+" ORDER BY " + KEY_CURRENTTIMESTAMP + " DESC", null);
            if (AppUtils2.isNotEmpty(cursor) && cursor.getCount() > 0){
                 jsonArray = cursorToJsonArray(cursor);
            }
            // Null is returned both for an empty table and on error, so callers cannot tell the
            // two apart by the result.
            return jsonArray;
        }catch (Exception exception){
            exception.printStackTrace();
        }

        return null;
    }

    public void deleteUserLatLonData() {
        sqliteDbHelper.openToWrite();
        sqLiteDatabase.delete(TABLE_USER_LATLON, null, null);
    }

    public SQLiteDbHelper openToRead() throws SQLException {
        sqLiteDatabase = MySQLiteOpen.getInstance().getReadableDatabase();
        return this;
    }

    public void close() {
    }

    public SQLiteDbHelper openToWrite() throws SQLException {
        sqLiteDatabase = MySQLiteOpen.getInstance().getReadableDatabase();
        return this;
    }

    /**
     * Before any open call the field is null; the resulting NullPointerException is caught and
     * reported as false.
     */
    public synchronized boolean isOpen() {
        try {
            return sqLiteDatabase.isOpen();
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * Lazy singleton around SQLiteOpenHelper; onCreate creates the lat/lon table the first time
     * the database file is opened.
     */
    static class MySQLiteOpen extends SQLiteOpenHelper {
        private static MySQLiteOpen mySQLiteOpen;

        static MySQLiteOpen getInstance() {

            if (!AppUtils2.isNotEmpty(mySQLiteOpen)) {
                mySQLiteOpen = new MySQLiteOpen(context, MYDATABASE_NAME, null,
                        MYDATABASE_VERSION);
            }

            return mySQLiteOpen;
        }

        public MySQLiteOpen(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CREATE_TABLE_USER_LATLON);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }
    /**
     * Every value is read with getString, so numeric columns come out as JSON strings, and each
     * value is also written to the debug log.
     */
    private  JSONArray cursorToJsonArray(Cursor cursor) throws Exception{
        int count = 0 ;
        JSONArray jarray = new JSONArray();
        JSONObject objects;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int length = cursor.getColumnCount();
            objects = new JSONObject();
            for (int i = 0; i < length; i++) {
                if (AppUtils2.isNotEmpty(cursor.getColumnName(i))) {
                    try {
                        objects.put(cursor.getColumnName(i), cursor.getString(i));
                        LogUtils.logDebugTag(TAG, cursor.getString(i));
                    } catch (Exception e) {
                        LogUtils.logDebugTag(TAG, e.getMessage());
                    }
                }
            }
            jarray.put(objects);
            cursor.moveToNext();
            // The check runs after the row is added and before count is incremented, so the loop
            // stops after at most 252 rows: on the 252nd row count is 251 and the loop breaks.
            if (count > 250) {
                break;
            }
            count++;
        }
        cursor.close();
        return jarray;
    }
}
