/*
 * Keeps per-type channel order in an SQLite database. The orders table holds a name, a sequence
 * number and a type for each channel. The total_idx table keeps one running counter per type.
 * saveSequenceListByType loads the stored rows for a type, then in one transaction updates the
 * rows it matches and inserts the rest. During matching, rows are flagged once claimed, so
 * channels with repeated names map to separate rows. The constructor opens a writable database
 * that close() releases.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;

public class OrderUtils {

	/**
	 * One orders row. flag lives only in memory and marks a row already claimed during a save.
	 */
	public static class SeqInfo {
		public int id;
		public String name;
		public int seq;
		public String type;
		public boolean flag = false;

		/**
		 * The cursor must contain the _id, name, seq and type columns.
		 */
		public SeqInfo(Cursor c) {
			id = c.getInt(c.getColumnIndex("_id"));
			name = c.getString(c.getColumnIndex("name"));
			seq = c.getInt(c.getColumnIndex("seq"));
			type = c.getString(c.getColumnIndex("type"));
		}

		public SeqInfo(int id, String name, int seq, String type) {
			this.id = id;
			this.name = name;
			this.seq = seq;
			this.type = type;
		}
	}

	private class DBHelper extends SQLiteOpenHelper {
		public static final int DB_VERSION = 1;
		public static final String DB_NAME = "OL";
		public Context context = null;

		public DBHelper(Context ctx) {
			super(ctx, "OL", null, DB_VERSION);
			context = ctx;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table orders (_id integer primary key autoincrement, name text, seq integer,type text);");
			db.execSQL("create table total_idx(_id integer primary key autoincrement, type text,idx integer);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
			db.execSQL("drop table if exists orders;");
			db.execSQL("drop table if exists total_idx;");
		}
	}// class DBHelper

	private Context context = null;
	private DBHelper dbHelper = null;
	private SQLiteDatabase db = null;

	public OrderUtils(Context context) {
		this.context = context;
		this.dbHelper = new DBHelper(this.context);
		this.db = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns the next counter value for the type and stores it. With no row for the type it
	 * inserts 1 and returns 1; with a stored idx of 4 it writes 5 and returns 5.
	 */
	public int nextTotalIndex(String type) {
		Cursor cc = db.query("total_idx", new String[] { "idx" }, "type=?", new String[] { type }, null, null, null);

		int totalIdx = 1;
		if (cc.moveToFirst()) {
			totalIdx = cc.getInt(0) + 1;
			cc.close();
			ContentValues updateValue = new ContentValues();
			updateValue.put("idx", totalIdx);
			db.update("total_idx", updateValue, "type=?", new String[] { type });
		} else {
			cc.close();
			ContentValues newValue = new ContentValues();
			newValue.put("type", type);
			newValue.put("idx", 1);
			db.insert("total_idx", null, newValue);
		}

		return totalIdx;
	}

	public void close() {
		if (db != null) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	public java.util.List<SeqInfo> getSeqListOfType(String type) {
		java.util.List<SeqInfo> seqList = new java.util.ArrayList<SeqInfo>();
		// Sorted by seq ascending; type is filled in from the argument, not read from the row.
		Cursor cc = db.query("orders", new String[] { "_id", "name", "seq" }, "type=?", new String[] { type }, null, null, "seq asc");
		if (cc.moveToFirst()) {
			do {
				int id = cc.getInt(0);
				String name = cc.getString(1);
				int seq = cc.getInt(2);
				seqList.add(new SeqInfo(id, name, seq, type));
			} while (cc.moveToNext());
		}
		cc.close();
		return seqList;
	}

	public void saveSequenceListByType(java.util.List<TvnbChannel> channelList, String type) {

		long t1, ti;

		t1 = SystemClock.uptimeMillis();
		// Stored rows are loaded once, so the loop below matches channels in memory rather than
		// querying once per channel.
		java.util.List<SeqInfo> orderList = getSeqListOfType(type);

		ti = SystemClock.uptimeMillis();
		BNLogger.w("DEBUG", "getSeqListOfType : %d ms.", (ti - t1));
		t1 = SystemClock.uptimeMillis();

		db.beginTransaction();
		
		for (int i = 0; i < channelList.size(); i++) {
			TvnbChannel ch = channelList.get(i);
			
			// With two stored rows named "A", the first two channels named "A" claim one row each,
			// in seq order; a third "A" finds nothing unflagged and is inserted.
			SeqInfo si = getSeqInfoAndFlagIt(orderList, ch.getName());
			
			if (si == null) {
				ContentValues cv = new ContentValues();
				cv.put("name", ch.getName());
				cv.put("seq", ch.getT1ChannelInfo().sequenceNo);
				cv.put("type", type);
				db.insert("orders", null, cv);
			} else {
				ContentValues cv = new ContentValues();
				cv.put("seq", ch.getT1ChannelInfo().sequenceNo);
				cv.put("type", type);
				// Matching on both name and _id changes only the row claimed above, even when
				// other rows share the name.
				db.update("orders", cv, "name=? and _id=?", new String[] { ch.getName(), Integer.toString(si.id) });
			}
		}
		// All inserts and updates are committed together as one transaction.
		db.setTransactionSuccessful();
		db.endTransaction();
		ti = SystemClock.uptimeMillis();
		BNLogger.w("DEBUG", "insert : %d ms.", (ti - t1));
	}

	public OrderUtils.SeqInfo getSeqInfoInType(String type, String channelName) {

		Cursor c = db.query("orders", new String[] { "_id", "name", "seq" }, "type=? and name=?", new String[] { type, channelName }, null, null, null);

		SeqInfo si = null;
		if (c.moveToFirst()) {
			int id = c.getInt(0);
			String name = c.getString(1);
			int seq = c.getInt(2);
			si = new SeqInfo(id, name, seq, type);
		}
		c.close();
		return si;
	}

	/**
	 * Returns the first row with this name, whether or not it is flagged, or null if none matches.
	 */
	public OrderUtils.SeqInfo getSeqInfo(java.util.List<SeqInfo> list, String name) {

		for (SeqInfo si : list) {
			if (si.name.equals(name)) {
				return si;
			}
		}
		return null;
	}

	public OrderUtils.SeqInfo getSeqInfoAndFlagIt(java.util.List<SeqInfo> list, String name) {
		for (SeqInfo si : list) {
			if (si.name.equals(name) && !si.flag) {
				si.flag = true;
				return si;
			}
		}
		return null;
	}

	/**
	 * Counts channels whose name equals the given name exactly; returns 0 if none match.
	 */
	public int countSameItems(java.util.List<TvnbChannel> chList, String name) {
		int plus = 0;
		for (TvnbChannel ch : chList) {
			if (ch.getName().equals(name)) {
				plus += 1;
			}
		}
		return plus;
	}
}
