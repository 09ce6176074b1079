/*
 * Keeps the user's saved products in a local SQLite table through DBConnectionSaved. It stores the
 * product, price, image, rating and variant columns but no category ids, source page, badge,
 * active flag or timestamp. The constructor opens a writable database and compiles one insert
 * statement, and every method shares both until closeDatabase is called. Unlike ExecutionQuery,
 * the constructor does not catch failures, so an error while opening reaches the caller.
 */
package com.veldania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veldania.bean.ProductBean;

import java.util.ArrayList;

public class ExecutionQueryForSaved {

private String REPORT_TABLE_NAME = "saved_items";
private final String INSERT_REPORT = "insert into " + REPORT_TABLE_NAME
	+ "(product,product_id,list_price,price,third_price,image_url,average_rating,is_variants) values (?,?,?,?,?,?,?,?)";

private SQLiteStatement insertStmt;
private SQLiteDatabase db;

public ExecutionQueryForSaved(Context context) {
	DBConnectionSaved dbCon = new DBConnectionSaved(context, REPORT_TABLE_NAME);
	db = dbCon.getWritableDatabase();
	insertStmt = db.compileStatement(INSERT_REPORT);
}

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
 * Deletes every saved row with this product_id, so any duplicates left by insertReport are removed
 * together.
 */
public void deleteRow(String product_id) {
	try {
		db.delete(REPORT_TABLE_NAME, "product_id" + "=?", new String[]{product_id});
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Null values are stored as empty strings, as in ExecutionQuery. An earlier row with the same
 * product_id is not removed.
 */
public long insertReport(String p_product, String p_product_id, String p_list_price, String p_price,
		String p_third_price, String p_image_url, String p_average_rating, String p_is_variants) {
	try {
		insertStmt.bindString(1, p_product == null ? "" : p_product);
		insertStmt.bindString(2, p_product_id == null ? "" : p_product_id);
		insertStmt.bindString(3, p_list_price == null ? "" : p_list_price);
		insertStmt.bindString(4, p_price == null ? "" : p_price);
		insertStmt.bindString(5, p_third_price == null ? "" : p_third_price);
		insertStmt.bindString(6, p_image_url == null ? "" : p_image_url);
		insertStmt.bindString(7, p_average_rating == null ? "" : p_average_rating);
		insertStmt.bindString(8, p_is_variants == null ? "" : p_is_variants);

	} catch (Exception e) {
		e.printStackTrace();
	}
	return insertStmt.executeInsert();
}

/**
 * Returns true when at least one row matches pid. An empty pid drops the filter, so the method
 * then reports whether any saved row exists at all. Only the first row is read into a bean, so the
 * list serves only as a presence flag. A null pid throws inside the try, and the method returns
 * false.
 */
public boolean isSaved(String pid) {
	Cursor cursor = null;
	try {
		ArrayList<ProductBean> alProductBean = new ArrayList<>();
		String query;
		String[] args;
		if (pid.equalsIgnoreCase("")) {
			query = "SELECT * FROM " + REPORT_TABLE_NAME;
			args = null;
		} else {
			query = "SELECT * FROM " + REPORT_TABLE_NAME + " where product_id=?";
			args = new String[]{pid};
		}

		// A non-empty product id is bound as a parameter rather than built into the query text.
		cursor = db.rawQuery(query, args);

		if (cursor.moveToFirst()) {

			ProductBean objReport = new ProductBean();
			objReport.setProduct(cursor.getString(cursor.getColumnIndex("product")));
			objReport.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
			objReport.setList_price(cursor.getString(cursor.getColumnIndex("list_price")));
			objReport.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			objReport.setThird_price(cursor.getString(cursor.getColumnIndex("third_price")));
			objReport.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
			objReport.setAverage_rating(cursor.getString(cursor.getColumnIndex("average_rating")));
			objReport.setVariant(cursor.getString(cursor.getColumnIndex("is_variants")));
			alProductBean.add(0, objReport);

		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return alProductBean.size() > 0 ? true : false;
	} catch (Exception e) {
		e.printStackTrace();
		return false;
	} finally {
		// The finally block closes the cursor on the exception path. The isClosed check avoids a
		// second close after the normal path has already closed it.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}

/**
 * Reads every saved row with no filter or ordering. Each row is inserted at index 0, which
 * reverses the cursor's order: rows A, B, C come back as C, B, A.
 */
public ArrayList<ProductBean> selectReport() {

	ArrayList<ProductBean> array_list = new ArrayList<ProductBean>();

	String query = "SELECT * FROM " + REPORT_TABLE_NAME;

	Cursor cursor = db.rawQuery(query, null);

	if (cursor.moveToFirst()) {

		do {

			ProductBean objReport = new ProductBean();
			objReport.setProduct(cursor.getString(cursor.getColumnIndex("product")));
			objReport.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
			objReport.setList_price(cursor.getString(cursor.getColumnIndex("list_price")));
			objReport.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			objReport.setThird_price(cursor.getString(cursor.getColumnIndex("third_price")));
			objReport.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
			objReport.setAverage_rating(cursor.getString(cursor.getColumnIndex("average_rating")));
			objReport.setVariant(cursor.getString(cursor.getColumnIndex("is_variants")));
			array_list.add(0, objReport);

		} while (cursor.moveToNext());

	}
	if (cursor != null && !cursor.isClosed()) {
		cursor.close();
	}
	return array_list;
}

}
