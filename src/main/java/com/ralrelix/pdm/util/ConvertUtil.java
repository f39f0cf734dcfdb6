/*
 * Maps SQL type names to Java classes and converts loose values, mostly strings, to a requested
 * wrapper type. convert(Object, Class) turns null or "" into a per-type default through
 * nullConvert and returns values already of the target class unchanged. Otherwise it renders the
 * value as a string with stringConvert and parses that string into the target; dates go through
 * DateUtil with a pattern picked from the separators present.
 */
package com.ralrelix.pdm.util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 转换工具类<br/>
 * 提供以下转换转换功能<br/>
 * <ul>
 * <li>类型的强制转换</li>
 * <li>sql类型转Java类</li>
 * </ul>
 */
public class ConvertUtil {

	/**
	 * 转换代码实现sql各类型与java数据类型的转换
	 * 
	 * @param type
	 *            sql中类型名称
	 * @return java类型
	 */
	public static Class<?> convert(String type) {
		// Names must match exactly and in upper case; any other name returns null. INTEGER yields
		// primitive int.class, the rest yield wrapper classes.
		Class<?> clazz = null;
		if (type.equals("CHAR")) {
			clazz = Character.class;
		} else if (type.equals("NUMBER")) {
			clazz = Number.class;
		} else if (type.equals("DECIMAL")) {
			clazz = Number.class;
		} else if (type.equals("INTEGER")) {
			clazz = int.class;
		} else if (type.equals("SMALLINT")) {
			clazz = Short.class;
		} else if (type.equals("FLOAT")) {
			clazz = Float.class;
		} else if (type.equals("DOUBLE")) {
			clazz = Double.class;
		} else if (type.equals("VARCHAR")) {
			clazz = String.class;
		} else if (type.equals("DATE")) {
			clazz = Date.class;
		} else if (type.equals("DATETIME")) {
			clazz = Date.class;
		}
		return clazz;
	}

	/**
	 * 将Object转为需要的类型
	 * 
	 * @param obj
	 * @param clazz
	 * @return Object
	 */
	@SuppressWarnings("unchecked")
	public static <E> E convert(Object obj, Class<E> clazz) {
		if (obj == null || obj.equals("")) {
			return nullConvert(clazz);
		}
		// "42" with Integer.class becomes Integer 42, while a Double 3.5 becomes "3.5" and
		// Integer.valueOf throws NumberFormatException.
		if (obj.getClass() != clazz) {
			String tmp = stringConvert(obj);
			if (clazz == Integer.class || clazz == Number.class) {
				obj = Integer.valueOf(tmp);
			} else if (clazz == Long.class) {
				obj = Long.valueOf(tmp);
			} else if (clazz == Float.class) {
				obj = Float.valueOf(tmp);
			} else if (clazz == Double.class) {
				obj = Double.valueOf(tmp);
			} else if (clazz == Date.class) {
				// yyyy-MM-dd HH:mm:ss
				if (tmp.indexOf(":") != -1 && tmp.indexOf("-") != -1) {
					// Text that fails the chosen pattern still returns a Date, because
					// DateUtil.toDate falls back to the current time.
					obj = DateUtil.toDate(tmp, "yyyy-MM-dd HH:mm:ss");
				}
				// yyyy/MM/dd HH:mm:ss
				else if (tmp.indexOf(":") != -1 && tmp.indexOf("/") != -1) {
					obj = DateUtil.toDate(tmp, "yyyy/MM/dd HH:mm:ss");
				}
				// yyyy-MM-dd
				else if (tmp.indexOf(":") == -1 && tmp.indexOf("-") != -1) {
					obj = DateUtil.toDate(tmp, "yyyy-MM-dd");
				}
				// yyyy/MM/dd
				else if (tmp.indexOf(":") == -1 && tmp.indexOf("/") != -1) {
					obj = DateUtil.toDate(tmp, "yyyy/MM/dd");
				}
				// 无法识别的日期格式,返回字符串
				else {
					obj = tmp;
				}
			} else if (clazz == Boolean.class) {
				// Boolean.valueOf is true only for "true" in any letter case; any other text gives
				// false.
				obj = Boolean.valueOf(tmp);
			} else if (clazz == Short.class) {
				obj = Short.valueOf(tmp);
			} else if (clazz == Character.class) {
				obj = Character.valueOf(tmp.charAt(0));
			} else {
				obj = tmp;
			}
		}
		return (E) obj;
	}

	/**
	 * 空值转换
	 * 
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static <E> E nullConvert(Class<E> clazz) {
		if (clazz == String.class) {
			return (E) "";
		} else if (clazz == Integer.class) {
			return (E) new Integer(0);
		} else if (clazz == Long.class) {
			return (E) new Long(0);
		} else if (clazz == Number.class) {
			return (E) new Integer(0);
		} else if (clazz == Float.class) {
			return (E) new Float(0.0);
		}
		// Double, Short, Boolean, Character, Date and all other types get null.
		return null;
	}

	private static String stringConvert(Object obj) {
		String s;
		if (obj instanceof String) {
			s = (String) obj;
		} else if (obj instanceof Date) {
			// Dates use the same pattern that convert tries first, so a Date turned into a String
			// parses back with it.
			s = DateUtil.toString((Date) obj, "yyyy-MM-dd HH:mm:ss");
		} else if (obj instanceof BigDecimal) {
			s = ((BigDecimal) obj).toString();
		} else {
			s = String.valueOf(obj);
		}
		return s;
	}
}
