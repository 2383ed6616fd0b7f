/*
 * Wraps the SQLite file lsc.db3 and its suggestions table, which holds search names with
 * magnitude, flag columns and an optional locale. The constructor opens the database for writing
 * straight away, and every other method uses that one handle. The helper's onCreate is empty, so
 * the table exists only after create() has run. drop, create, insertSuggestion and delcns can
 * build or change the table's contents. getSuggestions returns prefix matches filtered by
 * magnitude, flags and the device language, and writeToCSV dumps all rows to a text file.
 */
package de.zalnenex.livestarchart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

public class SearchSuggestionsDatabase {
	public static final String DB_SUGGESTION = "lsc.db3";
	public static final String TABLE_SUGGESTION = "suggestions";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_SUGGESTION = "suggestion";
	public static final String FIELD_VMAG = "vmag";
	public static final String FIELD_SHOWALWAYS = "showalways";
	public static final String FIELD_ISMESSIER = "ismessier";
	public static final String FIELD_ISCNS = "iscns";
	public static final String FIELD_LOCALE = "locale";
	private SQLiteDatabase db;
	private Helper helper;
	
	/**
	 * Both callbacks do nothing, so opening a new file yields an empty database and a version
	 * change alters nothing.
	 */
	private class Helper extends SQLiteOpenHelper {
		public Helper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		
		@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}
	
	public SearchSuggestionsDatabase(Context context) {
		helper = new Helper(context, DB_SUGGESTION, null, 1);
		db = helper.getWritableDatabase();
	}
	
	public long insertSuggestion(String suggestion,double VMag,int showAlways,int isMessier,int isCns,String locale) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_SUGGESTION,suggestion);
		cv.put(FIELD_VMAG,VMag);
		cv.put(FIELD_SHOWALWAYS,showAlways);
		cv.put(FIELD_ISMESSIER,isMessier);
		cv.put(FIELD_ISCNS,isCns);
		cv.put(FIELD_LOCALE,locale);		
		return db.insert(TABLE_SUGGESTION, null, cv);
	}
	
	public Cursor getSuggestions(String suggestion,double LimitMag,boolean insertAllMessier,boolean insertCns) {
		String lang=Locale.getDefault().getLanguage().toLowerCase();
		// Example: suggestion "And", LimitMag 6 and insertAllMessier true give (suggestion LIKE
		// 'And%') AND ((vmag <= 6.0) OR (showalways = 1) OR (ismessier = 1)) AND (locale is empty,
		// null or the device language).
		String Where="("+FIELD_SUGGESTION+" LIKE ?) AND (("+FIELD_VMAG+" <= "+Double.toString(LimitMag)+") OR ("+FIELD_SHOWALWAYS+" = 1)";
		if (insertAllMessier) Where+=" OR ("+FIELD_ISMESSIER+" = 1)"; 
		if (insertCns) Where+=" OR ("+FIELD_ISCNS+" = 1)"; 
		// Rows with an empty or null locale match every language; rows with a locale match only
		// the device's lower-case language code.
		Where+=") AND ((" + FIELD_LOCALE + " = '')" + " OR (" + FIELD_LOCALE + " IS NULL)" + " OR (" + FIELD_LOCALE + " = '" + lang + "'" + "))"; 
		// Only the typed text is passed as a bound argument, with "%" appended for a prefix match.
		// Results come back sorted by suggestion and hold just _id and suggestion.
		return db.query(TABLE_SUGGESTION, new String[]{FIELD_ID, FIELD_SUGGESTION}, Where,new String[]{suggestion+"%"},null,null,"suggestion");
	}
	
	/**
	 * Removes every row but keeps the table, unlike drop.
	 */
	public void clear() {
		db.delete(TABLE_SUGGESTION,null,null);
	}

	public void drop() {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SUGGESTION+";");
	}

	public void delcns() {
		// Sun and Mercury rows are deleted in every locale; the other names are deleted only where
		// locale is the empty string.
		db.execSQL("DELETE FROM suggestions Where suggestion = 'Sun';");
		db.execSQL("DELETE FROM suggestions Where suggestion = 'Mercury';");
		db.execSQL("DELETE FROM suggestions Where (suggestion = 'Venus') and (locale = '');");
		db.execSQL("DELETE FROM suggestions Where (suggestion = 'Mars') and (locale = '');");
		db.execSQL("DELETE FROM suggestions Where (suggestion = 'Jupiter') and (locale = '');");
		db.execSQL("DELETE FROM suggestions Where (suggestion = 'Saturn') and (locale = '');");
		db.execSQL("DELETE FROM suggestions Where (suggestion = 'Uranus') and (locale = '');");
		db.execSQL("DELETE FROM suggestions Where (suggestion = 'Moon') and (locale = '');");
	}

	public void create() {
		// Fails if the table already exists, so a rebuild calls drop first.
		db.execSQL("CREATE TABLE suggestions (_id integer primary key autoincrement, suggestion text, vmag float, showalways integer, ismessier integer, iscns integer, locale text);");
	}

	public void writeToCSV() {
		Cursor c=db.query(TABLE_SUGGESTION,new String[]{"*"},null,null,null,null,"suggestion");
		PrintWriter pWriter = null;
		try {
			pWriter = new PrintWriter(new FileWriter("//sdcard/AppProjects/livestarchart/suggestions.csv"));
			// Writes one line per row, sorted by suggestion, with the text columns in double
			// quotes. An empty table produces an empty file.
			if (c.moveToFirst()) { 
				String s;
				do {
					s=Integer.toString(c.getInt(c.getColumnIndex("_id"))); 
					s+=","+"\""+c.getString(c.getColumnIndex("suggestion"))+"\""; 
					s+=","+c.getFloat(c.getColumnIndex("vmag")); 
					s+=","+c.getInt(c.getColumnIndex("showalways")); 
					s+=","+c.getInt(c.getColumnIndex("ismessier")); 
					s+=","+c.getInt(c.getColumnIndex("iscns")); 
					s+=","+"\""+c.getString(c.getColumnIndex("locale"))+"\"";
					pWriter.println(s);
				} while(c.moveToNext());
			}
			pWriter.flush();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			// The cursor is closed in finally, so it is released even when opening the file
			// throws.
			c.close();
			if (pWriter != null) pWriter.close();
		}
	}


	
}
