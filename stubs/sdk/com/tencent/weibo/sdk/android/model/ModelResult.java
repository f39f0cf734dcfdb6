// Stand-in for the Tencent Weibo SDK (see component.sso.AuthHelper).
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private Object obj;
	private String error_message;

	public ModelResult(Object obj, String errorMessage) {
		this.obj = obj;
		this.error_message = errorMessage;
	}

	public Object getObj() {
		return obj;
	}

	public String getError_message() {
		return error_message;
	}
}
