package com.ralrelix.octopus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import com.ralrelix.octopus.page.PageHolder;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.service.WebService;

import org.robolectric.Robolectric;

/**
 * The host's part, which Android does and Robolectric doesn't: the install-time permissions the
 * manifest asks for, and the two services bound in-process, before the app's own onCreate.
 */
public class HostApplication extends OctopusApplication {

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.INTERNET, Manifest.permission.CAMERA);
		WebService web = Robolectric.buildService(WebService.class).create().get();
		Intent webIntent = new Intent(this, WebService.class);
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(webIntent,
				new ComponentName(this, WebService.class), web.onBind(webIntent));
		PageHolder pages = Robolectric.buildService(PageHolder.class).create().get();
		Intent pageIntent = new Intent(this, PageHolder.class);
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(pageIntent,
				new ComponentName(this, PageHolder.class), pages.onBind(pageIntent));
		super.onCreate();
	}
}
