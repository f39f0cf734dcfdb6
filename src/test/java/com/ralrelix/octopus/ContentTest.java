/*
 * Opens articles from the home list and checks what the article screen shows and does: fields from
 * the server, like and unlike with their counts, a like while signed out, a tag opening its list,
 * a related article replacing the screen, the image viewer and its save, and a tapped
 * notification. open() is also used by CommentTest. Each test starts from an empty server and
 * signs in with the tags it needs.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelix.octopus.service.OctopusApplication;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	private Backend backend;
	private OctopusApplication app;

	@Before
	public void setUp() throws Exception {
		backend = Device.server();
		app = (OctopusApplication) RuntimeEnvironment.getApplication();
	}

	/** Home, then a tap on the row of the article with this title. */
	static Device open(String title, String... tags) {
		Device d = Device.launcher();
		// The home list loads from the server, so the title may take a while to appear.
		d.until(() -> d.top() instanceof MainActivity && d.texts().contains(title), 20000);
		ViewGroup main = (ViewGroup) d.top().findViewById(R.id.main_layout);
		// The list of the current page is taken from the last child of main_layout.
		ViewGroup list = (ViewGroup) main.getChildAt(main.getChildCount() - 1).findViewById(R.id.page_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.content_title_text);
			if (t != null && t.getText().toString().equals(title)) {
				// Tapped through Device.tap so the touch goes through the list as a user's would;
				// the row's top minus the list's scroll gives a point inside that row on the list.
				d.tap(list, 20, list.getChildAt(i).getTop() + 5 - list.getScrollY());
				break;
			}
		}
		d.until(() -> d.top() instanceof ContentActivity && d.texts().contains(title), 20000);
		return d;
	}

	private static String text(Device d, int id) {
		return ((TextView) d.top().findViewById(id)).getText().toString();
	}

	@Test
	public void articleFromTheListShowsWhatTheServerSent() {
		// Four comments from another account on the article opened below.
		String other = Device.signIn("eve@example.com", "小伊");
		for (int i = 1; i <= 4; i++) {
			CommentTest.post(other, "a12", "0", "0", "第" + i + "条评论");
		}
		Device.signIn("fay@example.com", "小菲", "演唱会", "今日头条");
		Device d = open("演唱会季来了：本月演出一览");
		// The article's tags are joined with " · ".
		assertEquals("演唱会 · 今日头条", text(d, R.id.content_tag_text));
		assertEquals("电影杂志  2026-11-17", text(d, R.id.content_from_text));
		// The count shows all four comments, but only the newest sits in the preview and the rest
		// are behind the more button.
		assertEquals("4", text(d, R.id.content_pl_text));
		assertTrue(d.texts().contains("第4条评论"));
		assertFalse(d.texts().contains("第1条评论"));
		assertEquals(View.VISIBLE, d.top().findViewById(R.id.more_btn).getVisibility());
		assertTrue(d.texts().contains("陈绍康巡演首站开票即售罄"));
		ViewGroup res = (ViewGroup) d.top().findViewById(R.id.resource_layout);
		// The article body is four children, the first a text paragraph.
		assertEquals(4, res.getChildCount());
		assertTrue(((TextView) res.getChildAt(0)).getText().toString().startsWith("本月演出众多"));
	}

	@Test
	public void likeAndUnlikeChangeTheCountAndTheServerAndAFailedLikeSaysWhy() {
		Device.signIn("gus@example.com", "小古", "电影");
		Device d = open("年度电影盘点");
		d.top().findViewById(R.id.zan_btn).performClick();
		// The like count goes to 1, the server records the like and a toast confirms it; a second
		// tap undoes both.
		d.until(() -> text(d, R.id.content_zan_text).equals("1"), 10000);
		assertEquals(1, backend.likes.size());
		assertEquals(d.top().getString(R.string.your_praised), d.toast());
		d.top().findViewById(R.id.zan_btn).performClick();
		d.until(() -> text(d, R.id.content_zan_text).equals("0"), 10000);
		assertEquals(0, backend.likes.size());

		// State 2 with updateUser signs the user out; a like then only shows a toast and the
		// server keeps no like.
		app.getSqlite().upDateAccountState(2);
		app.updateUser();
		d.top().findViewById(R.id.zan_btn).performClick();
		d.until(() -> "请先登录".equals(d.toast()), 10000);
		assertEquals(0, backend.likes.size());
	}

	@Test
	public void aTagOpensItsListAndARelatedArticleOpensInPlace() {
		Device.signIn("hal@example.com", "小哈", "电影");
		Device d = open("年度电影盘点");
		ContentActivity first = (ContentActivity) d.top();
		View related = null;
		ViewGroup similar = (ViewGroup) first.findViewById(R.id.smilar_layout);
		for (int i = 0; i < similar.getChildCount(); i++) {
			if (((TextView) similar.getChildAt(i)).getText().toString().equals("徐靓首次担任电影女主角")) {
				related = similar.getChildAt(i);
			}
		}
		related.performClick();
		// The related article opens in a new article screen, and the first one finishes.
		d.until(() -> d.top() instanceof ContentActivity && d.top() != first && d.texts().contains("徐靓首次担任电影女主角"), 10000);
		assertTrue(first.isFinishing());

		TextView tags = (TextView) d.top().findViewById(R.id.content_tag_text);
		// The span over the first two characters belongs to the first tag; clicking it opens the
		// home screen titled with that tag.
		ClickableSpan star = ((Spanned) tags.getText()).getSpans(0, 2, ClickableSpan.class)[0];
		star.onClick(tags);
		d.until(() -> d.top() instanceof MainActivity && text(d, R.id.title_text).equals("徐靓"), 10000);
	}

	@Test
	public void anImageOpensAtItsIndexMovesSaysTheEndsAndSaves() throws Exception {
		Device.signIn("ida@example.com", "小艾", "演唱会");
		Device d = open("演唱会季来了：本月演出一览");
		ViewGroup res = (ViewGroup) d.top().findViewById(R.id.resource_layout);
		((ViewGroup) res.getChildAt(2)).getChildAt(0).performClick();
		d.until(() -> d.top() instanceof ImageActivity, 10000);
		assertEquals(1, d.top().getIntent().getIntExtra("index", -1));
		View page = d.top().findViewById(R.id.w_image_layout);
		d.swipe(page, 250, 200, 20, 200, 4);
		// A swipe to the left at index 1 meets the last image, and two swipes to the right pass
		// the first, so the article holds two images.
		assertEquals(d.top().getString(R.string.alread_last), d.toast());
		d.swipe(d.top().findViewById(R.id.w_image_layout), 20, 200, 250, 200, 4);
		d.swipe(d.top().findViewById(R.id.w_image_layout), 20, 200, 250, 200, 4);
		assertEquals(d.top().getString(R.string.alread_first), d.toast());

		File saved = new File(Const.PATH_DOWNlOAD + "/a2.png");
		// Deleted first so its presence afterwards can only come from this save; the run lets
		// pending work on the screen finish first.
		saved.delete();
		d.run(1000);
		d.top().findViewById(R.id.img_ac_cut_btn).performClick();
		assertTrue(saved.exists() && saved.length() > 0);
	}

	@Test
	public void aTappedNotificationOpensItsArticleOrElseTheLauncher() {
		Device.signIn("jo@example.com", "小乔", "电影");
		Device d = new Device();
		// A notification-opened broadcast whose extra JSON names an article opens that article.
		Intent open = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"news_id\":\"a7\",\"news_date\":\"2026-11-22 14:42:00\"}");
		app.sendBroadcast(open);
		d.until(() -> d.top() instanceof ContentActivity && d.texts().contains("徐靓首次担任电影女主角"), 20000);

		// An extra with no article id leads to the launcher path, shown as either the loading
		// screen or home.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		d.until(() -> d.top() instanceof Loading2Activity || d.top() instanceof MainActivity, 20000);
	}
}
