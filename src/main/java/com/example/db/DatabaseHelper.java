package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="shortnews.db";
	private static final int DATABASE_VERSION=1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the key a CursorAdapter needs; guid is the server's own number for the post.
		db.execSQL("CREATE TABLE Table_News (_id INTEGER PRIMARY KEY AUTOINCREMENT, guid INTEGER, title TEXT, category TEXT, description TEXT, postdate TEXT, imgurl TEXT, videourl TEXT, readed INTEGER, source_title TEXT, source_link TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every stored post, newest (largest guid) first.
	 */
	public Cursor getAllNewsTableInfo() {
		return getReadableDatabase().query("Table_News", null, null, null, null, null, "guid DESC");
	}

	/**
	 * The largest stored guid, 0 when nothing is stored.
	 */
	public int getNewsMaxColumnData() {
		Cursor cur=getReadableDatabase().rawQuery("SELECT MAX(guid) FROM Table_News", null);
		try
		{
			return cur.moveToFirst() ? cur.getInt(0) : 0;
		}
		finally
		{
			cur.close();
		}
	}

	public long InsertData(String table, ContentValues values, String nullColumnHack) {
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}
}
