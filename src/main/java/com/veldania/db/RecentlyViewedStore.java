/*
 * Keeps recently viewed products in an SQLite table and reads them back as product ids,
 * comma-joined category ids and ProductBean lists. The constructor opens a writable database
 * through RecentlyViewedDbHelper and compiles one insert statement. saveProduct reuses that
 * statement, rebinding its fourteen parameters on each call, and close releases both. Each row
 * gets a millisecond timestamp when it is saved, and most readers order by it so the newest view
 * comes first. When the database could not be opened, the readers return null, empty or blank
 * results.
 */
package com.veldania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veldania.bean.ProductBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;

public class RecentlyViewedStore {

	/**
	 * The same name is passed to RecentlyViewedDbHelper, so its create and upgrade SQL works on
	 * this table.
	 */
	private static String tableName = "recentlly_viewed_items";

	/**
	 * The column order here fixes the bind indexes 1 to 14 used in saveProduct; timestamp is index
	 * 14.
	 */
	private static final String insertSql = "insert into " + tableName +
			"(product,product_id,list_price,price,third_price,image_url,average_rating,is_variants,meta_cat_id,leaf_cat_id,pdp_source_page_name,product_surety_badge,is_product_active,timestamp) " +
			"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Stays null if the constructor failed, because that exception is only printed. The readers
	 * check for null and return their empty result.
	 */
	private SQLiteDatabase database;
	private SQLiteStatement insertStatement;

	public RecentlyViewedStore(Context context) {
		try {
			RecentlyViewedDbHelper db = new RecentlyViewedDbHelper(context, tableName);
			database = db.getWritableDatabase();
			insertStatement = database.compileStatement(insertSql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row with this product id, not just one.
	 */
	private void deleteProduct(String productId) {
		try {
			database.delete(tableName, "product_id" + "=?", new String[]{productId});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The compiled statement is closed before the database it was compiled on.
	 */
	public void close() {
		try {
			insertStatement.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns up to three product ids, one per leaf category, with the newest first; it returns
	 * null when there are no rows. GROUP BY merges rows that share a leaf_cat_id, and SQLite picks
	 * which row's product_id and timestamp represent each group, since no aggregate chooses one.
	 */
	public String[] getRecentProductIds() {

		String[] productIDs = null;
		try {

			String sql = "SELECT * FROM " + tableName + " GROUP BY leaf_cat_id ORDER BY timestamp DESC";

			if (database != null) {
				Cursor cur = database.rawQuery(sql, null);

				if (AppUtils2.isNotEmpty(cur) && cur.moveToFirst()) {
					// Always has three slots. With only two groups, the third slot stays null; an
					// empty product id is stored as "".
					productIDs = new String[3];
					int index = 0;
					do {

						// Stops after the third row: index reaches 3 once slots 0, 1 and 2 are
						// filled.
						if(index > 2){
							break;
						}
						LogUtils.logDebugTag("timestamp_cursor", cur.getString(cur.getColumnIndexOrThrow("timestamp")));
						LogUtils.logDebugTag("Product_id_cursor", cur.getString(cur.getColumnIndexOrThrow("product_id")));
						LogUtils.logDebugTag("Leaf_id_cursor", cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")));

						if (AppUtils2.isNotEmpty(cur.getString(cur.getColumnIndexOrThrow("product_id"))))
						{
							productIDs[index] = cur.getString(cur.getColumnIndexOrThrow("product_id"));
						}
						else
						{
							productIDs[index] = "";
						}
						index++;
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception ex) {

			LogUtils.logException(ex);
		}
		return productIDs;
	}

	/**
	 * Reads every row with no ORDER BY, moves to the last row in SQLite's returned order, and
	 * returns that row's {meta_cat_id, leaf_cat_id}. On an empty table or a closed database, it
	 * returns two nulls.
	 */
	public String[] getAllCategories() {

		String[] lastCatIds = new String[2];
		Cursor cur = null;
		String sql = "SELECT * FROM " + tableName;
		if (database != null && database.isOpen()) {
			cur = database.rawQuery(sql, null);

			if (AppUtils2.isNotEmpty(cur) && cur.moveToFirst()) {
				cur.moveToLast();
				lastCatIds[0] = cur.getString(cur.getColumnIndexOrThrow("meta_cat_id"));
				lastCatIds[1] = cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id"));
				// The cursor is closed only inside this branch, which runs when at least one row
				// exists.
				if (!cur.isClosed())
					cur.close();
			}
		}
		return lastCatIds;
	}

	/**
	 * Returns "" when the table is empty, the database is null or any exception occurs; the
	 * exception is dropped without logging.
	 */
	public String getLastProductId() {

		String productId = "";

		try {

			// timestamp is TEXT, so the order comes from string comparison. It matches time order
			// only while every stored value has the same number of digits.
			String sql = "SELECT product_id FROM " + tableName + " ORDER BY timestamp DESC LIMIT 1";

			if (database != null) {
				Cursor cur = database.rawQuery(sql, null);

				if (AppUtils2.isNotEmpty(cur) && cur.moveToFirst() && AppUtils2.isNotEmpty(cur.getString(cur.getColumnIndexOrThrow("product_id")))) {
					productId = cur.getString(cur.getColumnIndexOrThrow("product_id"));
				}
				cur.close();
			}
		} catch (Exception ex) {

		}

		return productId;

	}

	/**
	 * The meta and leaf category ids of the newest row ({meta, leaf}), or null when there is none.
	 */
	public String[] getLastAddedRow() {
		try {
			if (database != null) {
				Cursor cur = database.rawQuery("SELECT meta_cat_id, leaf_cat_id FROM " + tableName + " ORDER BY timestamp DESC LIMIT 1", null);
				// The finally block closes the cursor even when the return inside the try runs.
				try {
					if (cur.moveToFirst()) {
						// Indexes 0 and 1 follow the order of the columns in the SELECT.
						return new String[]{cur.getString(0), cur.getString(1)};
					}
				} finally {
					cur.close();
				}
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return null;
	}

	/**
	 * Comma-joins the non-empty leaf_cat_id values from the newest `records` rows. For example,
	 * rows with "12", "" and "7" give "12,7"; duplicates are kept. records is inserted into the
	 * SQL as text.
	 */
	public StringBuilder getLeafCatIds(int records) {

		StringBuilder stringBuilder = new StringBuilder();
		try {
			String sql = "SELECT leaf_cat_id FROM " + tableName + " ORDER BY timestamp DESC" + " limit " + records;

			if (database != null) {
				Cursor cur = database.rawQuery(sql, null);

				if (AppUtils2.isNotEmpty(cur) && cur.getCount() > 0 && cur.moveToFirst()) {
					int cnt = 1;
					do {

						if (AppUtils2.isNotEmpty(cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")))) {
							// cnt counts appended values, not rows, so a skipped empty value at
							// the start still leaves the first real value without a leading comma.
							if (cnt == 1) {
								stringBuilder.append(cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")));
							} else {
								stringBuilder.append(","+cur.getString(cur.getColumnIndexOrThrow("leaf_cat_id")));
							}
							cnt++;
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception ex) {

			LogUtils.logException(ex);
		}
		return stringBuilder;
	}

	/**
	 * Same as getLeafCatIds, but for meta_cat_id: the newest `records` rows, empty values skipped,
	 * joined with commas.
	 */
	public StringBuilder getMetaCatIds(int records) {

		StringBuilder stringBuilder = new StringBuilder();
		try {
			String sql = "SELECT meta_cat_id FROM " + tableName + " ORDER BY timestamp DESC" + " limit " + records;

			if (database != null) {
				Cursor cur = database.rawQuery(sql, null);

				if (AppUtils2.isNotEmpty(cur) && cur.getCount() > 0 && cur.moveToFirst()) {
					int cnt = 1;
					do {

						if (AppUtils2.isNotEmpty(cur.getString(cur.getColumnIndexOrThrow("meta_cat_id")))) {
							if (cnt == 1) {
								stringBuilder.append(cur.getString(cur.getColumnIndexOrThrow("meta_cat_id")));
							} else {
								stringBuilder.append(","+cur.getString(cur.getColumnIndexOrThrow("meta_cat_id")));
							}
							cnt++;
						}
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception ex) {

			LogUtils.logException(ex);
		}
		return stringBuilder;
	}

	/**
	 * Binds every argument, then removes active rows with the same product id, then inserts. The
	 * bindings stay on the shared statement across the delete until executeInsert uses them.
	 */
	public void saveProduct(String product, String productId, String list_price, String price,
							String third_price, String image_url, String avg_rating,
							String is_variants, String meta_cat_id, String leaf_cat_id, String pdp_source_page_name, String product_surety_badge, String is_product_active) {

		try {

			// bindString rejects null, so each null argument is stored as "" instead.
			insertStatement.bindString(1, product == null ? "" : product);
			insertStatement.bindString(2, productId == null ? "" : productId);
			insertStatement.bindString(3, list_price == null ? "" : list_price);
			insertStatement.bindString(4, price == null ? "" : price);
			insertStatement.bindString(5, third_price == null ? "" : third_price);
			insertStatement.bindString(6, image_url == null ? "" : image_url);
			insertStatement.bindString(7, avg_rating == null ? "" : avg_rating);
			insertStatement.bindString(8, is_variants == null ? "" : is_variants);
			insertStatement.bindString(9, meta_cat_id == null ? "" : meta_cat_id);
			insertStatement.bindString(10, leaf_cat_id == null ? "" : leaf_cat_id);
			insertStatement.bindString(11, pdp_source_page_name == null ? "" : pdp_source_page_name);
			insertStatement.bindString(12, product_surety_badge == null ? "" : product_surety_badge);
			insertStatement.bindString(13, is_product_active == null ? "" : is_product_active);
			// The save time in milliseconds, stored as text; the readers sort by this column.
			insertStatement.bindString(14, String.valueOf(System.currentTimeMillis()));
		} catch (Exception ex) {

			LogUtils.logException(ex);
		}

		// Remove an existing entry for the same product before inserting it again
		ArrayList<ProductBean> productBeans = getActiveProducts();
		// getActiveProducts puts product_id into the bean's title, so this compares ids. Only rows
		// with is_product_active '1' are checked, but a match deletes every row with that id. A
		// null productId throws inside the try and is only printed, so no row is deleted for it.
		for (int i = 0; i < productBeans.size(); i++) {
			try {
				if (productBeans.get(i).getTitle().trim().equals(productId.trim())) {
					deleteProduct(productId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs even if binding failed above. It is outside any try, so an exception here reaches
		// the caller.
		insertStatement.executeInsert();
	}

	/**
	 * Returns the rows whose is_product_active text is exactly '1'. The columns go into
	 * ProductBean setters with different names: getTitle holds the product id, getDiscount the
	 * product, getBrand the image URL, getThumbnailUrl the surety badge and getSku the active
	 * flag.
	 */
	public ArrayList<ProductBean> getActiveProducts() {

		ArrayList<ProductBean> productBeens = new ArrayList<>();
		Cursor cur = null;
		ProductBean productBean;
		String sql = "";

		if (database != null && database.isOpen()) {
			sql = "SELECT * FROM " + tableName + " where is_product_active = '1'";

			cur = database.rawQuery(sql, null);
			if (cur.moveToFirst()) {
				do {

					productBean = new ProductBean();

					productBean.setDiscount((cur.getString(cur.getColumnIndex("product"))));
					productBean.setTitle(cur.getString(cur.getColumnIndex("product_id")));
					productBean.setPrice((cur.getString(cur.getColumnIndex("list_price"))));
					productBean.setOriginalPrice((cur.getString(cur.getColumnIndex("price"))));
					productBean.setFinalPrice((cur.getString(cur.getColumnIndex("third_price"))));
					productBean.setBrand((cur.getString(cur.getColumnIndex("image_url"))));
					productBean.setAverageRating((cur.getString(cur.getColumnIndex("average_rating"))));
					productBean.setQuantity((cur.getString(cur.getColumnIndex("is_variants"))));
					productBean.setThumbnailUrl((cur.getString(cur.getColumnIndex("product_surety_badge"))));
					productBean.setSku((cur.getString(cur.getColumnIndex("is_product_active"))));

					// Inserting at index 0 reverses the cursor order, so the row SQLite returns
					// last comes first in the list.
					productBeens.add(0, productBean);

				} while (cur.moveToNext());

			}
			if (!cur.isClosed()) {
				cur.close();
			}
		}
		return productBeens;
	}
}
