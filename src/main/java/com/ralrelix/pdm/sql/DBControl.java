/*
 * Wraps one SQLite database, octopus.db at version 1, opened lazily through DBHelper and cached in
 * db, so select, insert and beginTransaction reuse it until close() clears it. Query rows are
 * copied out either into beans, by matching each lowercased column name to a declared field and
 * its public setter through reflection, or into DBClass objects keyed by column name.
 * endTransaction expects an earlier beginTransaction on the same cached db and always commits.
 */
package com.ralrelix.pdm.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrelix.octopus.entity.DBClass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地数据库操作对象<br/>
 * 用于对手机上自带的sqlite数据库进行操作<br/>
 * 对连接、查询、执行SQL语句及释放等操作进行了封装
 * 
 */
public class DBControl {

	private DBHelper myhelper;

	private SQLiteDatabase db;

	private Cursor cur;

	/**
	 * A new DBHelper is built on every call, even when the cached db is returned.
	 */
	public SQLiteDatabase getDB(Context context) {
		myhelper = new DBHelper(context, "octopus.db", null, 1);
		if (db != null) {
			return db;
		}
		db = myhelper.getWritableDatabase();
		return db;
	}

	/**
	 * Closes only the given database; the db and cur fields stay set.
	 */
	public void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}

	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (cur != null) {
			cur.close();
			cur = null;
		}
	}

	public Cursor select(String sql, Context context) {
		System.out.println(sql);
		if (db == null) {
			this.getDB(context);
		}
		// The cursor is also kept in cur so that close() can release it.
		cur = db.rawQuery(sql, null);
		return cur;
	}

	@SuppressWarnings("unchecked")
	public <E> List<E> selectList(String sql, Class<E> clazz, Context context) throws Exception {
		Cursor cur = this.select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			List<E> list = new LinkedList<E>();
			for (int i = 0; i < cur.getCount(); i++) {
				// clazz needs a public no-argument constructor, and each column needs a field of
				// the same lowercased name plus a public setter taking that field's type: column
				// USER_NAME needs field user_name and setUser_name, or the reflective lookup
				// throws.
				E e = clazz.newInstance();
				for (int j = 0; j < cur.getColumnCount(); j++) {
					String columnName = cur.getColumnName(j).toLowerCase();
					Field f = clazz.getDeclaredField(columnName);
					String m = "set" + columnName.substring(0, 1).toUpperCase() + columnName.substring(1);
					Method u = clazz.getMethod(m, f.getType());
					u.invoke(e, convert(cur, f.getType(), columnName));
				}
				list.add(e);
				cur.moveToNext();
			}
			cur.close();
			return list;
		}
		cur.close();
		// No rows gives null here, while the DBClass overloads below return an empty list or an
		// empty bean.
		return null;
	}

	@SuppressWarnings("unchecked")
	public <E> E selectBean(String sql, Class<E> clazz, Context context) throws Exception {
		Cursor cur = this.select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			E o = clazz.newInstance();
			for (int j = 0; j < cur.getColumnCount(); j++) {
				String columnName = cur.getColumnName(j).toLowerCase();
				Field f = clazz.getDeclaredField(columnName);
				String m = "set" + columnName.substring(0, 1).toUpperCase() + columnName.substring(1);
				Method u = clazz.getMethod(m, f.getType());
				u.invoke(o, convert(cur, f.getType(), columnName));
			}
			cur.close();
			return o;
		}
		cur.close();
		return null;

	}

	public List<DBClass> selectList(String sql, Context context) {
		List<DBClass> list = new LinkedList<DBClass>();
		Cursor cur = this.select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				DBClass e = new DBClass();
				for (int j = 0; j < cur.getColumnCount(); j++) {
					String columnName = cur.getColumnName(j).toLowerCase();
					e.set(columnName, convert(cur, String.class, columnName));
				}
				list.add(e);
				cur.moveToNext();
			}
		}
		cur.close();
		return list;
	}

	public DBClass selectBean(String sql, Context context) {
		DBClass e = new DBClass();
		Cursor cur = this.select(sql, context);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			for (int j = 0; j < cur.getColumnCount(); j++) {
				String columnName = cur.getColumnName(j).toLowerCase();
				e.set(columnName, convert(cur, String.class, columnName));
			}
		}
		cur.close();
		return e;
	}

	private Object convert(Cursor cur, Class<?> clazz, String columnName) {
		// String targets read the column as text; every other type gets its int value.
		return clazz == String.class ? cur.getString(cur.getColumnIndex(columnName)) : cur.getInt(cur
				.getColumnIndex(columnName));
	}

	public boolean insert(String sql, Context context) {
		System.out.println(sql);
		boolean b = false;
		try {
			if (db == null) {
				this.getDB(context);
			}
			db.execSQL(sql);
			b = true;
		} catch (Exception e) {
		}
		return b;
	}

	public void beginTransaction(Context context) {
		if (db == null) {
			this.getDB(context);
		}
		db.beginTransaction();
	}

	public void endTransaction(Context context) {
		// Marks success unconditionally, so everything since beginTransaction is committed.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

}
