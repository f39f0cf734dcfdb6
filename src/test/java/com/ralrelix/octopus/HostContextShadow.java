package com.ralrelix.octopus;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The host's part in binding services: Android calls onServiceConnected once per connection, and
 * a second bindService with a connection that is already bound gets no second callback.
 * Robolectric calls it on every bind; this shadow binds such a connection only once, until it is
 * unbound.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextShadow extends ShadowContextImpl {

	private static final Set<ServiceConnection> BOUND = Collections.newSetFromMap(new WeakHashMap<ServiceConnection, Boolean>());

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		if (!BOUND.add(conn)) {
			return true;
		}
		return super.bindService(intent, conn, flags);
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection conn) {
		BOUND.remove(conn);
		super.unbindService(conn);
	}
}
