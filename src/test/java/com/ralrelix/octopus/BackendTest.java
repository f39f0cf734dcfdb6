/*
 * Sends WebBinder requests to the local Backend server from worker threads, as the app does, while
 * Device steps the paused main looper until the answer arrives on it. setUp empties the server and
 * runs the looper briefly, then takes the application's binder. The tests cover a plain round
 * trip, login with registration and a wrong password, and paging past the end of the home list.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.ralrelix.octopus.listener.PageScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.pdm.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	/**
	 * Taken from the application after setUp has let its start-up work run.
	 */
	private WebBinder binder;
	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh Device with no
	 * screens.
	 */
	private Device device = new Device();

	@Before
	public void setUp() throws Exception {
		Device.server();
		device.run(100);
		binder = ((OctopusApplication) RuntimeEnvironment.getApplication()).getBinder();
	}

	/** Runs the call on a worker thread, as the app does, until its Script has answered. */
	private void call(Runnable request, final String[] result) {
		new Thread(request).start();
		// The answer is posted to the paused main looper, so result[0] stays null until until()
		// steps it; after 10 s the test fails.
		device.until(() -> result[0] != null, 10000);
	}

	/**
	 * One-element arrays carry the answer out of the anonymous class; the assertSame fails the
	 * test if the callback runs anywhere but the main thread.
	 */
	private Script script(final String[] result, final JSONObject[] obj) {
		return new Script() {
			@Override
			public boolean onResult(String r, String message, JSONObject o) {
				assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				obj[0] = o;
				result[0] = r;
				return false;
			}
		};
	}

	@Test
	public void callGoesThroughWebBinderToServerAndBackOnMainLooper() {
		String[] result = new String[1];
		JSONObject[] obj = new JSONObject[1];
		call(binder.getHTTP(script(result, obj)), result);
		// The server's answer to getHTTP carries its own base address under v_1_0_0, which proves
		// the request reached this server.
		assertEquals(Backend.BASE, Util.getString(obj[0], "v_1_0_0"));
	}

	@Test
	public void loginFailsWithServerMessageAndRegisteredNameArrivesDecoded() {
		// A static field, so the login and list requests below go to the local server.
		WebBinder.BASE_URL = Backend.BASE;
		String[] result = new String[1];
		JSONObject[] obj = new JSONObject[1];
		// Type 2 makes the account, as Device.register does; the name, with non-ASCII characters
		// and an ampersand, must come back unchanged, and "0" is the success code.
		call(binder.login("ann@example.com", "pw1", "小安 & Co", 2, script(result, obj)), result);
		assertEquals("0", result[0]);
		assertEquals("小安 & Co", Util.getString(Util.getJsonObject(Util.getJsonArray(obj[0], "data"), 0), "name"));

		// Cleared so call() waits for the second answer; otherwise the stale "0" would end the
		// wait at once.
		result[0] = null;
		call(binder.login("ann@example.com", "wrong", "", 1, script(result, obj)), result);
		assertNotEquals("0", result[0]);
		assertEquals("密码错误", Util.getString(obj[0], "message"));
	}

	@Test
	public void pagingPastTheEndOfTheHomeListAnswersZeroWithNoItems() {
		WebBinder.BASE_URL = Backend.BASE;
		final List<String> results = new ArrayList<>();
		final List<JSONObject> items = new ArrayList<>();
		final int[] count = new int[1];
		PageScript script = new PageScript() {
			@Override
			public boolean onResult(String r, String message, JSONObject obj) {
				results.add(r);
				return r.equals("0");
			}

			@Override
			public void onPage(int current, int pagesize, int c, int pageNum) {
				// Keeps the total item count the server reports for the list.
				count[0] = c;
			}

			@Override
			public void onItem(int position, int length, JSONObject obj) {
				items.add(obj);
			}
		};
		// With three matching items and a page size of 2, page 1 brings two, page 2 one, and page
		// 3 lies past the end; before is taken on each pass so every wait is for that page's own
		// answer.
		for (int page = 1; page <= 3; page++) {
			int before = results.size();
			new Thread(binder.getContentList("", "电影,", page, 2, script, null, RuntimeEnvironment.getApplication().getResources())).start();
			device.until(() -> results.size() > before, 10000);
		}
		assertEquals(3, count[0]);
		assertEquals(3, items.size());
		// The third answer, for the page past the end, is still "0" and adds no item, so items
		// stays at 3.
		assertEquals("0", results.get(2));
		assertNotNull(Util.getString(items.get(0), "channel_brief_info_title"));
	}
}
