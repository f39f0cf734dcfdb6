/*
 * Static date helpers, each building a fresh SimpleDateFormat per call: formatting, parsing that
 * falls back to the current time, day arithmetic and a relative "time ago" label.
 */
package com.ralrelix.pdm.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	public static Date nextDate(Date d, String pattern) {
		long time = d.getTime() + 86400000;
		Date nextdate = new Date(time);
		// Formatting and reparsing drops every field the pattern lacks; with yyyy-MM-dd the result
		// is midnight of the following day.
		return toDate(toString(nextdate, pattern), pattern);
	}

	public static String toString(Date date, String pattern) {
		DateFormat df = new SimpleDateFormat(pattern);
		return df.format(date);
	}

	public static Date toDate(String date, String pattern) {
		DateFormat df = new SimpleDateFormat(pattern);
		Date d;
		try {
			d = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			d = new Date();
		}
		return d;
	}

	public static String newDate(String pattern) {
		DateFormat df = new SimpleDateFormat(pattern);
		return df.format(new Date());
	}

	public static Date add(Date date, int i) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, i);
		return calendar.getTime();
	}

	public static String countTimeByMin(String current, String last) {
		String s = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date endDate = df.parse(current);
			Date beginDate = df.parse(last);
			StringBuffer sb = new StringBuffer();
			// Both strings must be yyyy-MM-dd HH:mm:ss. 1500 minutes give hour 25 and day 1, so
			// "1天前"; 90 give "1小时前"; 45 give "45分钟前"; under one minute gives "刚刚".
			long total_minute = (endDate.getTime() - beginDate.getTime()) / (60 * 1000);
			int hour = (int) total_minute / 60;
			int day = hour / 24;
			int minute = (int) total_minute % 60;
			if (day != 0)
				sb.append(day).append("天前");
			else if (hour != 0)
				sb.append(hour).append("小时前");
			else if (minute != 0)
				sb.append(minute).append("分钟前");
			else
				sb.append("刚刚");
			s = sb.toString();
		} catch (Exception e) {
			// A parse failure returns last cut at its final colon, dropping the seconds.
			s = last.substring(0, last.lastIndexOf(":"));
		}
		return s;
	}
}
