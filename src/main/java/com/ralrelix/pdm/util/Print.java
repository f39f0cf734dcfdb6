/*
 * Prints its arguments on one line separated by spaces: out("a", 1, null) prints "a 1 null".
 */
package com.ralrelix.pdm.util;

/**
 * 调试输出工具<br/>
 * 将任意个值以空格分隔打印在同一行
 */
public class Print {

	public static void out(Object... values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i != 0) {
				sb.append(" ");
			}
			sb.append(values[i]);
		}
		System.out.println(sb.toString());
	}
}
