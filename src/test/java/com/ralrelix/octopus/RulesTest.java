/*
 * Checks four separate app rules under Robolectric. They are the loading screen's reaction to an
 * unreachable config server, key lookup in Broad, the relative times DateUtil gives comments, and
 * when ScrollWidget reports a snap past its last page.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.octopus.widget.ScrollWidget;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void aServerThatCannotBeReachedGivesTheNetworkErrorAtTheStart() {
		Device d = Device.launch(Loading2Activity.class, new Intent(Intent.ACTION_MAIN));
		// Points the config fetch at a local port the test expects nothing to answer, so the only
		// way forward is the network-error toast.
		WebBinder.CONFIG_URL = "http://127.0.0.1:9/json/server_config.json";
		d.until(() -> d.top().getString(R.string.network_error).equals(d.toast()), 20000);
		assertTrue(d.top() instanceof Loading2Activity);
	}

	@Test
	public void aBroadFindsEachKeyByItsWholeNameAndAnEmptyOneHasNone() {
		Broad b = new Broad(new String[] { "tagname", "name" }, new Object[] { "电影", "音乐" });
		// "name" is also the tail of "tagname", so these two lookups show that a key matches only
		// by its whole name.
		assertEquals("音乐", b.getString("name"));
		assertEquals("电影", b.getString("tagname"));
		assertFalse(new Broad().has("name"));
	}

	@Test
	public void commentTimesCountTheLargestUnitOnly() {
		assertEquals("刚刚", DateUtil.countTimeByMin("2026-12-01 10:00:30", "2026-12-01 10:00:00"));
		assertEquals("45分钟前", DateUtil.countTimeByMin("2026-12-01 10:45:00", "2026-12-01 10:00:00"));
		// Two and a half hours reads as 2 hours: only whole units of the largest unit are counted.
		assertEquals("2小时前", DateUtil.countTimeByMin("2026-12-01 12:30:00", "2026-12-01 10:00:00"));
		assertEquals("1天前", DateUtil.countTimeByMin("2026-12-02 11:00:00", "2026-12-01 10:00:00"));
		// A first argument that is not a date gives back the second time, cut to minutes.
		assertEquals("2026-12-01 10:00", DateUtil.countTimeByMin("soon", "2026-12-01 10:00:00"));
	}

	@Test
	public void aSwipePastTheLastPageIsReportedOnlyWhenMovingOutIsAllowed() {
		FrameLayout host = new FrameLayout(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		ScrollWidget pages = new ScrollWidget(host.getContext());
		for (int i = 0; i < 3; i++) {
			pages.addView(new FrameLayout(host.getContext()));
		}
		final List<Integer> reported = new ArrayList<>();
		pages.setOnScreenChangeListenerDataLoad(index -> reported.add(index));
		pages.setCanMoveOut(false);
		// The three pages have indexes 0 to 2, so 3 is one past the last.
		pages.snapToScreen(3);
		assertTrue(reported.isEmpty());
		pages.setCanMoveOut(true);
		pages.snapToScreen(3);
		assertEquals(List.of(3), reported);
	}
}
