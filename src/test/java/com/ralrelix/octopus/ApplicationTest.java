/*
 * Checks that the application, once the main looper has run its queued start-up work, holds a
 * binder, an empty server id and password, and a local table that accepts tags.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrelix.octopus.service.OctopusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void appStartsWithTablesEmptyAccountAndBinder() {
		OctopusApplication app = (OctopusApplication) RuntimeEnvironment.getApplication();
		// Runs the start-up work queued on the paused main looper, as Device.launch does, so the
		// binder is in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(app.getBinder());
		assertEquals("", app.getServerId());
		assertEquals("", app.getPassWord());
		// Writing a tag and reading it back shows the table exists and takes writes.
		app.getSqlite().addTag("tag");
		assertTrue(app.getSqlite().hasTag("tag"));
	}
}
