/*
 * Script callback that also receives array items with position and length.
 */
package com.ralrelix.octopus.listener;

import org.json.JSONObject;

public interface ArrayScript extends Script{
	
	void onItem(int position , int length , JSONObject obj);
	
}
