/*
 * Stores per-category on/off flags and per-news read flags in a local SQLite database, reached
 * through one shared helper from getInstance. Category rows (id, event type, status) are added
 * once by inserIntoTable, toggled by updateRow and read back as DataBaseColumn lists by getAllRows
 * or getStausTrueRows. News rows start at status 0 in insertIntoNews, are set to 1 by
 * updateNewsStatus and are read by getNewsStatus. Both insert methods run a lookup first, so an id
 * already present is never inserted twice.
 */
package com.belmebex.christuniversity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmebex.christuniversity.model.DataBaseColumn;

import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper{
	/**
	 * This Class for handling SQLite database query
	 */
		 
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 5;
	 	 
	// Database Name
	private static final String DATABASE_NAME = "christdb";

	// Category table name
	private static final String TABLE_CATEGORY = "categorystatus";

	private static final String TABLE_NEWS = "newsstatus";
	// Category Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_EVENT_TYPE = "eventtype";
	private static final String KEY_STATUS = "status";

	private static final String NEWS_ID = "id";
	private static final String NEWS_STATUS = "status";
	
	/**
	 * The column order here (id, event type, status) is what getAllRows and getStausTrueRows rely
	 * on when they read cursor columns 0, 1 and 2 by index.
	 */
	private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY 
													+ "(" + KEY_ID + " INTEGER PRIMARY KEY ," 
													+ KEY_EVENT_TYPE + " TEXT,"
													+ KEY_STATUS + " INTEGER"+")";

	/**
	 * getNewsStatus reads the status as column 1, so placing a new column before it would shift
	 * that index.
	 */
	private static final String CREATE_NEWS_TABLE = "CREATE TABLE " + TABLE_NEWS
													+ "(" + NEWS_ID + " INTEGER PRIMARY KEY ,"
													+ NEWS_STATUS + " INTEGER"+")";


	/**
	 * Created lazily on the first getInstance call and then handed to every caller.
	 */
	private static DataBaseHelper sInstance;
	
	public static DataBaseHelper getInstance(Context context){

	// Use the application context, which will ensure that you 
	// don't accidentally leak an Activity's context.
	  if (sInstance == null) {
	    // The application context is kept instead of the caller's, so the helper can outlive any
	    // one screen.
	    sInstance = new DataBaseHelper(context.getApplicationContext());
	  }
	  return sInstance;
	}
	 
	/**
	 * constructor
	 * 
	 * @param context
	 */
	private DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_NEWS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
		// Raising DATABASE_VERSION therefore discards every stored flag: a database at version 4
		// opened with version 5 loses both tables and gets them back empty from onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
		// Create tables again
		onCreate(db);
	}
	
	/**
	 * delete a single event connected with particular {@code id}
	 * 
	 * @param id
	 */
	public void deleteCategory(int id) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CATEGORY, KEY_ID + " = "	+ id, null);
		db.close();
	}

	/**
	 * insert data in to the table
	 * @param obj
	 */
	public void inserIntoTable(DataBaseColumn obj) {

		SQLiteDatabase db = this.getWritableDatabase();

		// The row is built before the existence check but only written when checkRowAlreadyThere
		// reports 0, so inserting a known id again keeps its saved status.
		ContentValues values = new ContentValues();
		values.put(KEY_ID, obj.get_id());
		values.put(KEY_EVENT_TYPE,obj.get_event_type() );
		values.put(KEY_STATUS,obj.get_event_status());
		// insert if not any it contain
		if(checkRowAlreadyThere(obj.get_id()) == 0) {
			// Inserting Row
			db.insert(TABLE_CATEGORY, null, values);
			db.close(); // Closing database connection
		}
	}

	/**
	 * Check given category id  already inserted or not
	 * @param id
	 * @return
	 */

	public int checkRowAlreadyThere(int id){
		// Returns column 0 of the matching row, which is the id itself, or 0 when no row has this
		// id; inserIntoTable treats 0 as not present.
		Cursor c=null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "select * from "+TABLE_CATEGORY + " where "+KEY_ID+ "= " + id;
			c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				return c.getInt(0);
			} else {
				return 0;
			}
		} finally {
			// The finally block closes the cursor on both return paths.
			if(c!=null)
				c.close();
		}
	}

	/**
	 * Getting all values from table
	 * @return categoryList
	 */
	public ArrayList<DataBaseColumn> getAllRows() {
		ArrayList<DataBaseColumn> categoryList = new ArrayList<DataBaseColumn>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_CATEGORY;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataBaseColumn category = new DataBaseColumn();

				// Values are read as strings and parsed back to int, so a stored status of 1 comes
				// back as set_event_status(1).
				category.set_id(Integer.parseInt(cursor.getString(0)));
				category.set_event_type(cursor.getString(1));
				category.set_event_status(Integer.parseInt(cursor.getString(2)));
				
                // Adding category to list
				categoryList.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		//close the database
		db.close();
		// return category list
		return categoryList;
	}

	/**
	 * updating the given category id
	 * @param id
	 * @param val
	 * @return
	 */
	public int updateRow(int id, boolean val) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// true is stored as 1, the value getStausTrueRows selects, and false as 0.
		values.put(KEY_STATUS, val ? 1 : 0);
		// updating row
		int row = db.update(TABLE_CATEGORY, values, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
		// 1 when the id exists and 0 otherwise, since id is the primary key.
		return row;
	}

	/**
	 * Getting rows with status 1
	 * @return
	 */
	public ArrayList<DataBaseColumn> getStausTrueRows() {
		ArrayList<DataBaseColumn> categoryList = new ArrayList<DataBaseColumn>();
		// Select All Query
		int checked=1;
		// Rows set to 0 by updateRow(id, false) are left out; an empty list comes back when none
		// match.
		String selectQuery = "SELECT *  FROM " + TABLE_CATEGORY+ " Where " + KEY_STATUS + "= " + checked;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				DataBaseColumn category = new DataBaseColumn();

				category.set_id(Integer.parseInt(cursor.getString(0)));
				category.set_event_type(cursor.getString(1));
				category.set_event_status(Integer.parseInt(cursor.getString(2)));

				// Adding category to list
				categoryList.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		//close the database
		db.close();
		// return category list
		return categoryList;
	}

	/**
	 * insert data into the news table
	 *
	 */

	public void insertIntoNews(int newsId) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(NEWS_ID, newsId);
		// Every news row starts at 0; updateNewsStatus is what turns it to 1.
		values.put(NEWS_STATUS,0);

		// insert if not any term contain
		if(checkNewsRowAlreadyThere(newsId) == 0) {
			// Inserting Row
			db.insert(TABLE_NEWS, null, values);
			db.close(); // Closing database connection
		}
	}

	/**
	 * updating news status
	 */

	public int updateNewsStatus(int id) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NEWS_STATUS,1 );
		// updating row
		int row = db.update(TABLE_NEWS, values, NEWS_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
		// 1 when the news id has a row, 0 when insertIntoNews was never called for it.
		return row;
	}



	public int getNewsStatus(int newsId){
		Cursor c=null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "select * from "+TABLE_NEWS + " where "+NEWS_ID+ "= " + newsId;
			c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				// A missing row also gives 0, so an id never inserted reads the same as one still
				// at 0.
				return c.getInt(1);
			} else {
				return 0;
			}
		} finally {
			if(c!=null)
				c.close();
		}
	}

	/**
	 * Check given news id already inserted or not
	 * @param id
	 * @return
	 */
	public int checkNewsRowAlreadyThere(int id){
		Cursor c=null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String selectQuery = "select * from "+TABLE_NEWS + " where "+NEWS_ID+ "= " + id;
			c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				// As with checkRowAlreadyThere, the result is the stored id or 0 when absent, and
				// insertIntoNews inserts only on 0.
				return c.getInt(0);
			} else {
				return 0;
			}
		} finally {
			if(c!=null)
				c.close();
		}
	}

}
