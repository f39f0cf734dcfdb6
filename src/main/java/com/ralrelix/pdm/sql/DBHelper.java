/*
 * Opens the app's SQLite database under the given name and version, with no table work at create
 * or upgrade time.
 */
package com.ralrelix.pdm.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库帮助类<br/>
 * 表由Sqlite.init以CREATE TABLE IF NOT EXISTS建立,此处只负责打开数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * A version change runs nothing, so existing tables and rows are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
