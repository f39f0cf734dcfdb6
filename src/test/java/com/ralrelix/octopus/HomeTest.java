package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelix.octopus.page.ListPage;
import com.ralrelix.octopus.page.Page;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.pdm.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Device.server();
	}

	private static Device home(String... tags) {
		Device.signIn("dee@example.com", "小迪", tags);
		Device d = Device.launcher();
		d.until(() -> d.top() instanceof MainActivity && rows(d) > 0, 20000);
		return d;
	}

	private static ViewGroup list(Device d) {
		ViewGroup main = (ViewGroup) d.top().findViewById(R.id.main_layout);
		return (ViewGroup) main.getChildAt(main.getChildCount() - 1).findViewById(R.id.page_listview);
	}

	/** The article rows now in the list, header and footer left out. */
	private static int rows(Device d) {
		ViewGroup list = list(d);
		int n = 0;
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			n += list.getChildAt(i).findViewById(R.id.content_title_text) != null ? 1 : 0;
		}
		return n;
	}

	/**
	 * A finger on the list moving from one height to another in steps 16 ms apart, lifted at the
	 * last one or held there; returns the time of the last step.
	 */
	private static long drag(View list, int y0, int y1, int steps, boolean lift) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= steps; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / steps, 0));
		}
		if (lift) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * steps, MotionEvent.ACTION_UP, 100, y1, 0));
		}
		return t + 16 * steps;
	}

	private static String title(Device d) {
		return ((TextView) d.top().findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void homeListsSubscriptionsRefreshesFromPageOneAndLoadsMoreUntilTheEnd() {
		Device d = home("电影", "音乐", "今日头条", "演唱会", "电视剧");
		assertEquals("八爪鱼", title(d));
		assertTrue(d.texts().contains("电影节闭幕：三部新片获奖"));
		assertEquals(10, rows(d));

		// a fast fling that would pass the end stops at the end
		View list = list(d);
		int end = ((ViewGroup) list).getChildAt(9).getBottom() - list.getHeight();
		list.scrollTo(0, end - 1000);
		drag(list, 300, 100, 3, true);
		d.run(1000);
		assertEquals(end, list.getScrollY());
		list.scrollTo(0, 0);

		// pulled down at the top twice: the second pull asks for page one again; while the server
		// can't be reached that fails, and the next pull, its header showing, rebuilds the list
		String base = WebBinder.BASE_URL;
		WebBinder.BASE_URL = "http://127.0.0.1:9/";
		for (int i = 0; i < 2; i++) {
			d.swipe(list, 100, 40, 100, 300, 8);
			d.run(500);
		}
		WebBinder.BASE_URL = base;
		OctopusApplication app = (OctopusApplication) RuntimeEnvironment.getApplication();
		backend.users.get(app.getServerId()).tags.add("八卦");
		long held = drag(list, 40, 300, 6, false);
		assertNotNull(list.findViewById(R.id.refresh));
		list.dispatchTouchEvent(MotionEvent.obtain(held, held, MotionEvent.ACTION_UP, 100, 300, 0));
		d.until(() -> d.texts().contains("八卦：片场花絮曝光"), 10000);
		d.run(1000);
		assertEquals(10, rows(d));
		assertTrue(d.texts().contains("八卦：片场花絮曝光"));
		assertEquals(0, list.getScrollY());

		// pushed up past the bottom: the next page is appended, and after it there is no more
		for (int i = 0; i < 20 && rows(d) < 13; i++) {
			d.swipe(list, 100, 400, 100, 20, 10);
			d.run(300);
		}
		assertEquals(13, rows(d));
		for (int i = 0; i < 4; i++) {
			d.swipe(list, 100, 400, 100, 20, 10);
			d.run(300);
		}
		assertEquals(13, rows(d));

		// after the end, a pull at the top still refreshes from page one, and a tap opens the row tapped
		for (int i = 0; i < 20 && list.getScrollY() > 0; i++) {
			d.swipe(list, 100, 20, 100, 400, 10);
			d.run(300);
		}
		d.swipe(list, 100, 40, 100, 300, 8);
		d.until(() -> rows(d) == 10, 10000);
		View row = ((ViewGroup) list).getChildAt(2);
		String tapped = ((TextView) row.findViewById(R.id.content_title_text)).getText().toString();
		d.tap(list, 20, row.getTop() + 5 - list.getScrollY());
		d.until(() -> d.top() instanceof ContentActivity && d.texts().contains(tapped), 10000);
	}

	@Test
	public void swipingSwitchesToTheNextTagAndBackReturnsHome() {
		Device d = home("电影", "音乐");
		d.swipe(list(d), 300, 200, 20, 205, 5);
		d.until(() -> title(d).equals("电影") && d.texts().contains("年度电影盘点") && !d.texts().contains("本周新歌推荐：十首值得循环的歌"), 10000);
		// to the second tag and back: the next swipe goes on to the second tag again
		for (int i = 0; i < 2; i++) {
			d.swipe(list(d), 300, 200, 20, 205, 5);
			d.until(() -> title(d).equals("音乐"), 10000);
			d.back();
			d.until(() -> title(d).equals("电影"), 10000);
		}

		d.back();
		d.until(() -> title(d).equals("八爪鱼") && d.texts().contains("本周新歌推荐：十首值得循环的歌"), 10000);
	}

	@Test
	public void subscribeButtonSendsTheShownTagAndHides() {
		Device d = home("电影");
		View sub = d.top().findViewById(R.id.sub_btn);
		assertEquals(View.GONE, sub.getVisibility());
		Page.start(d.top(), ListPage.class, 0, new String[] { "name" }, new Object[] { "综艺" });
		d.until(() -> title(d).equals("综艺") && sub.getVisibility() == View.VISIBLE, 10000);
		sub.performClick();
		d.until(() -> sub.getVisibility() == View.GONE, 10000);
		OctopusApplication app = (OctopusApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.getSqlite().hasTag("综艺"));
		assertTrue(backend.users.get(app.getServerId()).tags.contains("综艺"));
	}

	@Test
	public void helpShowsUntilDismissedAndBackNeedsASecondPress() {
		Device d = home("电影");
		View help = d.top().findViewById(R.id.help_img);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		d.until(() -> help.getVisibility() == View.GONE, 5000);

		// the default picture of a row without its own, which the home screen gives back when it closes
		Util.getDefaultPicImage(d.top());
		d.back();
		assertEquals(d.top().getString(R.string.double_click_exit), d.toast());
		assertFalse(d.top().isFinishing());
		d.back();
		assertTrue(d.top() == null || !(d.top() instanceof MainActivity));

		Device again = Device.launcher();
		again.until(() -> again.top() instanceof MainActivity, 20000);
		assertEquals(View.GONE, again.top().findViewById(R.id.help_img).getVisibility());
		assertFalse(Util.getDefaultPicImage(again.top()).isRecycled());
	}
}
