/*
 * Stores favorite stops in one SQLite table keyed by stop id, with a stop name column. Each public
 * query or change opens the database and closes it before returning, so callers hold no connection
 * between calls. A version change drops and recreates the table, discarding saved favorites.
 */
package com.wellania.mybus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "mb";

	// Favorites table name
	private static final String TABLE_FAVORITES = "favorites";

	// Favorites Table Columns names
	private static final String KEY_ID = "sid";
	private static final String KEY_NAME = "sname";

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order sid then sname is what getAllFavorites relies on when it reads indexes 0
		// and 1.
		String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES + "(" + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT"
				+ ")";
		db.execSQL(CREATE_FAVORITES_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);

		// Create tables again
		onCreate(db);
	}

	// Adding new favorite
	public void addFavorite(Favorite favorite) {
		// Because sid is the primary key, adding a stop id that is already stored fails;
		// SQLiteDatabase.insert reports this by returning -1 rather than throwing, and the
		// existing row is left unchanged.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, favorite.getSid()); // Favorite Sid
		values.put(KEY_NAME, favorite.getSname()); // Favorite Sname

		// Inserting Row
		db.insert(TABLE_FAVORITES, null, values);
		db.close(); // Closing database connection
	}

	public Favorite getFavoriteSid(String sid) {
		return null;
	}

	public boolean isStopInFavorite(String sid) {
		boolean ret = false;
		String selectQuery = "SELECT  * FROM " + TABLE_FAVORITES + " WHERE " + KEY_ID + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		// The id is bound as a parameter, and the result is true as soon as one row matches.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(sid) });

		if (cursor.moveToFirst()) {
			ret = true;
		}

		cursor.close();
		db.close(); // Closing database connection

		return ret;
	}

	// Getting All Favorites
	public List<Favorite> getAllFavorites() {
		List<Favorite> favoritesList = new ArrayList<Favorite>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_FAVORITES;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Favorite fav = new Favorite();
				fav.setSid(cursor.getString(0));
				fav.setSname(cursor.getString(1));
				// Adding favorite to list
				favoritesList.add(fav);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		// return favorites list
		return favoritesList;
	}

	public int getFavoritesCount() {
		// Counts by fetching every row and taking the cursor's row count.
		String countQuery = "SELECT  * FROM " + TABLE_FAVORITES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		db.close();

		// return count
		return cnt;
	}

	public void deleteFavorite(Favorite favorite ) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FAVORITES, KEY_ID + " = ?",
				new String[] { favorite.getSid() });
		db.close();
	}

	public void deleteFavoriteByName(String stopName) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Names are not unique, so this removes every favorite whose sname equals stopName,
		// possibly several.
		db.delete(TABLE_FAVORITES, KEY_NAME + " = ?",
				new String[] { stopName });
		db.close();
	}
}
