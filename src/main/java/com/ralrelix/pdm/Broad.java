/*
 * Carries a broadcast message: an int type plus named values, where the names are kept not in a
 * map but in one string, seq, that maps each key to its position in values. The static send
 * overloads build one, store it under the extra "data" of an Intent whose action is the target
 * class name, and broadcast it; a receiver reads getType, then has or the typed getters.
 */
package com.ralrelix.pdm;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

/**
 * 自定义的广播对象,可用于发送一些消息<br/>
 */
public class Broad implements Serializable {

	private static final long serialVersionUID = -5156113374323290444L;

	private int type;

	private Object[] values;

	/**
	 * Holds one "&key#index&" entry per key, so keys {"a","b"} give "&a#0&&b#1&"; a key containing
	 * "&" or "#" breaks the lookup.
	 */
	private String seq = "";

	public Broad() {

	}

	public Broad(String[] keys, Object[] values) {
		this.values = values;

		for (int i = 0; i < keys.length; i++) {
			seq += "&" + keys[i] + "#" + i + "&";
		}
	}

	public boolean has(String key) {
		return seq.indexOf("&" + key + "#") != -1;
	}

	@SuppressWarnings("unchecked")
	public <E> E convertValue(String key, Class<E> clazz) {
		// The index is read between the "#" after the key and the next "&". clazz only fixes the
		// generic type, and the stored value is cast unchecked. As in has, the leading "&" keeps
		// a key from matching the end of a longer one.
		int start = seq.indexOf("&" + key + "#");
		// For key "b" above, start is 5 and s is "&b#1&", so the text between the "#" and the next
		// "&" is "1" and values[1] is returned; an absent key makes start -1 and substring throws.
		String s = seq.substring(start, seq.length());
		int index = Integer.parseInt(s.substring(s.indexOf("#") + 1, s.indexOf("&", 1)));
		return (E) values[index];
	}

	public String getString(String key) {
		return convertValue(key, String.class);
	}

	public Integer getInt(String key) {
		return convertValue(key, Integer.class);
	}

	public Date getDate(String key) {
		return convertValue(key, Date.class);
	}

	public Class<?> getClazz(String key) {
		return convertValue(key, Class.class);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static void send(Context context, Class<?> clazz, int type, String[] keys, Object[] values) {
		Intent intent = new Intent(clazz.getName());
		Broad b = new Broad(keys, values);
		b.setType(type);
		// Every value must be Serializable, since the whole Broad is serialized into this extra.
		intent.putExtra("data", b);
		context.sendBroadcast(intent);
	}

	public static void send(Context context, Class<?> clazz, int type, String key, Object value) {
		Intent intent = new Intent(clazz.getName());
		Broad b = new Broad(new String[] { key }, new Object[] { value });
		b.setType(type);
		intent.putExtra("data", b);
		context.sendBroadcast(intent);
	}

	public static void send(Context context, Class<?> clazz, int type) {
		Intent intent = new Intent(clazz.getName());
		Broad b = new Broad();
		b.setType(type);
		intent.putExtra("data", b);
		context.sendBroadcast(intent);
	}
}
