/*
 * Script callback that also receives a single JSON object through onItem.
 */
package com.ralrelix.octopus.listener;

import org.json.JSONObject;

public interface ObjectScript extends Script{
	
	void onItem(JSONObject obj);
	
}
