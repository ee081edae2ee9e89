/*
 * Stores document records (name, image text, sync flag) in a local SQLite table. Each record is
 * tied to a user by the "Username" value, which is read from the "TrackPro" shared preferences on
 * every call. A nested SQLiteOpenHelper creates the table on first open. Callers must call open()
 * before any query or write, because db stays null until then, and call close() afterwards.
 * Inserts stamp the current username, while lookups, updates and deletes by name match both the
 * name and that username.
 */
package com.selrevia.trackpro.dx.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DocsDBAdapter {
	
	static final String KEY_NAME = "name";	
	static final String KEY_IMAGE = "image";
	static final String KEY_ISSYNCED = "isSynced";
	static final String KEY_ROWID = "_id";
	static final String KEY_USERNAME = "username";
	
	/**
	 * Opens the database in writable mode, creating it on first use; returning this allows new
	 * DocsDBAdapter(ctx).open() in one expression.
	 */
	public DocsDBAdapter open() throws SQLException 
	{  
		db = DBHelper.getWritableDatabase();
		return this; 
	}
	
	public void close() 
	{  
		DBHelper.close();
	}

	final Context context;
	SharedPreferences preferences;
	DatabaseHelper DBHelper;
	SQLiteDatabase db;
	
	/**
	 * Every non-key column is NOT NULL, so passing a null name, image or isSynced makes db.insert
	 * fail and return -1.
	 */
	static final String DATABASE_CREATE = 
			"CREATE TABLE Docs(_id integer primary key autoincrement, " +
			"name TEXT NOT NULL, image TEXT NOT NULL, isSynced TEXT NOT NULL, username TEXT NOT NULL)";
	
	static final String DATABASE_NAME = "TrackProDx";

	static final String DATABASE_TABLE = "Docs";

	static final int DATABASE_VERSION = 1;

	private static class DatabaseHelper extends SQLiteOpenHelper 
	{  
		DatabaseHelper(Context context)
		{ 
			super(context, DATABASE_NAME, null, DATABASE_VERSION); 
		}		
		
		@Override  
		public void onCreate(SQLiteDatabase db) 
		{ 
			try
			{ 
				// An SQLException here is printed and swallowed, so opening the database still
				// succeeds without the table.
				db.execSQL(DATABASE_CREATE);
			} 
			catch (SQLException e) 
			{ 
				e.printStackTrace();
			}
		}		
		
		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{  
			onCreate(db); 
		}
	}

	public DocsDBAdapter(Context ctx) 
	{
		this.context = ctx; 
		DBHelper = new DatabaseHelper(context); 
		preferences = ctx.getSharedPreferences("TrackPro", Context.MODE_PRIVATE);
	}

	/**
	 * Insert a new entry into the database for the current user. If the insert
	 * is successful, the row id is returned, otherwise, -1 is returned.
	 * @param name Is the name of the document.
	 * @param image Is the image data of the document.
	 * @param isSynced Is the sync state of the document.
	 * @return long
	 */
	public long insertEntry(String name, String image, String isSynced) 
	{ 
		ContentValues initialValues = new ContentValues(); 
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_IMAGE, image);
		initialValues.put(KEY_ISSYNCED, isSynced);
		
		// With no saved Username, the default empty string is stored as the owner.
		initialValues.put(KEY_USERNAME, preferences.getString("Username", ""));
		
		return db.insert(DATABASE_TABLE, null, initialValues); 
	}

	public boolean deleteEntry(String name) 
	{  
		// True when at least one row matched; every row with the same name and username is
		// removed, duplicates included.
		return db.delete(DATABASE_TABLE, KEY_NAME + 
				"=? AND " + KEY_USERNAME + "=?", new String[] {String.valueOf(name),
				String.valueOf(preferences.getString("Username", ""))}) > 0; 
	}
	
	
	/**
	 * Return a Cursor over the list of all entries in the database
	 * @return Cursor 
	 */
	public Cursor getAllEntries() 
	{ 
		// Returns every row in Docs with no username filter, including the username column.
		return db.query(DATABASE_TABLE, new String[] {KEY_ROWID,  
				KEY_NAME, KEY_IMAGE, KEY_ISSYNCED,  KEY_USERNAME}, 
				null, null, null, null, null); 
	}
	
	public Cursor getEntryByName(String name) throws SQLException 
	{   
		Cursor mCursor = null; 
		String q="SELECT _id, name, image, isSynced FROM Docs where name = ? AND username = ?";
		mCursor = db.rawQuery(q, new String[] {String.valueOf(name),
				String.valueOf(preferences.getString("Username", ""))}); 
		
		
		if (mCursor != null) 
		{ 
			// On no match moveToFirst returns false and the cursor is empty, so callers must check
			// the count before reading; the username column is not selected.
			mCursor.moveToFirst(); 
		}
		return mCursor; 
	}
	
	
	public boolean deleteAllEntries() 
	{
		boolean bln = false;
		// Looks the table up in sqlite_master so the delete runs only if Docs exists; returns
		// false when it is missing or held no rows, and clears rows of all users.
		String q="select DISTINCT tbl_name from sqlite_master where tbl_name = 'Docs'";
		Cursor c = db.rawQuery(q, null);
		if(c!=null){
			if(c.getCount()>0){
				bln = db.delete(DATABASE_TABLE, null, null) > 0;
			}
			c.close();
		}
		return bln; 
	}

	public boolean updateEntry(String name, String image, String isSynced) 
	{ 
		ContentValues args = new ContentValues(); 
		args.put(KEY_NAME, name);
		args.put(KEY_IMAGE, image);
		args.put(KEY_ISSYNCED, isSynced);
		
		
		// name is both the new value and the match key, so this cannot rename a document; true
		// when at least one row changed.
		return db.update(DATABASE_TABLE, args, KEY_NAME + 
				"=? AND " + KEY_USERNAME + "=?", new String[] {String.valueOf(name),
				String.valueOf(preferences.getString("Username", ""))}) > 0; 
	}
	
	
	
	
	
}
