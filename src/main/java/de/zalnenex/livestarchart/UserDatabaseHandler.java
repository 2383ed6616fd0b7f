/*
 * Reads and writes three tables of per-key user data in the SQLite file lsc_user.db3: links
 * (caption and URL), favorites and remarks. Query methods return a Cursor positioned on its first
 * row, or null when nothing matches, via firstRowOrNull; write methods build ContentValues and
 * call insert, update or delete. Every public method except getLinks closes the helper in a
 * finally block after its work, so each call opens the database again.
 */
package de.zalnenex.livestarchart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/******************************************************************
 * Class to communicate with the user database (links, favorites, remarks)
 */
public class UserDatabaseHandler extends SQLiteOpenHelper {
	// Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    public static final String DATABASE_NAME = "lsc_user.db3";
    /**
     * Table names are spliced into the SQL with String.format, not bound as parameters.
     */
    public static final String LINKS_TABLE_NAME = "lsc_links";
    public static final String FAVORITES_TABLE_NAME = "lsc_favorites";
    public static final String NOTICES_TABLE_NAME = "lsc_remarks";
    
    
    public UserDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * No tables are created here, so the queries below work only if the file already holds these
     * tables.
     */
    @Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
    	// do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int old, int New) {
		// do nothing
	}


	/**
	 * Returns the cursor on its first row, or closes it and returns null when it has no rows.
	 */
	private static Cursor firstRowOrNull(Cursor cursor) {
		// moveToFirst is false on an empty result, so callers get null instead of an empty cursor
		// and must check for it before reading.
		if (cursor.moveToFirst())
			return cursor;
		cursor.close();
		return null;
	}

	/********************************************************
	 * Getters
	 */
	public Cursor getLinks(String Key) {
		Cursor cursor = null;
		try {
			final String QUERY = "select * from %s where Key = ? order by ID";
	        SQLiteDatabase db = getReadableDatabase();
	        cursor = firstRowOrNull(db.rawQuery(String.format(Locale.US, QUERY, LINKS_TABLE_NAME), new String[]{String.valueOf(Key)}));
	        return cursor;
	        
		} finally {
			// The helper stays open when rows were found, because the returned cursor still reads
			// from it; it is closed only on an empty result or when the query throws before a
			// cursor is assigned.
			if (cursor == null)
				this.close();
		}
	}
	
	public Cursor getLink(long ID) {
		try {
			// The numeric ID is formatted with Locale.US so %d yields plain ASCII digits whatever
			// the device locale.
			final String QUERY = "select * from %s where ID = %d";
	    	SQLiteDatabase db = getReadableDatabase();
	    	Cursor cursor = db.rawQuery(String.format(Locale.US, QUERY, LINKS_TABLE_NAME, ID), null);
	    	return firstRowOrNull(cursor);
	
		} finally {
			this.close();
		}
	}
	
	public void addLink(String Key, String Caption, String URL) {
		// An empty caption or URL silently skips the insert; a null one throws from isEmpty.
		if (Caption.isEmpty() || URL.isEmpty())
			return;
		
		try {
			ContentValues val = new ContentValues();
		    val.put("Key", Key);
	        val.put("Caption", Caption);
	        val.put("URL",URL);
	        
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.insert(LINKS_TABLE_NAME, null, val);
		} finally {
			this.close();
		}
	}
	
	public void deleteLink(long ID) {
		try {
	        SQLiteDatabase db = this.getWritableDatabase();
	        // Deleting an ID that has no row removes nothing and raises no error.
	        db.delete(LINKS_TABLE_NAME, "ID = ?", new String[]{Long.toString(ID)});
		} finally {
			this.close();
		}
	}
	
	public void editLink(long ID, String Caption, String URL) {
		// Same guard as addLink, so a link cannot be edited to an empty caption or URL.
		if (Caption.isEmpty() || URL.isEmpty())
			return;
		
		try {
			ContentValues val = new ContentValues();
			val.put("Caption", Caption);
			val.put("URL",URL);

			SQLiteDatabase db = this.getWritableDatabase();
			db.update(LINKS_TABLE_NAME, val, "ID = ?", new String[]{Long.toString(ID)});
		} finally {
			this.close();
		}
	}

	
	public Cursor getFavorites() {
		try {
			final String QUERY = "select * from %s order by ID";
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery(String.format(Locale.US, QUERY, FAVORITES_TABLE_NAME), null);
			return firstRowOrNull(cursor);

		} finally {
			this.close();
		}
	}
	
	public long getFavoriteID(String Key) {
		try {
			final String QUERY = "select * from %s where Key = ?";
	        SQLiteDatabase db = getReadableDatabase();
	        Cursor cursor = db.rawQuery(String.format(Locale.US, QUERY, FAVORITES_TABLE_NAME), new String[]{String.valueOf(Key)});
			
	        try {
	        // Returns -1 when the key has no favorite; the inner finally closes the cursor on both
	        // paths, since nothing is handed back to the caller.
	        if (cursor.moveToFirst())
			    return cursor.getLong(cursor.getColumnIndex("ID"));
	        else
	        	return -1;
	        } finally {
	        	cursor.close();
	        }
		} finally {
			this.close();
		}
	}

	public long addFavorite(String Key) {
		// -1 here matches the failure value of SQLiteDatabase.insert, so a caller sees an empty
		// key and a failed insert alike.
		if (Key.isEmpty())
			return -1;
		
		try {
			ContentValues val = new ContentValues();
		    val.put("Key", Key);
	        val.put("Caption", "");
	        SQLiteDatabase db = this.getWritableDatabase();
			// Returns the new row ID that insert reports; Caption is written as an empty string.
			return db.insert(FAVORITES_TABLE_NAME, null, val);
		} finally {
			this.close();
		}
	}
	
	public void deleteFavorite(long ID) {
		try {
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.delete(FAVORITES_TABLE_NAME, "ID = ?", new String[]{Long.toString(ID)});
		} finally {
			this.close();
		}
	}

	
	public Cursor getNotices(String Key) {
		try {
			final String QUERY = "select * from %s where Key = ? order by ID";
	        SQLiteDatabase db = getReadableDatabase();
	        Cursor cursor = db.rawQuery(String.format(Locale.US, QUERY, NOTICES_TABLE_NAME), new String[]{String.valueOf(Key)});
	        return firstRowOrNull(cursor);
		} finally {
			this.close();
		}
	}


	public Cursor getNotice(long ID) {
		try {
			final String QUERY = "select * from %s where ID = %d";
	        SQLiteDatabase db = getReadableDatabase();
	        Cursor cursor = db.rawQuery(String.format(Locale.US, QUERY, NOTICES_TABLE_NAME, ID), null);
	        return firstRowOrNull(cursor);
		} finally {
			this.close();
		}
	}
	
	/**
	 * Only the key is required; an empty remark is stored as given.
	 */
	public long addNotice(String Key, String Remark) {
		if (Key.isEmpty())
			return -1;
		
		try {
			ContentValues val = new ContentValues();
		    val.put("Key", Key);
	        val.put("Remark", Remark);
	        SQLiteDatabase db = this.getWritableDatabase();
			return db.insert(NOTICES_TABLE_NAME, null, val);
		} finally {
			this.close();
		}
	}
	
	public void editNotice(long ID, String Remark) {
		// Unlike addNotice, an empty remark blocks the edit, leaving the stored text unchanged.
		if (Remark.isEmpty())
			return;
		
		try {
			ContentValues val = new ContentValues();
		    val.put("Remark", Remark);

	        SQLiteDatabase db = this.getWritableDatabase();
	        db.update(NOTICES_TABLE_NAME, val, "ID = ?", new String[]{Long.toString(ID)});
		} finally {
			this.close();
		}
	}
	
	public void deleteNotice(long ID) {
		try {
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.delete(NOTICES_TABLE_NAME, "ID = ?", new String[]{Long.toString(ID)});
		} finally {
			this.close();
		}
	}
}
