/*
 * Helpers for a JSON array stored in a file, plus folder creation, clearing and sizing. readJson
 * feeds readJsonObject and readJsonArray. reduceJsonFile and appendJsonFile read the array, change
 * it in memory and rewrite the whole file by deleting it and creating it again. exits treats an
 * empty file as absent, so an empty store starts as a new array. Errors are swallowed throughout:
 * readers return null, and writers return silently.
 */
package com.ralrelix.pdm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalUtil {
	/**
	 * Returns null when the file can't be read or its text isn't a JSON object.
	 */
	public static JSONObject readJsonObject(String src) {
		JSONObject json = null;
		try {
			String jsonstr = readJson(src);
			if(jsonstr != null) {
				json = new JSONObject(jsonstr);
			}
		} catch (JSONException e) {
		}
		return json;
	}
	
	public static JSONArray readJsonArray(String src) {
		JSONArray json = null;
		try {
			String jsonstr = readJson(src);
			if(jsonstr != null) {
				json = new JSONArray(jsonstr);
			}
		} catch (JSONException e) {
		}
		return json;
	}
	
	/**
	 * Lines are joined without separators, which parsing tolerates because line breaks in JSON are
	 * only whitespace between tokens; returns null on any read failure.
	 */
	private static String readJson(String src) {
		File file = new File(src);
		StringBuffer jsonsb = new StringBuffer();
		String line = "";
		FileReader fr = null;
		LineNumberReader lr = null;
		try {
			fr = new FileReader(file);
			lr = new LineNumberReader(fr);
			while((line = lr.readLine()) != null) {
				jsonsb.append(line);
			}
			fr.close();
			lr.close();
			return jsonsb.toString();
		} catch (Exception e) {
			if(fr != null) {
				try {
					fr.close();
					lr.close();
				} catch (IOException e1) {
				}
			}
		}
		return null;
	}
	
	/**
	 * 保存数据到文件文件中
	 * @param path
	 * @param savestring
	 */
	public static void writeFile(String path, String savestring) {
		File file = new File(path);
		try {
			// An existing non-empty file is deleted first; getBytes uses the platform default
			// charset.
			if(exits(path)) {
				new File(path).delete();
			}
			file.createNewFile();	
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(savestring.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 在文件中，删除指定key的值为index的json对象
	 * @param file 文件路径
	 * @param key json字符串的key值
	 * @param index 要删除数据对应的值
	 */
	public static void reduceJsonFile(String file, String key, String index) {
		// Keeps every element whose string under key differs from index. getString yields "" for a
		// missing key, so such elements survive unless index is "". For example,
		// [{"id":"1"},{"id":"2"}] with key "id" and index "1" is rewritten as [{"id":"2"}].
		JSONArray oldarr = LocalUtil.readJsonArray(file);
		// 文件不存在、为空或不是json数组时没有可删除的
		if(oldarr == null) {
			return;
		}
		JSONArray newarr = new JSONArray();
		for(int i = 0; i < oldarr.length(); i++) {
			JSONObject jsontmp = Util.getJsonObject(oldarr, i);
			if(!Util.getString(jsontmp, key).equals(index)) {
				newarr.put(jsontmp);
			}
		}
		LocalUtil.writeFile(file, newarr.toString());
	}
	
	public static void appendJsonFile(String path, String json) {
		File file = new File(path);
		try {
			JSONArray jsonarr= null;
			// A missing or empty file starts a new array; an unparseable json argument throws into
			// the catch before anything is deleted or written.
			if(!exits(path)) {
				jsonarr = new JSONArray();
			} else {
				jsonarr = LocalUtil.readJsonArray(path);
			}
			JSONObject jsonobj = new JSONObject(json);
			jsonarr.put(jsonobj);

			if(exits(path)) {
				new File(path).delete();
			}
			file.createNewFile();	
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(jsonarr.toString().getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}
	
	public static boolean exits(String path) {
		File file = new File(path);
		return file.exists() && file.length() != 0;
	}
	
	/**
	 * Returns true only when mkdirs created the path; it returns false when the path already
	 * existed non-empty or creation failed.
	 */
	public static boolean createFolder(String path) {
		if(!exits(path)) {
			File file = new File(path);
			return file.mkdirs();
		}
		return false;
	}

	/**
	 * Deletes files at every depth but leaves the directories, including path itself, in place.
	 */
	public static void clearFolder(String path) {
		File file = new File(path);
		if(file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for(File fle : files) {
				clearFolder(fle.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Sums sizeFolder2 over the children; a missing path gives 0.
	 */
	public static long sizeFolder(String path) {
		File file = new File(path);
		long folderSize = 0;
		if(!file.exists()) {
			return folderSize;
		}
		File[] files = file.listFiles();
		for(File fle : files) {
			folderSize += sizeFolder2(fle.getAbsolutePath());
		}
		return folderSize;
	}
	
	/**
	 * A directory counts as the sum of everything below it; a plain file counts its length in
	 * bytes.
	 */
	private static long sizeFolder2(String path) {
		long folderSize = 0;
		File file = new File(path);
		if(file.isDirectory()) {
			File[] files = file.listFiles();
			for(File fle : files) {
				folderSize += sizeFolder2(fle.getAbsolutePath());
			}
		} else {
			folderSize = file.length();
		}
		return folderSize;
	}
}
