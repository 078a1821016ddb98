/* Stand-in for the in-app billing sample's purchase database: a local SQLite table
 * of purchased items (_id = product id, quantity, time of the last purchase). */
package com.InAppBilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sample's database also keeps an order history table and derives quantities from it. Here one
 * table is kept, and each recordPurchase adds one; nothing lowers a quantity.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
	private static final String PURCHASED_PRODUCT_ID_COL = "_id";
	private static final String PURCHASED_QUANTITY_COL = "quantity";
	private static final String PURCHASED_TIME_COL = "purchaseTime";

	private static final String[] PURCHASED_COLUMNS = {
			PURCHASED_PRODUCT_ID_COL, PURCHASED_QUANTITY_COL, PURCHASED_TIME_COL };

	private final DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
	}

	/* All purchased items; the caller closes the cursor. */
	public Cursor queryAllPurchasedItems() {
		final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		return db.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS,
				null, null, null, null, null);
	}

	/* Records one purchase of productId: inserts the item or adds one to its quantity.
	 * Returns the quantity now owned. */
	synchronized int recordPurchase(String productId, long purchaseTime) {
		final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			boolean known = false;
			int quantity = 0;
			final Cursor cursor = db.query(PURCHASED_ITEMS_TABLE_NAME,
					new String[] { PURCHASED_QUANTITY_COL },
					PURCHASED_PRODUCT_ID_COL + "=?", new String[] { productId },
					null, null, null);
			try {
				if (cursor.moveToFirst()) {
					known = true;
					quantity = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
			final ContentValues values = new ContentValues();
			values.put(PURCHASED_QUANTITY_COL, quantity + 1);
			values.put(PURCHASED_TIME_COL, purchaseTime);
			if (known) {
				db.update(PURCHASED_ITEMS_TABLE_NAME, values,
						PURCHASED_PRODUCT_ID_COL + "=?", new String[] { productId });
			} else {
				values.put(PURCHASED_PRODUCT_ID_COL, productId);
				db.insertOrThrow(PURCHASED_ITEMS_TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
			return quantity + 1;
		} finally {
			db.endTransaction();
		}
	}

	public void close() {
		mDatabaseHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + " ("
					+ PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
					+ PURCHASED_QUANTITY_COL + " INTEGER NOT NULL DEFAULT 0, "
					+ PURCHASED_TIME_COL + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME);
			onCreate(db);
		}
	}
}
