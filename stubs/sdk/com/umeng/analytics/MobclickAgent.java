// Stand-in for the Umeng analytics SDK, which can't be had here. It sends nothing: events are
// recorded in EVENTS so that a test can read them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** Recorded events: the event id under "event_id", then the event's own values. */
	public static final List<Map<String, String>> EVENTS = new ArrayList<Map<String, String>>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		Map<String, String> event = new HashMap<String, String>(map);
		event.put("event_id", eventId);
		synchronized (EVENTS) {
			EVENTS.add(event);
		}
	}
}
