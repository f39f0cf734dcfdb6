/*
 * Tests the side menu that MainActivity opens through list_btn and the screens reached from it:
 * moving tags between the user's section and the recommended one, folding sections, the
 * collection, the subscription centre with its search, a single tag's screen and the apps entry.
 * Each test signs an account in on the Backend from setUp, mostly through menu(), then checks the
 * local table through the application and the server through the backend's users map. Tag changes
 * finish asynchronously, so the waits poll ListActivity.taging until it turns false before the
 * next tap.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.pdm.net.WebRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private Backend backend;
	private OctopusApplication app;

	@Before
	public void setUp() throws Exception {
		backend = Device.server();
		app = (OctopusApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Signs in with the given tags, waits for the main screen to show more than five texts, then
	 * opens the menu and waits for it to list "今日头条".
	 */
	private static Device menu(String... tags) {
		Device.signIn("quinn@example.com", "小昆", tags);
		Device d = Device.launcher();
		d.until(() -> d.top() instanceof MainActivity && d.texts().size() > 5, 20000);
		d.top().findViewById(R.id.list_btn).performClick();
		d.until(() -> d.top() instanceof ListActivity && d.texts().contains("今日头条"), 10000);
		return d;
	}

	/** The tag row with this name in a section of the menu or the subscription centre. */
	private static View row(Device d, int section, String name) {
		// Every direct child of the section must hold a tag_name_text, or the lookup fails; the
		// first row whose text equals the name is returned, and null if there is none.
		ViewGroup g = (ViewGroup) d.top().findViewById(section);
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView t = (TextView) g.getChildAt(i).findViewById(R.id.tag_name_text);
			if (t.getText().toString().equals(name)) {
				return g.getChildAt(i);
			}
		}
		return null;
	}

	private static String title(Device d) {
		return ((TextView) d.top().findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void menuListsTagsMovesThemBetweenMineAndRecommendedAndFoldsSections() {
		Device d = menu("电影");
		assertTrue(d.texts().contains("小昆"));
		assertTrue(row(d, R.id.my_content_layout, "电影") != null);
		assertTrue(row(d, R.id.cmd_content_layout, "音乐") != null);

		// Switching a recommended row moves it into the user's section; the wait also covers the
		// server and local updates checked next.
		row(d, R.id.cmd_content_layout, "音乐").findViewById(R.id.tag_switch_btn).performClick();
		d.until(() -> row(d, R.id.my_content_layout, "音乐") != null && !ListActivity.taging, 10000);
		assertEquals(null, row(d, R.id.cmd_content_layout, "音乐"));
		assertTrue(app.getSqlite().hasTag("音乐"));
		assertTrue(backend.users.get(app.getServerId()).tags.contains("音乐"));

		row(d, R.id.my_content_layout, "电影").findViewById(R.id.tag_switch_btn).performClick();
		d.until(() -> !backend.users.get(app.getServerId()).tags.contains("电影") && !ListActivity.taging, 10000);
		assertFalse(app.getSqlite().hasTag("电影"));
		// Closing and reopening the menu rebuilds it, so the tag just removed shows up among the
		// recommended rows.
		d.top().findViewById(R.id.close_btn).performClick();
		d.until(() -> d.top() instanceof MainActivity, 10000);
		d.top().findViewById(R.id.list_btn).performClick();
		d.until(() -> d.top() instanceof ListActivity && row(d, R.id.cmd_content_layout, "电影") != null, 10000);

		View mine = d.top().findViewById(R.id.my_content_layout);
		d.top().findViewById(R.id.my_switch_btn).performClick();
		// Folding ends with the section GONE only after a wait, while unfolding is checked as
		// VISIBLE straight after the click.
		d.until(() -> mine.getVisibility() == View.GONE, 5000);
		d.top().findViewById(R.id.my_switch_btn).performClick();
		assertEquals(View.VISIBLE, mine.getVisibility());

		// folded, then back from the settings: the sections show open, as they are placed
		d.top().findViewById(R.id.my_switch_btn).performClick();
		d.until(() -> mine.getVisibility() == View.GONE, 5000);
		d.top().findViewById(R.id.set_btn).performClick();
		d.until(() -> d.top() instanceof SetActivity, 5000);
		d.back();
		d.until(() -> d.top() instanceof ListActivity, 5000);
		assertEquals(View.VISIBLE, mine.getVisibility());

		// the app section's switch tapped twice within one slide
		View apps = d.top().findViewById(R.id.app_switch_btn);
		apps.performClick();
		apps.performClick();
		d.run(500);
		// The second tap undoes the first, so the section ends open as it started.
		assertEquals(View.VISIBLE, d.top().findViewById(R.id.app_content_layout).getVisibility());
	}

	@Test
	public void aTagOpensItsListAndMySubscriptionsReturnsHome() {
		Device d = menu("电影", "音乐");
		row(d, R.id.my_content_layout, "电影").performClick();
		d.until(() -> d.top() instanceof MainActivity && title(d).equals("电影") && d.texts().contains("年度电影盘点")
				&& !d.texts().contains("本周新歌推荐：十首值得循环的歌"), 10000);
		d.top().findViewById(R.id.list_btn).performClick();
		d.until(() -> d.top() instanceof ListActivity, 10000);
		d.top().findViewById(R.id.my_layout).performClick();
		d.until(() -> d.top() instanceof MainActivity && title(d).equals("八爪鱼") && d.texts().contains("本周新歌推荐：十首值得循环的歌"), 10000);
	}

	@Test
	public void collectionListsOpensAndRemovesAfterConfirming() {
		Device d = menu("电影");
		for (String id : new String[] { "a7", "a14" }) {
			// Each request stores a collection entry straight on the backend (type 1, empty tag)
			// for the signed-in user, before the collection screen is opened.
			WebRequest r = new WebRequest(Backend.BASE);
			r.setParameter("uid", app.getServerId());
			r.setParameter("tag", "");
			r.setParameter("channel_brief_info_id", id);
			r.setParameter("type", 1);
			r.postObject(Backend.BASE + "user.do?method=setCollectInfo");
		}
		d.top().findViewById(R.id.save_layout).performClick();
		d.until(() -> d.top() instanceof MainActivity && title(d).equals("我的收藏") && d.texts().contains("年度电影盘点")
				&& d.texts().contains("徐靓首次担任电影女主角"), 10000);

		ViewGroup main = (ViewGroup) d.top().findViewById(R.id.main_layout);
		View list = main.getChildAt(0).findViewById(R.id.page_listview);
		long down = SystemClock.uptimeMillis();
		// A press held 800 at one point, with the clock run in between, makes a long press that
		// opens the confirm dialog.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 10, 0));
		d.run(800);
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 20, 10, 0));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// The negative button confirms the removal here; the wait needs the backend down to one
		// entry and that row gone from the list.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		d.until(() -> backend.users.get(app.getServerId()).collect.size() == 1 && !d.texts().contains("年度电影盘点")
				&& d.texts().contains("徐靓首次担任电影女主角"), 10000);

		// The tap at the same point now lands on the remaining row and opens it.
		d.tap(list, 20, 10);
		d.until(() -> d.top() instanceof ContentActivity && d.texts().contains("徐靓首次担任电影女主角"), 10000);
	}

	@Test
	public void subscriptionCentreListsSearchesSubscribesAndUnsubscribes() {
		Device d = menu("电影");
		d.top().findViewById(R.id.sub_btn).performClick();
		d.until(() -> d.top() instanceof CoreActivity && row(d, R.id.scroll_layout, "新歌速递") != null, 10000);
		// The subscription centre lists fifteen channels before any search.
		assertEquals(15, ((ViewGroup) d.top().findViewById(R.id.scroll_layout)).getChildCount());

		// two searches in flight for the same channels: one reply's rows stay
		((EditText) d.top().findViewById(R.id.search_text)).setText("电 ");
		((EditText) d.top().findViewById(R.id.search_text)).setText("电");
		d.until(() -> ((ViewGroup) d.top().findViewById(R.id.scroll_layout)).getChildCount() == 2, 10000);
		// Running on after the count reaches two shows no later reply adds its rows again.
		d.run(500);
		assertEquals(2, ((ViewGroup) d.top().findViewById(R.id.scroll_layout)).getChildCount());
		row(d, R.id.scroll_layout, "电视剧").findViewById(R.id.tag_switch_btn).performClick();
		d.until(() -> app.getSqlite().hasTag("电视剧") && !ListActivity.taging, 10000);
		assertTrue(backend.users.get(app.getServerId()).tags.contains("电视剧"));
		row(d, R.id.scroll_layout, "电影").findViewById(R.id.tag_switch_btn).performClick();
		d.until(() -> !app.getSqlite().hasTag("电影"), 10000);
		assertFalse(backend.users.get(app.getServerId()).tags.contains("电影"));

		// the emptied box brings back the whole list, whose buttons follow their own tags
		((EditText) d.top().findViewById(R.id.search_text)).setText("");
		d.until(() -> ((ViewGroup) d.top().findViewById(R.id.scroll_layout)).getChildCount() == 15 && !ListActivity.taging, 10000);
		View gossip = row(d, R.id.scroll_layout, "八卦").findViewById(R.id.tag_switch_btn);
		gossip.performClick();
		d.until(() -> app.getSqlite().hasTag("八卦") && !ListActivity.taging, 10000);
		// The button's background comes from liebiao_xuanzhong once its tag is subscribed.
		assertEquals(R.drawable.liebiao_xuanzhong, shadowOf(gossip.getBackground()).getCreatedFromResId());
	}

	@Test
	public void tagScreenListsRefreshesLoadsMoreAndSubscribes() {
		// Signed in with no tags, so the tag screen's subscribe button has something to add.
		Device.signIn("rae@example.com", "小芮");
		Device d = Device.launch(TagActivity.class, new Intent().putExtra("tag", "音乐"));
		ViewGroup list = (ViewGroup) d.top().findViewById(R.id.listview);
		d.until(() -> list.getChildCount() == 4 && d.texts().contains("夏后与乐队合作新曲"), 10000);
		for (int i = 0; i < 2; i++) {
			d.swipe(list, 100, 40, 100, 300, 8);
			d.run(300);
		}
		// Two pulls at the top refresh without growing the list past its four children.
		assertEquals(4, list.getChildCount());
		// pushed past the end, then pulled: the refresh still runs and takes its header away again
		for (int i = 0; i < 2; i++) {
			d.swipe(list, 100, 400, 100, 20, 10);
			d.run(300);
		}
		d.swipe(list, 100, 40, 100, 300, 8);
		d.run(300);
		assertEquals(4, list.getChildCount());

		View sub = d.top().findViewById(R.id.sub_btn);
		sub.performClick();
		d.until(() -> sub.getVisibility() == View.GONE, 10000);
		assertTrue(backend.users.get(app.getServerId()).tags.contains("音乐"));
	}

	@Test
	public void recommendedAppsOpenTheExchangeWithNoAds() {
		Device d = menu("电影");
		d.top().findViewById(R.id.app_layout).performClick();
		d.until(() -> d.top() instanceof UmengActivity, 10000);
		// The exchange list's adapter holds no entries.
		assertEquals(0, ((ListView) d.top().findViewById(R.id.more_list_ad)).getAdapter().getCount());
	}
}
