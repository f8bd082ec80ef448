/*
 * Buffers ad statistics rows in a local SQLite table and serializes them, grouped by hour, type,
 * aid and bf, into an XML document. open must be called before insertData, getDataList or
 * clearData, since each uses the handle it sets, and close afterward. insertData stores one row
 * per call with a random uuid and the current hour, getDataList sums the counters per group, and
 * clearData deletes every row. Raising the schema version drops and recreates the table,
 * discarding any buffered rows.
 */
package com.alvelin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class DataBackup {
	private static final String DATABASE_NAME = "AdsMOGO";
	private static final int DATABASE_VERSION = 2;
	
	private static final String CREATE_MOGO_BACKUP =
		"CREATE TABLE IF NOT EXISTS mogo_backup (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		" uuid TEXT NOT NULL, nid TEXT NOT NULL, aid TEXT NOT NULL, country TEXT NOT NULL, " +
		"type INTEGER NOT NULL, request INTEGER NOT NULL, impression INTEGER NOT NULL, " +
		"click INTEGER NOT NULL, blank INTEGER NOT NULL, datetime DATETIME NOT NULL, "+
		"adtype INTEGER NOT NULL, bf INTEGER NOT NULL" +
		")";
	
	private static final String DROP_MOGO_BACKUP = "DROP TABLE IF EXISTS mogo_backup";
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_MOGO_BACKUP);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(DROP_MOGO_BACKUP);
			db.execSQL(CREATE_MOGO_BACKUP);		
		}
	}	
	
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private String TABLE_MOGO_BACKUP = "mogo_backup";
	private String UID = "uuid";
	private String NID = "nid";
	private String AID = "aid";
	private String COUNTRY = "country";
	private String TYPE = "type";
	private String REQUEST = "request";
	private String IMPRESSION = "impression";
	private String CLICK = "click";
	private String BLANK = "blank";
	private String DATETIME = "datetime";
	private String ADTYPE = "adtype";
	private String BF = "bf";
	
	public void open(Context context) {
		mDbHelper = new DatabaseHelper(context);
		mDb = mDbHelper.getWritableDatabase();
	}

	public void close() {
		mDb.close();
		mDbHelper.close();
	}

	/**
	 * data needs at least ten elements in the order aid, nid, type, adtype, bf, country, request,
	 * impression, click, blank; each is stored via toString, so a null element throws. Returns the
	 * new row id, or -1 if the insert fails.
	 */
	public long insertData(Object[] data) {		
		Calendar now = Calendar.getInstance();
		long unixTime = now.getTimeInMillis();
		// Subtracting the zone's raw offset makes the local-time formatter print GMT; e.g. 15:30
		// local in a UTC+8 zone is stored as 07:00:00.
		long unixTimeGMT = unixTime - TimeZone.getDefault().getRawOffset();
		String date = getStrTime(unixTimeGMT);
		UUID uuid = UUID.randomUUID();
		ContentValues insert = new ContentValues();
		insert.put(UID, uuid.toString());
		insert.put(AID, data[0].toString());
		insert.put(NID, data[1].toString());
		insert.put(TYPE, data[2].toString());
		insert.put(ADTYPE, data[3].toString());
		insert.put(BF, data[4].toString());
		insert.put(COUNTRY, data[5].toString());
		insert.put(REQUEST, data[6].toString());
		insert.put(IMPRESSION, data[7].toString());
		insert.put(CLICK, data[8].toString());
		insert.put(BLANK, data[9].toString());
		insert.put(DATETIME, date);
		return mDb.insert(TABLE_MOGO_BACKUP, null, insert);
	}
	
	public String getDataList() {
		// Groups by the hour of datetime plus type, aid and bf, summing the four counters; the
		// unsummed columns come from one row of each group. Cursor indices follow this select
		// list, where nid precedes aid.
		Cursor cursor = mDb.query(TABLE_MOGO_BACKUP, new String[] { UID, NID, AID, COUNTRY, TYPE, "SUM ("+REQUEST+")", "SUM ("+IMPRESSION+")", "SUM ("+CLICK+")", "SUM ("+BLANK+")", DATETIME, ADTYPE, BF }, null, null, "strftime('%Y-%m-%d %H'," + DATETIME+")," + TYPE+"," + AID + "," + BF , null, null);
		String strData = "";
		// An empty table yields an empty string rather than an empty document.
		if (cursor.getCount() > 0) {
			strData = "<?xml version=\"1.0\" standalone=\"yes\"?><DocumentElement>";
        	if (cursor.moveToFirst()) {
        		do {
        			// Each group becomes one HitTable element; the stored "yyyy-MM-dd HH:00:00"
        			// has its space replaced by T, giving a value like 07:00:00 preceded by the
        			// date and T.
        			strData += "<HitTable><ID>" + cursor.getString(0) + "</ID>"
        					+ "<Nid>" + cursor.getString(1) + "</Nid>"
        					+ "<Aid>" + cursor.getString(2) + "</Aid>"
        					+ "<Country>" + cursor.getString(3) + "</Country>"
        					+ "<Type>" + cursor.getString(4) + "</Type>"
        					+ "<Requests>" + cursor.getString(5) + "</Requests>"
        					+ "<Impressions>" + cursor.getString(6) + "</Impressions>"
        					+ "<Clicks>" + cursor.getString(7) + "</Clicks>"
        					+ "<Blanks>" + cursor.getString(8) + "</Blanks>"
        					+ "<DateTime>" + cursor.getString(9).replace(" ", "T") + "</DateTime>"
        					+ "<ADType>" + cursor.getString(10) + "</ADType>"
        					+ "<Bf>" + cursor.getString(11) + "</Bf>"
        					+ "</HitTable>";
        		} while (cursor.moveToNext());
        	}
        	strData += "</DocumentElement>";
		}
		cursor.close();
		return strData;
	}
	
	public boolean clearData() {
		// True only if at least one row was removed, so an empty table returns false.
		return mDb.delete(TABLE_MOGO_BACKUP, null, null) > 0;
	}
	
	/**
	 * Minutes and seconds are literal zeros in the pattern, truncating to the hour; e.g. 07:42:13
	 * formats as 07:00:00.
	 */
	public static String getStrTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        return sdf.format(new Date(time));
    }
}
