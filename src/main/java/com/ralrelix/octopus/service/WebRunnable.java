/*
 * Performs one request when run: it posts to base plus url, then hands the JSON reply, which may
 * be null, to the shared WebHandler. The handler picks the callback shape by the script's runtime
 * type. WebBinder calls the setters in newWebRunnable before the runnable can run.
 */
package com.ralrelix.octopus.service;

import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.octopus.listener.ObjectScript;
import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.pdm.net.WebRequest;

import org.json.JSONObject;

public class WebRunnable implements Runnable {
	private String base;
	private WebRequest request;
	private WebHandler handler;
	private String url;
	private Script script;
	private String key;

	public WebRunnable(String base, WebRequest request, WebHandler handler) {
		this.base = base;
		this.request = request;
		this.handler = handler;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void run() {
		JSONObject obj = request.postObject(base + url);
		handle(obj);
	}

	/**
	 * The first matching branch wins, so a script of several listed types gets the earliest one. A
	 * null script matches none, and no callback is posted.
	 */
	private void handle(JSONObject obj) {
		if (script instanceof PageScript) {
			handler.postPage(obj, (PageScript) script, key);
		} else if (script instanceof ArrayScript) {
			handler.postArray(obj, (ArrayScript) script, key);
		} else if (script instanceof ObjectScript) {
			handler.postObject(obj, (ObjectScript) script);
		} else if (script instanceof Script) {
			handler.postNormal(obj, script);
		}
	}
}
