/*
 * Keeps the app's local SQLite data: subscribed tag names, one account record, and one token
 * record each for the Sina and QQ logins. Each public method builds a SQL string and runs it
 * through the inherited select, insert, selectList or selectBean call with the stored context.
 * Each method then ends by calling the inherited close(). Text values pass through escape before
 * being quoted into the SQL. The save methods for account, sina and qq first check whether their
 * table has any row, then either update that row or insert the first one.
 */
package com.ralrelix.octopus.sql;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralrelix.octopus.entity.DBClass;
import com.ralrelix.octopus.entity.User;
import com.ralrelix.pdm.sql.DBControl;

import java.util.List;

public class Sqlite extends DBControl {

	private Context context;

	public Sqlite(Context context) {
		this.context = context;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(String value) {
		// Doubling each single quote keeps a value such as it's inside one quoted literal (it
		// becomes it''s); null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Creates all four tables if they are absent; the other methods assume these tables already
	 * exist, so this should run first.
	 */
	public void init() {
		insert("CREATE TABLE IF NOT EXISTS tags (_id INTEGER PRIMARY KEY,name VARCHAR)", context);
		insert("CREATE TABLE IF NOT EXISTS account (serverid VARCHAR,uid VARCHAR,name VARCHAR,headurl VARCHAR,email VARCHAR,password VARCHAR,type INTEGER,state INTEGER)", context);
		insert("CREATE TABLE IF NOT EXISTS sina (serverid VARCHAR,token VARCHAR,expires_in VARCHAR)", context);
		insert("CREATE TABLE IF NOT EXISTS qq (serverid VARCHAR,token VARCHAR,expires_in VARCHAR)", context);
		close();
	}
	
	
	/**
	 * 订阅的标签
	 */
	public void addTag(String name) {
		Log.i("devlog", "~~~"+name);
		// tags has no unique constraint, so this lookup is the only thing that keeps a name from
		// being stored twice.
		Cursor cursor = select("select * from tags where name = '" + escape(name) + "'", context);
		if (cursor.getCount() == 0) {
			insert("insert into tags(name) values ('" + escape(name) + "')",context);
		}
		close();
	}

	public void delTag(String name) {
		insert("delete from tags where name = '" + escape(name) + "'", context);
		close();
	}

	public List<DBClass> selTags() {
		// Sorts by highest _id first; SQLite assigns _id on insert, so this normally lists the
		// most recently added tags first.
		List<DBClass> list = selectList("select * from tags order by _id desc", context);
		close();
		return list;
	}

	public boolean hasTag(String name) {
		Log.i("sqlite", name);
		// count(*) always yields exactly one row, so moveToFirst below succeeds even when no tag
		// matches; the alias lets the column be found by the name "count".
		Cursor cursor = select("select count(*) as count from tags where name='" + escape(name) + "'", context);
		Log.i("sqlite", cursor.getCount() + "");
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
		close();
		return count != 0;
	}
	
	/////////////////////用户表/////////////////////////
	/**
	 * 修改用户信息
	 */
	public void upDateAccout(String serverid, String uid, String name, String url, String email, String password, int type,int state) {
		String sql;
		// Only whether any row exists matters here. The update below has no WHERE clause, so it
		// rewrites every row. Together with inserting only into an empty table, this keeps account
		// at one row when it is written through this method.
		Cursor cursor = select("select * from account", context);
		if (cursor.getCount() > 0) {
			sql = "update account set serverid = '" + escape(serverid) + "',uid = '" + escape(uid) + "',name='" + escape(name) + "',headurl = '" + escape(url) + "',email='" + escape(email) + "',password = '"+ escape(password)+"',type = "+type+",state = "+state;
		} else {
			sql = "insert into account(serverid,uid,name,headurl,email,password,type,state) values('" + escape(serverid) + "','" + escape(uid) + "','" + escape(name) + "','" + escape(url) + "','"
					+ escape(email) + "','" + escape(password) + "'," + type+","+state+")";
		}
		insert(sql,context);
		cursor.close();
		close();
	}
	
	public void upDateAccountState(int state){
		// There is no WHERE clause, so the state of every account row is set.
		String s = "update account set state = "+state;
		insert(s, context);
		close();
	}

	// 查找自己的用户
	public User selectAccout() {
		User accountEntity;
		try {
			// Only a row with state 0 counts as the current account; rows with any other state are
			// treated as no account.
			accountEntity = selectBean("select * from account where state = 0", User.class,context);
		} catch (Exception e) {
			e.printStackTrace();
			accountEntity = new User();
		}
		// With no matching row, the caller gets a User whose serverid, uid and password are empty
		// strings rather than null; on the exception path above, those fields keep whatever a
		// fresh User has.
		if(accountEntity==null){
			accountEntity = new User();
			accountEntity.setServerid("");
			accountEntity.setUid("");
			accountEntity.setPassword("");
		}
		close();
		return accountEntity;
	}
	/////////////////////用户表结束/////////////////////////
	
	
	//////////////////////新浪表//////////////////////////////
	public void insertSina(String serverid ,String token,String time){
		String sql;
		// Uses the same single-row update-or-insert pattern as upDateAccout, applied to the Sina
		// token.
		Cursor cursor = select("select * from sina", context);
		if (cursor.getCount() > 0) {
			sql = "update sina set serverid = '" + escape(serverid) + "',token = '" + escape(token) + "',expires_in='" + escape(time) + "'";
		} else {
			sql = "insert into sina(serverid,token,expires_in) values('" + escape(serverid) + "','" + escape(token) + "','"
					+ escape(time) + "')";
		}
		insert(sql,context);
		cursor.close();
		close();
	}
	
	public String[] getSinaToken(String serverid){
		String[] s = null;
		Cursor cursor;
		// An empty serverid reads whatever row the table holds; any other value reads only the row
		// for that serverid.
		if(serverid.equals("")){
			cursor = select("select * from sina", context);
		}else{
			cursor = select("select * from sina where serverid = '"+escape(serverid)+"'", context);
		}
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			s = new String[]{cursor.getString(cursor.getColumnIndexOrThrow("token")),cursor.getString(cursor.getColumnIndexOrThrow("expires_in"))};
			// A stored but empty token is reported as no token, so a null result covers both a
			// missing row and a blank token.
			if(s[0].equals("")){
				s = null;
			}
		}
		cursor.close();
		close();
		return s;
	}
	/////////////////////////////新浪表结束//////////////////////////////////
	
	
	////////////////////////QQ表开始/////////////////////////////////////
	public void insertQQ(String serverid ,String token,String time){
		String sql;
		Cursor cursor = select("select * from qq", context);
		if (cursor.getCount() > 0) {
			sql = "update qq set serverid = '" + escape(serverid) + "',token = '" + escape(token) + "',expires_in='" + escape(time) + "'";
		} else {
			sql = "insert into qq(serverid,token,expires_in) values('" + escape(serverid) + "','" + escape(token) + "','"
					+ escape(time) + "')";
		}
		insert(sql,context);
		cursor.close();
		close();
	}
	
	public String[] getQQToken(String serverid){
		String[] s = null;
		// Unlike getSinaToken, there is no empty-serverid case here; the lookup always filters by
		// serverid.
		Cursor cursor = select("select * from qq where serverid = '"+escape(serverid)+"'", context);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			s = new String[]{cursor.getString(cursor.getColumnIndexOrThrow("token")),cursor.getString(cursor.getColumnIndexOrThrow("expires_in"))};
			if(s[0].equals("")){
				s = null;
			}
		}
		cursor.close();
		close();
		return s;
	}
}
