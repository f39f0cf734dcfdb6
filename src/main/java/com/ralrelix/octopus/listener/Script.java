package com.ralrelix.octopus.listener;

import org.json.JSONObject;

public interface Script {
	/**
	 * @param result //接口标识
	 * @param message //提示信息
	 * @param obj //返回数据
	 */
	boolean onResult(String result , String message, JSONObject obj);
	
}
