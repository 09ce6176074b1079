/*
 * SQLiteOpenHelper for one table, whose name the caller supplies, in a fixed database file at
 * schema version 5. onCreate builds the table with all fourteen columns at once. onUpgrade adds
 * columns one step at a time for each version the stored database is below, so a database at
 * version 2 gets the columns for versions 3, 4 and 5.
 */
package com.veldania.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Help class to manage database creation and version management.
 */
class RecentlyViewedDbHelper extends SQLiteOpenHelper {

	/**
	 * Every helper built from this class opens this same database file, whatever table name it is
	 * given.
	 */
	private static String databaseName = "veldania_private";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, with their
	 * stored version as oldVersion. A new column therefore belongs both in a new step there and in
	 * onCreate.
	 */
	private static int databaseVersion = 5;
	private String tableName;

	RecentlyViewedDbHelper(Context mContext, String tableName) {
		super(mContext, databaseName, null, databaseVersion);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT. The table name is joined into the SQL string rather than bound, so
		// it must be a valid identifier.
		db.execSQL("CREATE TABLE " + tableName + " (product TEXT,product_id TEXT,list_price TEXT,price TEXT,third_price TEXT,image_url TEXT, " +
				"average_rating TEXT,is_variants TEXT,meta_cat_id TEXT,leaf_cat_id TEXT,pdp_source_page_name TEXT,product_surety_badge TEXT,is_product_active TEXT,timestamp TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The version checks are separate ifs, not else-if, so they add up: from version 3,
			// both the below-4 and below-5 blocks run and add six columns. An exception stops the
			// remaining statements and is only printed, so onUpgrade still returns normally.
			try {
				if (oldVersion < 1) {
					db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN status TEXT");
				}

				if (oldVersion < 2) {
					db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN average_rating TEXT");
				}

				if (oldVersion < 3) {
					db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN is_variants TEXT");
				}

				if (oldVersion < 4) {
					String query = "ALTER TABLE " + tableName + " ADD COLUMN meta_cat_id TEXT";
					String query2 = "ALTER TABLE " + tableName + " ADD COLUMN leaf_cat_id TEXT";
					String query3 = "ALTER TABLE " + tableName + " ADD COLUMN pdp_source_page_name TEXT";
					db.execSQL(query);
					db.execSQL(query2);
					db.execSQL(query3);
				}

				if (oldVersion < 5) {
					String query = "ALTER TABLE " + tableName + " ADD COLUMN timestamp TEXT";
					String query2 = "ALTER TABLE " + tableName + " ADD COLUMN product_surety_badge TEXT";
					String query3 = "ALTER TABLE " + tableName + " ADD COLUMN is_product_active TEXT";
					db.execSQL(query);
					db.execSQL(query2);
					db.execSQL(query3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
