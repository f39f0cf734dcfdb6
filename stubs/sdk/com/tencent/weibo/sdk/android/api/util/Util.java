// Stand-in for the Tencent Weibo SDK (see component.sso.AuthHelper): its configuration, its
// shared preferences and the device location (none here).
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.location.Location;

import java.util.Properties;

public class Util {

	private static final String PREFERENCES = "tencent_weibo";

	/** The app's registration with Tencent Weibo: placeholders, the key numeric as the SDK wants. */
	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", "801000000");
		config.setProperty("APP_KEY_SEC", "YOUR_TENCENT_APP_SECRET");
		config.setProperty("REDIRECT_URI", "http://octopus.example/tqq");
		return config;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static Location getLocation(Context context) {
		return null;
	}
}
