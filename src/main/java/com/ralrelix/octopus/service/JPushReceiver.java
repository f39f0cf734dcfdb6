/*
 * Receives broadcasts from the JPush push library and acts only when the user opens a
 * notification. The notification's extra JSON decides the screen. Without both news keys the app
 * opens Loading2Activity. Otherwise the keys are renamed to the names ContentActivity reads, and
 * that activity is opened with the JSON and a push flag.
 */
package com.ralrelix.octopus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ralrelix.octopus.ContentActivity;
import com.ralrelix.octopus.Loading2Activity;
import com.ralrelix.pdm.util.Print;
import com.ralrelix.pdm.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver{

	private final String KEY_NEWS_ID = "news_id";
	private final String KEY_NEWS_DATE = "news_date";
	
	/**
	 * [处理极光推送广播，点击通知时打开对应界面]
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Broadcasts without extras are ignored.
		if (null != bundle) {
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				//收到自定义消息
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				//收到通知
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
				
				JSONObject obj = Util.newJsonObject(extra);
				Print.out("jpush~~isnull~~~" + (extra == null) + "," + (obj == null));
				// A null object, or one missing either key, counts as a plain notification and
				// opens the loading screen instead.
				if(obj == null || (!obj.has(KEY_NEWS_ID)) || (!obj.has(KEY_NEWS_DATE))){
					Intent it = new Intent(context, Loading2Activity.class);
					// NEW_TASK is required because a receiver's context is not an activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					return;
				}
				
				Print.out("obj~~~" + obj.toString());
				
				try {
					// Example: {"news_id":5,"news_date":"d"} becomes
					// {"channel_brief_info_id":5,"channel_brief_info_date":"d"} after the puts and
					// the removes below. If a put fails, the error is printed and the JSON goes on
					// without that key.
					obj.put("channel_brief_info_id", obj.get(KEY_NEWS_ID));
					obj.put("channel_brief_info_date", obj.get(KEY_NEWS_DATE));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				obj.remove(KEY_NEWS_ID);
				obj.remove(KEY_NEWS_DATE);
				
				Intent it = new Intent(context, ContentActivity.class);
				// CLEAR_TOP closes any activities above an existing ContentActivity, so the opened
				// notification is shown on top.
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("data", obj.toString());
				it.putExtra("ispush", true);
				context.startActivity(it);
				
				//打开应用自定义界面
			}
		}
	}

}
