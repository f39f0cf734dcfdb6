/*
 * Bound service whose onBind sets the shared base and configuration URLs from string resources,
 * then returns a new WebBinder for each bind.
 */
package com.ralrelix.octopus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralrelix.octopus.R;

public class WebService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		WebBinder.BASE_URL=getResources().getString(R.string.BASE_URL);
		WebBinder.CONFIG_URL=getResources().getString(R.string.CONFIG_URL);
		return new WebBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
