/*
 * Reads device facts into public static fields: screen size and density from the Activity's
 * display, the app version name from the package manager, the Wi-Fi MAC, the telephony device ID
 * and the default locale's country. start must run before the fields are read or width and height
 * are called, since until then the fields stay 0 or null. width and height scale a size meant for
 * a 320 by 480 density-independent layout to the current screen.
 */
package com.ralrelix.pdm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 手机设备管理对象(Phone Device Management)<br/>
 * 用于获取手机设备的一些基本信息,目前提供了以下信息:<br/>
 * <ul>
 * <li>Android系统的版本号</li>
 * <li>手机屏幕的尺寸大小</li>
 * <li>IMEI</li>
 * <li>软件版本</li>
 * <li>MAC_ID</li>
 * <li>设备ID</li>
 * </ul>
 */
public class PDM {

	/*** API 信息 ***/

	/** Android版本 */
	public static String RELEASE = android.os.Build.VERSION.RELEASE;

	/** 设备型号 */
	public static String MODEL = android.os.Build.MODEL;

	/*** 分辨率相关信息 ***/

	/** 屏幕宽 */
	public static int SCREEN_WIDTH;

	/** 屏幕高 */
	public static int SCREEN_HEIGHT;

	/** X轴缩放率 */
	public static float SCALE_X;

	/** Y轴缩放率 */
	public static float SCALE_Y;

	/** 显示区域高 */
	public static int SHOW_HEIGHT;

	/** 屏幕密度 */
	public static float DENSITY;

	/*** 用户信息 ***/

	/** 软件版本 */
	public static String VERSION;

	/** IMEI号 */
	public static String IMEI;

	/** MAC地址 */
	public static String MAC_ID;

	/** 设备ID */
	public static String DEVICE_ID;

	/** 接入服务商 */
	public static String CHANNEL;

	/** 设备当前国家语言 */
	public static String country;

	/** 设备当前本地化语言 */
	public static String local;

	/**
	 * 根据Activity初始化
	 * 
	 * @param a
	 */
	public static void start(Activity a) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		DENSITY = dm.density;

		// Ratio of the screen to a 320x480 dp layout; a 720x1280 screen at density 2.0 gives
		// 720/640 = 1.125 and 1280/960 ≈ 1.333.
		SCALE_X = SCREEN_WIDTH / (320 * DENSITY);
		SCALE_Y = SCREEN_HEIGHT / (480 * DENSITY);

		TelephonyManager tm = (TelephonyManager) a.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		String manufacturer = android.os.Build.MANUFACTURER;

		PackageManager manager = a.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(a.getPackageName(), 0);
			// If the package is not found, VERSION keeps its earlier value, which is null on the
			// first call.
			VERSION = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获取 MAC_ID
		WifiManager wifi = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifi.getConnectionInfo();
		MAC_ID = wInfo.getMacAddress();
		// String concatenation turns a null MAC or device ID into the text "null" here.
		DEVICE_ID = MAC_ID + "@@" + tm.getDeviceId();

		country = java.util.Locale.getDefault().getCountry();
		Log.i("wxjlog", "本地编码" + country);
		if (country.length() != 0){
			country = country.toLowerCase();
		}

		local = "cn";

		IMEI = (tm.getDeviceId() == null || tm.getDeviceId().length() == 0) ? ""
				: tm.getDeviceId();
	}

	/**
	 * 根据当前屏幕分辨率计算出一个对应的宽度
	 * 
	 * @param size
	 * @return int
	 */
	public static int width(int size) {
		// Same ratio as SCALE_X times size, truncated: size 100 on the screen above gives
		// 72000/640 = 112.5, returned as 112. Before start both factors are 0, 0/0f is NaN, and
		// the cast yields 0.
		return (int) (SCREEN_WIDTH * size / (320 * DENSITY));
	}

	/**
	 * 根据当前屏幕分辨率计算出一个对应的高度
	 * 
	 * @param size
	 * @return int
	 */
	public static int height(int size) {
		return (int) (SCREEN_HEIGHT * size / (480 * DENSITY));
	}
}
