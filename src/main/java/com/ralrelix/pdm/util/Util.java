/*
 * General helpers: a file copy, default bitmaps decoded lazily into two static fields, a
 * null-tolerant stream closer, JSON accessors, a sleep wrapper, a file-name cutter and URL
 * encoding. The JSON getters and setters catch JSON errors. With a null object, a missing key or a
 * wrong type, they log and return a default (null, "", 0 or false) or skip the put, so
 * LocalUtil.reduceJsonFile can call equals on getString's result. Every caller shares the bitmap
 * fields until recycle releases them.
 */
package com.ralrelix.pdm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrelix.octopus.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 *
 */
public class Util {
	/**
	 * Shared default picture; null until the first getDefaultPicImage call and again after
	 * recycle.
	 */
	private static Bitmap imgDefault;
	private static Bitmap headDefault;
	/**
	 * 拷贝文件
	 * @param fromFile 原文件
	 * @param toFile 拷贝到的位置
	 * @return 0 表示目标文件已存在或已拷贝，1 表示原文件不存在或拷贝失败
	 */
	public static int copyfile(String fromFile,String toFile) {
		// Starts as the failure code and becomes 0 only once the copy finished or the target
		// already existed.
		int type = 1;
		File f1 = new File(fromFile);
		File f2 = new File(toFile);
		if(f1.exists()) {
			if (!f2.exists()) {
				// toFile names a directory, created here together with any missing parents.
				f2.mkdirs();
			}
			int a = fromFile.lastIndexOf("/");
			if (fromFile == null || fromFile.length() == 0) {
				return type;
			}
			String img_name =fromFile.substring(a,fromFile.length());
			 // The target is the directory, then the source name with its slash, then ".png":
			 // "/a/b/x.jpg" copied to "/c" becomes "/c/x.jpg.png".
			 toFile = toFile + img_name+ ".png";
			f2 = new File(toFile);
			// An existing target is left untouched and still counts as success.
			if (!f2.exists()) {
				FileInputStream fosfrom = null;
				FileOutputStream fosto = null;
				try {
					fosfrom = new FileInputStream(f1);
					fosto = new FileOutputStream(f2);
					byte bt[] = new byte[1024];
					int c;
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
					fosfrom.close();
					fosto.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// When the source or target can't be opened, 1 is returned without deleting
					// anything.
					return type;
				} catch (IOException e) {
					e.printStackTrace();
					// 拷贝了一半的文件下次会被当作已拷贝
					f2.delete();
					return type;
				} finally {
					// Runs on every path, including the early returns; closing a stream already
					// closed above has no effect.
					close(fosfrom, fosto);
				}
			}
			type = 0;
		}
		return type;
	}
	
	public static Bitmap getDefaultPicImage(Context context) {
		// Decoded once and kept; the context is used only on this first call.
		if(imgDefault == null) {
			imgDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_back);
		}
		return imgDefault;
	}
	
	public static Bitmap getDefaultHeadImage(Context context) {
		if(headDefault == null) {
			headDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiang_b);
		}
		return headDefault;
	}
	
	/**
	 * Frees both bitmaps, so any view still showing one must not draw it afterwards.
	 */
	public static void recycle() {
		if(imgDefault != null && !imgDefault.isRecycled()) {
			imgDefault.recycle();
		}
		if(headDefault != null && !headDefault.isRecycled()) {
			headDefault.recycle();
		}
		// 下次取默认图时重新解码
		imgDefault = null;
		headDefault = null;
	}
	
	/**
	 * 关闭流，忽略为null的流和关闭时的异常
	 * @param closeables
	 */
	public static void close(Closeable... closeables) {
		// Closes each argument in order; a failure on one still lets the rest close.
		for(Closeable c : closeables) {
			if(c != null) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * 根据一个字符串，在内存上创建一个json对象
	 * @param jsonstr json字符串
	 * @return
	 */
	public static JSONObject newJsonObject(String jsonstr) {
		JSONObject json = null;
		if(jsonstr == null) {
			return json;
		}
		try {
			json = new JSONObject(jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 根据一个字符串，在内存上创建一个json数组
	 * @param jsonarr json数组字符串
	 * @return
	 */
	public static JSONArray newJsonArr(String jsonarr) {
		// Never returns null: null or unparseable text gives an empty array, unlike newJsonObject,
		// which returns null.
		JSONArray jsona = null;
		if(jsonarr == null) {
			jsona = new JSONArray();
		} else {
			try {
				jsona = new JSONArray(jsonarr);
			} catch (JSONException e) {
				e.printStackTrace();
				jsona = new JSONArray();
			}
		}
		return jsona;
	}
	
	/**
	 * 为json对象添加布尔类型数据
	 * @param json json对象
	 * @param key 键
	 * @param value 值
	 */
	public static void putBoolean(JSONObject json, String key, boolean value) {
		if(json != null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 为json对象添加字符串类型数据
	 * @param json json对象
	 * @param key 键值
	 * @param value 值
	 */
	public static void putString(JSONObject json, String key, String value) {
		if(json != null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 为json对象添加整形数据
	 * @param json
	 * @param key
	 * @param value
	 */
	public static void putInt(JSONObject json, String key, int value) {
		if(json != null) {
			try {
				json.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从一个json数组中，得到一个json对象
	 * @param jsonarr json数组
	 * @param position 存储json对象的索引
	 * @return
	 */
	public static JSONObject getJsonObject(JSONArray jsonarr, int position) {
		JSONObject json = null;
		if(jsonarr != null) {
			try {
				json = jsonarr.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * 从以一个json对象中，得到另一个json对象
	 * @param json json对象
	 * @param key 键
	 * @return
	 */
	public static JSONObject getJsonObject(JSONObject json, String key) {
		JSONObject innerjson = null;
		if(json != null) {
			try {
				innerjson = json.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return innerjson;
	}
	
	/**
	 * 从一个json对象中，得到字符串数据
	 * @param json json对象
	 * @param key 键
	 * @return
	 */
	public static String getString(JSONObject json, String key) {
		// Starts as "", so a null object or a missing key returns an empty string rather than
		// null.
		String value = "";
		try {
			if(json != null) {
				value = json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 从一个json对象中，得到一个整型数据
	 * @param json json对象
	 * @param key 键
	 * @return
	 */
	public static int getInt(JSONObject json, String key) {
		int value = 0;
		if(json != null) {
			try {
				value = json.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * 从一个json对象中，得到一个布尔类型数据
	 * @param json
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(JSONObject json, String key) {
		boolean value = false;
		if(json != null) {
			try {
				value = json.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * 从一个json对象中，得到一个长整型数据
	 * @param json
	 * @param key
	 * @return
	 */
	public static long getLong(JSONObject json, String key) {
		long value = 0;
		if(json != null) {
			try {
				value = json.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * 在一个json对象中，得到一个json数组
	 * @param json json对象
	 * @param key 键
	 * @return
	 */
	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray jsonarr = null;
		if(json != null) {
			try {
				jsonarr = json.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonarr;
	}
	
	/**
	 * 睡眠一段时间
	 * @param time 时间间隔
	 */
	public static void sleep(long time) {
		try {
			// An interrupt is logged and ends the wait early.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据路径，获得文件名
	 * @param path 文件路径
	 * @return
	 */
	public static String getFileName(String path) {
		// Returns the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
		// path comes back; a trailing slash gives "".
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}
	
	/**
	 * 对字符串，进行两次utf-8 编码
	 * @param src
	 * @return
	 */
	public static String encode(String src) {
		String sre = "0";
		try {
			// Encodes twice, so "a b" becomes "a+b" and then "a%2Bb". The "0" fallback would show
			// only if utf-8 were unsupported, and the platform requires that charset.
			sre = URLEncoder.encode(URLEncoder.encode(src,"utf-8"),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sre;
	}
	/**
	 * 对字符串，进行两次utf-8解码
	 * @param src
	 * @return
	 */
	public static  String decode(String src){
		String sre = "0";
		try {
			// Reverses encode: "a%2Bb" decodes to "a+b" and then to "a b".
			sre = URLDecoder.decode(URLDecoder.decode(src, "utf-8"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sre;
	}
	public static  String sinaEncode(String src){
		String sre = "0";
		try {
			// Encodes once, so "a b" becomes "a+b".
			sre = URLEncoder.encode(src, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sre;
	}
}
