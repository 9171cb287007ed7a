/*
 * Stores game notices in a one-table SQLite database, with id and HTML content, and shows one in
 * an alert. It is a single instance built on the application context, but each getInstance call
 * replaces the context the alert opens on, so that context should be an activity. find, insert and
 * clear use the handle that open() sets and need open() called first. showNotice gets its own
 * readable handle.
 */
package com.cyvatix.sdk.inner.utils.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;

/**
 * Keeps the last game notice in SQLite and shows it.
 */
public class NoticeCache extends SQLiteOpenHelper {
	private static final String TABLE = "notice";
	private static NoticeCache instance;
	private Context context;
	private SQLiteDatabase db;

	private NoticeCache(Context context) {
		super(context.getApplicationContext(), "sdk_notice.db", null, 1);
	}

	/**
	 * The notice dialog opens on the context given last.
	 */
	public static synchronized NoticeCache getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeCache(context);
		}
		instance.context = context;
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored notices are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public void open() {
		db = getWritableDatabase();
	}

	public NoticeRecord find(String id) {
		Cursor c = db.query(TABLE, new String[] {"id", "content"}, "id = ?", new String[] {id}, null, null, null);
		try {
			return c.moveToFirst() ? record(c) : null;
		} finally {
			c.close();
		}
	}

	public void insert(NoticeRecord record) {
		ContentValues values = new ContentValues();
		values.put("id", record.getId());
		values.put("content", record.getContent());
		// A duplicate id makes SQLiteDatabase.insert return -1 instead of throwing, so the
		// existing row stays.
		db.insert(TABLE, null, values);
	}

	public void clear() {
		db.delete(TABLE, null, null);
	}

	/**
	 * Shows the stored notice, if there is one.
	 */
	public void showNotice() {
		// The limit "1" reads a single row; with no order given, SQLite decides which row comes
		// first when several are stored.
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"id", "content"}, null, null, null, null, null, "1");
		NoticeRecord record = c.moveToFirst() ? record(c) : null;
		c.close();
		if (record != null) {
			new AlertDialog.Builder(context).setTitle("公告")
					.setMessage(Html.fromHtml(record.getContent()))
					.setPositiveButton("知道了", null).show();
		}
	}

	/**
	 * Columns follow the projection: index 0 is id and index 1 is content.
	 */
	private static NoticeRecord record(Cursor c) {
		NoticeRecord record = new NoticeRecord();
		record.setId(c.getString(0));
		record.setContent(c.getString(1));
		return record;
	}
}
