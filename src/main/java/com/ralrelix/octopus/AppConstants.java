package com.ralrelix.octopus;

/**
 * 第三方平台的应用标识
 */
public class AppConstants {

	/** QQ互联的APP_ID */
	public static final String APP_ID = "YOUR_QQ_APP_ID";
}
