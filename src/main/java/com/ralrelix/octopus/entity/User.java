/*
 * One row of the local account table, read by selectAccout and written field by field through
 * upDateAccout.
 */
package com.ralrelix.octopus.entity;

/**
 * 本地账户表account的一行,字段名与列名一致(DBControl按列名映射setter)
 */
public class User {

	private String serverid;
	private String uid;
	private String name;
	private String headurl;
	private String email;
	private String password;
	/**
	 * Holds the server's bind_type; the Tencent login in Authorize registers with 200.
	 */
	private int type;
	/**
	 * Stored and handed back unchanged, as HeadActivity does when it rewrites the account.
	 */
	private int state;

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
