/*
 * Stores and queries recently viewed products in a local SQLite table, one row per product holding
 * prices, image, category ids, source page, an active flag and a millisecond timestamp. The
 * constructor opens a writable database through DBConnection and compiles one reusable insert
 * statement. Every later method uses that shared db handle, so closeDatabase must be called last.
 * insertReport binds the values, removes earlier active rows of the same product, then runs the
 * insert. The read methods turn cursors into ProductBean lists, category id arrays or comma-joined
 * id strings, most of them ordered by the stored timestamp.
 */
package com.veldania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veldania.bean.ProductBean;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class ExecutionQuery {

    /**
     * Passed to DBConnection and used as the table name in every query below.
     */
    private String REPORT_TABLE_NAME = "recentlly_viewed_items";
    /**
     * The fourteen placeholders map in order to bind indexes 1 to 14 in insertReport, with
     * timestamp last.
     */
    private final String INSERT_REPORT = "insert into " + REPORT_TABLE_NAME
            + "(product,product_id,list_price,price,third_price,image_url,average_rating,is_variants,meta_cat_id,leaf_cat_id,pdp_source_page_name,product_surety_badge,is_product_active,timestamp) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private Context context;

    private SQLiteStatement insertStmt;
    private SQLiteDatabase db;

    /**
     * Any failure while opening is printed and swallowed, which leaves db and insertStmt null; the
     * read methods that check db then return empty or null results.
     */
    public ExecutionQuery(Context context) {
        try {
            DBConnection dbCon = new DBConnection(context, REPORT_TABLE_NAME);
            this.context = context;
            db = dbCon.getWritableDatabase();
            insertStmt = db.compileStatement(INSERT_REPORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the compiled statement before the database. Neither is reopened afterwards, so the
     * object cannot be used again.
     */
    public void closeDatabase() {
        try {
            insertStmt.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Deletes all rows
    public void deleteAll() {

        try {
            db.delete(REPORT_TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every row with this product_id, active or not. The id is bound as a parameter rather
     * than built into the SQL.
     */
    public void deleteRow(String product_id) {
        try {
            db.delete(REPORT_TABLE_NAME, "product_id" + "=?", new String[]{product_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row id from executeInsert. Null arguments are stored as empty strings. The
     * timestamp is taken at bind time from System.currentTimeMillis() and stored as text, and the
     * read methods order by it.
     */
    public long insertReport(String p_product, String p_product_id,
                             String p_list_price, String p_price, String p_third_price,
                             String p_image_url, String p_average_rating, String p_is_variants,String p_meta_cat_id,String p_leaf_cat_id,String pdpSourcePageName,String productSuretyBadge,String pIsActive) {
        try {
            insertStmt.bindString(1, p_product == null ? "" : p_product);
            insertStmt.bindString(2, p_product_id == null ? "" : p_product_id);
            insertStmt.bindString(3, p_list_price == null ? "" : p_list_price);
            insertStmt.bindString(4, p_price == null ? "" : p_price);
            insertStmt.bindString(5, p_third_price == null ? "" : p_third_price);
            insertStmt.bindString(6, p_image_url == null ? "" : p_image_url);
            insertStmt.bindString(7, p_average_rating == null ? "" : p_average_rating);
            insertStmt.bindString(8, p_is_variants == null ? "" : p_is_variants);
            insertStmt.bindString(9, p_meta_cat_id == null ? "" : p_meta_cat_id);
            insertStmt.bindString(10, p_leaf_cat_id == null ? "" : p_leaf_cat_id);
            insertStmt.bindString(11, pdpSourcePageName == null ? "" : pdpSourcePageName);
            insertStmt.bindString(12, productSuretyBadge == null ? "" : productSuretyBadge);
            insertStmt.bindString(13, pIsActive == null ? "" : pIsActive);
            insertStmt.bindString(14, String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Remove an earlier entry of the same product so it is stored only once
        ArrayList<ProductBean> userList = selectReport();

        // Only rows whose is_product_active is '1' are compared, because selectReport filters on
        // that value, so an earlier inactive row of the same product is kept. Both ids are trimmed
        // before the comparison. The values bound above stay on insertStmt while db.delete runs,
        // so the insert below still uses them.
        for (int j = 0; j < userList.size(); j++) {
            if(userList.get(j).getProduct_id().trim().equals(p_product_id.trim()))
                deleteRow(p_product_id);

        }

        return insertStmt.executeInsert();


    }

    /**
     * Returns active rows only, and an empty list when db is null or closed. Each row is inserted
     * at index 0, so the list comes out in reverse of the cursor's order: rows A, B, C come back
     * as C, B, A.
     */
    public ArrayList<ProductBean> selectReport() {

        ArrayList<ProductBean> array_list = new ArrayList<ProductBean>();
        if (db != null && db.isOpen()) {
            String query = "SELECT * FROM " + REPORT_TABLE_NAME + " where is_product_active = '1'";

            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {

                do {

                    ProductBean objReport = new ProductBean();
                    objReport.setProduct(cursor.getString(cursor
                            .getColumnIndex("product")));
                    objReport.setProduct_id(cursor.getString(cursor
                            .getColumnIndex("product_id")));
                    objReport.setList_price(cursor.getString(cursor
                            .getColumnIndex("list_price")));
                    objReport.setPrice(cursor.getString(cursor
                            .getColumnIndex("price")));
                    objReport
                            .setThird_price(cursor.getString(cursor
                                    .getColumnIndex("third_price")));
                    objReport.setImage_url(cursor.getString(cursor
                            .getColumnIndex("image_url")));
                    objReport.setAverage_rating(cursor.getString(cursor
                            .getColumnIndex("average_rating")));
                    objReport.setVariant(cursor.getString(cursor
                            .getColumnIndex("is_variants")));
                    objReport.setProductSuretyBadge(cursor.getString(cursor.getColumnIndex("product_surety_badge")));
                    objReport.setIsProductActive(cursor.getString(cursor.getColumnIndex("is_product_active")));
                    array_list.add(0, objReport);

                } while (cursor.moveToNext());

            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return array_list;
    }

    public String[] getLastAddedRow() {
        String getQuery = "SELECT * FROM " + REPORT_TABLE_NAME;
        // Both slots stay null when the database is closed or the table has no rows.
        String[] categoryId = new String[2];
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery(getQuery, null);
            if (AppUtils2.isNotEmpty(cursor) && cursor.moveToFirst()) {

                // moveToFirst above both tests for rows and positions the cursor. moveToLast then
                // picks the last row returned by the unordered SELECT, and that row's meta and
                // leaf category ids are read.
                cursor.moveToLast(); // move position of cursor to last index
                categoryId[0] = cursor.getString(cursor.getColumnIndexOrThrow("meta_cat_id"));
                categoryId[1] = cursor.getString(cursor.getColumnIndexOrThrow("leaf_cat_id"));

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return categoryId;
    }

    public String[] getDistinctLeafIds() {
        String[] categoryId = null;
        try {
            // GROUP BY leaf_cat_id yields one row per leaf category, so the result holds product
            // ids from up to three different leaf categories, newest group first.
            String getQuery = "SELECT * FROM " + REPORT_TABLE_NAME + " GROUP BY leaf_cat_id ORDER BY timestamp DESC";
            if (db != null) {
                Cursor cursor = db.rawQuery(getQuery, null);

                // categoryId stays null when there are no rows or the query fails. With fewer than
                // three groups, the unused slots stay null.
                if (AppUtils2.isNotEmpty(cursor) && cursor.moveToFirst()) {
                    categoryId = new String[3];
                    int i = 0;
                    do {
                        // i counts filled slots. The fourth row stops the loop, so only indexes 0
                        // to 2 are ever written.
                        if (i > 2) {

                            break;

                        } else {


                            LogUtils.logDebugTag("timestamp_cursor", cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                            LogUtils.logDebugTag("Product_id_cursor", cursor.getString(cursor.getColumnIndexOrThrow("product_id")));
                            LogUtils.logDebugTag("Leaf_id_cursor", cursor.getString(cursor.getColumnIndexOrThrow("leaf_cat_id")));

                            // A missing or empty product_id is stored as an empty string, so the
                            // slot is still used and i still advances.
                            if (AppUtils2.isNotEmpty(cursor.getString(cursor.getColumnIndexOrThrow("product_id")))) {
                                categoryId[i] = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));

                            } else {

                                categoryId[i] = "";

                            }
                            i++;
                        }
                    } while (cursor.moveToNext());

                }
                cursor.close();

            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return categoryId;
    }



    public String getLatestPid() {
        String getQuery;
        try {
            // LIMIT 1 with descending timestamp gives the newest row. The loop body returns on its
            // first pass, so the cursor never advances.
            getQuery = "SELECT product_id FROM " + REPORT_TABLE_NAME + " ORDER BY timestamp DESC LIMIT 1";
            if (db != null) {
                Cursor cursor = db.rawQuery(getQuery, null);
                try {
                if (AppUtils2.isNotEmpty(cursor) && cursor.moveToFirst()) {
                    do {

                        if (AppUtils2.isNotEmpty(cursor.getString(cursor.getColumnIndexOrThrow("product_id")))) {

                            return cursor.getString(cursor.getColumnIndexOrThrow("product_id"));

                        } else {
                            return "";
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        // Reached when db is null, when the table is empty or when an exception is swallowed, so
        // the caller gets an empty string in each of these cases.
        return "";
    }

    /**
     * Joins the leaf_cat_id values of the newest limit rows with commas and skips empty ones. i
     * counts appended values, so a comma goes before every value except the first one appended;
     * for example, rows "12", "", "34" give "12,34". limit is built directly into the SQL. An
     * empty builder is returned when there are no rows or the query fails.
     */
    public StringBuilder getLeafIdOfLastProductViewed(int limit){

        StringBuilder getLeafId = new StringBuilder();
        try {
            String getQuery = "SELECT leaf_cat_id FROM " + REPORT_TABLE_NAME + " ORDER BY timestamp DESC limit " + limit;
            if (db != null) {
                Cursor cursor = db.rawQuery(getQuery, null);

                if (AppUtils2.isNotEmpty(cursor) && cursor.getCount() > 0 && cursor.moveToFirst()) {

                    int i = 1;
                    do {

                        if (AppUtils2.isNotEmpty(cursor.getString(cursor.getColumnIndexOrThrow("leaf_cat_id")))) {
                            if (i == 1)
                                getLeafId.append(cursor.getString(cursor.getColumnIndexOrThrow("leaf_cat_id")));
                            else {
                                getLeafId.append(",");
                                getLeafId.append(cursor.getString(cursor.getColumnIndexOrThrow("leaf_cat_id")));
                            }
                            i++;
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return getLeafId;
    }

    /**
     * Uses the same joining rule as getLeafIdOfLastProductViewed, applied to meta_cat_id.
     * Duplicates are kept, so newest rows "7", "7", "" give "7,7".
     */
    public StringBuilder getMetaCatIdOfLastProductViewed(int limit){

        StringBuilder getMetaCatIdOfLastProductViewed = new StringBuilder();
        try {
            String getQuery = "SELECT meta_cat_id FROM " + REPORT_TABLE_NAME + " ORDER BY timestamp DESC limit " + limit;
            if (db != null) {
                Cursor cursor = db.rawQuery(getQuery, null);

                if (AppUtils2.isNotEmpty(cursor) && cursor.getCount() > 0 && cursor.moveToFirst()) {

                    int i = 1;
                    do {

                        if (AppUtils2.isNotEmpty(cursor.getString(cursor.getColumnIndexOrThrow("meta_cat_id")))) {
                            if (i == 1)
                                getMetaCatIdOfLastProductViewed.append(cursor.getString(cursor.getColumnIndexOrThrow("meta_cat_id")));
                            else {
                                getMetaCatIdOfLastProductViewed.append(",");
                                getMetaCatIdOfLastProductViewed.append(cursor.getString(cursor.getColumnIndexOrThrow("meta_cat_id")));
                            }
                            i++;
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();

            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return getMetaCatIdOfLastProductViewed;
    }

}
