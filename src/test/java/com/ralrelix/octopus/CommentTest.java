/*
 * Exercises the comment screens against the local Backend: paging a long list and pulling to
 * refresh, the placeholder image for an article with no comments, posting and its refusals, reply
 * pages under a comment, the pop-up actions on a comment row, and deleting one's own comment.
 * Comments are seeded straight on the server with post(), and screens are opened through
 * ContentTest.open or comments(). Checks read the server's comments and likes lists directly as
 * well as the screen.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelix.pdm.net.WebRequest;
import com.ralrelix.pdm.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Empties the server for this test and keeps it, so its comments and likes lists can be
		// checked.
		backend = Device.server();
	}

	/** A comment or reply posted on the server as the app posts one; returns its id. */
	static String post(String uid, String article, String parent, String byuid, String text) {
		// A parent of "0" makes a top-level comment and a parent id makes a reply; the article id
		// and the text are encoded, and the new comment's id is read from the data object of the
		// answer.
		WebRequest r = new WebRequest(Backend.BASE);
		r.setParameter("uid", uid);
		r.setParameter("decomment_id", parent);
		r.setParameter("channel_brief_info_date", "");
		r.setParameter("channel_brief_info_id", Util.encode(article));
		r.setParameter("comment_content", Util.encode(text));
		r.setParameter("byuid", byuid);
		return Util.getString(Util.getJsonObject(r.postObject(Backend.BASE + "comment.do?method=setComment"), "data"), "comment_id");
	}

	private static Device comments(String article) {
		// The comment screen reads the article id and time from these extras.
		Intent intent = new Intent().putExtra("news_id", article).putExtra("news_time", "2026-11-15 09:39:00");
		Device d = Device.launch(CommentActivity.class, intent);
		// Lets the screen send its first list request before the caller starts waiting.
		d.run(500);
		return d;
	}

	/** The parent comment rows in the list. */
	private static int rows(Device d) {
		ViewGroup list = (ViewGroup) d.top().findViewById(R.id.listview);
		int n = 0;
		// Only children holding com_num_text are counted, so reply rows and any other children of
		// the list are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			n += list.getChildAt(i).findViewById(R.id.com_num_text) != null ? 1 : 0;
		}
		return n;
	}

	@Test
	public void commentsPageToTheEndAndAnArticleWithoutShowsTheSofa() {
		String other = Device.signIn("kim@example.com", "小金");
		// Twelve top-level comments from another account, one more than fits on the first page of
		// ten.
		for (int i = 1; i <= 12; i++) {
			post(other, "a14", "0", "0", "评论" + i);
		}
		Device.signIn("lee@example.com", "小李", "电影");
		Device d = ContentTest.open("年度电影盘点");
		d.top().findViewById(R.id.hf_btn).performClick();
		d.until(() -> d.top() instanceof CommentActivity && rows(d) == 10, 10000);
		// The newest comment is on the first page.
		assertTrue(d.texts().contains("评论12"));
		View list = d.top().findViewById(R.id.listview);
		// Each swipe drags the list up from y 400 to y 20, pulling the next page, for at most 30
		// tries.
		for (int i = 0; i < 30 && rows(d) < 12; i++) {
			d.swipe(list, 100, 400, 100, 20, 10);
			d.run(300);
		}
		assertEquals(12, rows(d));
		// The placeholder image stays hidden while the article has comments.
		assertEquals(View.GONE, d.top().findViewById(R.id.shafa_img).getVisibility());
		// pushed past the end, where nothing more comes, a pull at the top still refreshes
		d.swipe(list, 100, 400, 100, 20, 10);
		d.run(300);
		// Posted only after the list has reached its end, so it can appear only through a refresh.
		post(other, "a14", "0", "0", "评论13");
		// Swipes back down until the list sits at the top again, where a pull reaches the refresh.
		for (int i = 0; i < 30 && list.getScrollY() > 0; i++) {
			d.swipe(list, 100, 20, 100, 400, 10);
			d.run(300);
		}
		// A pull from the top must load the comment posted after the list was opened.
		d.swipe(list, 100, 40, 100, 300, 8);
		d.until(() -> d.texts().contains("评论13"), 10000);

		// No comments are posted on a13, so its list stays empty and shows the placeholder.
		Device empty = comments("a13");
		empty.until(() -> empty.top().findViewById(R.id.shafa_img).getVisibility() == View.VISIBLE, 10000);
		assertEquals(0, rows(empty));
	}

	@Test
	public void signedInUserPostsEmptyIsRefusedAndNoAccountGoesToLogin() {
		Device.signIn("mo@example.com", "小莫", "电影");
		Device d = ContentTest.open("年度电影盘点");
		d.top().findViewById(R.id.hf_btn).performClick();
		d.until(() -> d.top() instanceof CommentActivity, 10000);
		CommentActivity c = (CommentActivity) d.top();
		((EditText) c.findViewById(R.id.edittext)).setText("   ");
		c.findViewById(R.id.send_btn).performClick();
		// A text of only spaces counts as empty: the screen refuses it with a toast and sends
		// nothing.
		assertEquals(c.getString(R.string.input_comments), d.toast());

		// the user taps the box; Robolectric keeps the focused view only when told
		c.findViewById(R.id.edittext).requestFocus();
		shadowOf(c).setCurrentFocus(c.findViewById(R.id.edittext));
		((EditText) c.findViewById(R.id.edittext)).setText("第一！");
		c.findViewById(R.id.send_btn).performClick();
		// The new comment becomes the list's only row, and the server holds exactly one comment.
		d.until(() -> rows(d) == 1 && d.texts().contains("第一！"), 10000);
		assertEquals(1, backend.comments.size());
		// Back on the article, its comment count must read 1.
		d.back();
		d.until(() -> d.top() instanceof ContentActivity
				&& "1".equals(((TextView) d.top().findViewById(R.id.content_pl_text)).getText().toString()), 10000);

		com.ralrelix.octopus.service.OctopusApplication app = (com.ralrelix.octopus.service.OctopusApplication) d.top().getApplication();
		// Account state 2 followed by updateUser makes the app treat the user as signed out, as
		// the next lines show.
		app.getSqlite().upDateAccountState(2);
		app.updateUser();
		// Built straight with Robolectric rather than through Device, so the screen it starts
		// stays on its shadow to be read below.
		CommentActivity anon = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("news_id", "a14").putExtra("news_time", "")).setup().get();
		anon.findViewById(R.id.send_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(anon).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void childrenShowAndMoreLoadsTheirNextPage() {
		String a = Device.signIn("ned@example.com", "小内");
		// One top-level comment with fourteen replies, enough for a first slice and two more
		// pages.
		String parent = post(a, "a14", "0", "0", "楼主");
		for (int i = 1; i <= 14; i++) {
			post(a, "a14", parent, a, "回复" + i);
		}
		Device d = comments("a14");
		d.until(() -> d.texts().contains("回复2"), 10000);
		// Under the comment only the first two replies show at first.
		assertTrue(!d.texts().contains("回复3"));
		// tapped twice before the page comes: it comes once
		View more = d.top().findViewById(R.id.more_layout);
		more.performClick();
		more.performClick();
		// The first "more" brings replies up to the twelfth; the extra run gives any second
		// request time to land.
		d.until(() -> d.texts().contains("回复12"), 10000);
		d.run(500);
		assertTrue(!d.texts().contains("回复13"));
		// The third reply appears once, so the two taps fetched the page once.
		assertEquals(1, Collections.frequency(d.texts(), "回复3"));
		d.top().findViewById(R.id.more_layout).performClick();
		d.until(() -> d.texts().contains("回复14"), 10000);
		// After the last two replies the "more" row is gone from the screen.
		assertEquals(null, d.top().findViewById(R.id.more_layout));
	}

	/** Taps the comment until its pop-up shows: a pop-up closed by its own buttons needs two taps. */
	private static View pop(Device d, View row) {
		row.performClick();
		// window() searches the shown windows newest first; if the first tap only closed an
		// earlier pop-up, no window holds warn_text yet and a second tap opens it.
		if (d.window(R.id.warn_text) == null) {
			row.performClick();
		}
		return d.window(R.id.warn_text);
	}

	@Test
	public void popUpLikesRepliesThroughFastReplyAndReports() {
		String other = Device.signIn("oli@example.com", "小奥");
		post(other, "a14", "0", "0", "好看");
		Device.signIn("pat@example.com", "小帕", "电影");
		Device d = ContentTest.open("年度电影盘点");
		d.until(() -> d.texts().contains("好看"), 10000);
		ViewGroup pl = (ViewGroup) d.top().findViewById(R.id.pl_layout);
		// Child 1 of the article's comment area is taken as the row of the one comment posted.
		View row = pl.getChildAt(1).findViewById(R.id.main_layout);

		pop(d, row).findViewById(R.id.zan_text).performClick();
		// The row's like text becomes "1" followed by the praise word, and the server records one
		// like.
		d.until(() -> ("1" + d.top().getString(R.string.praise)).equals(((TextView) pl.getChildAt(1).findViewById(R.id.zan_text)).getText().toString()), 10000);
		assertEquals(1, backend.likes.size());

		pop(d, row).findViewById(R.id.warn_text).performClick();
		// Report only shows the report toast.
		assertEquals(d.top().getString(R.string.report), d.toast());

		pop(d, row).findViewById(R.id.reply_text).performClick();
		d.until(() -> d.top() instanceof FastReplyActivity, 10000);
		EditText edit = (EditText) d.top().findViewById(R.id.edittext);
		// The reply box opens filled with "@", the commenter's name and a colon.
		assertEquals("@小奥:", edit.getText().toString());
		edit.append("同意");
		d.top().findViewById(R.id.send_btn).performClick();
		d.until(() -> d.top() instanceof ContentActivity, 10000);
		assertEquals(2, backend.comments.size());
		// The server stores the reply under the first comment, with only the typed text as its
		// content.
		assertEquals(backend.comments.get(0).id, backend.comments.get(1).parent);
		assertEquals("同意", backend.comments.get(1).content);
		// a reply is a comment: the article's comment count grows, its like count stays
		assertEquals("2", ((TextView) d.top().findViewById(R.id.content_pl_text)).getText().toString());
		assertEquals("0", ((TextView) d.top().findViewById(R.id.content_zan_text)).getText().toString());
	}

	@Test
	public void aUserDeletesACommentOfTheirOwn() {
		String me = Device.signIn("quo@example.com", "小阙");
		post(me, "a14", "0", "0", "说错了");
		post(me, "a14", "0", "0", "留着");
		// The person screen lists the signed-in user's own comments, here the two just posted.
		Device d = Device.launch(PersonActivity.class, new Intent());
		ViewGroup mine = (ViewGroup) d.top().findViewById(R.id.listview1);
		d.until(() -> mine.getChildCount() == 2, 10000);
		View wrong = null;
		for (int i = 0; i < mine.getChildCount(); i++) {
			if (((TextView) mine.getChildAt(i).findViewById(R.id.com_text)).getText().toString().equals("说错了")) {
				wrong = mine.getChildAt(i).findViewById(R.id.main_layout);
			}
		}
		// A long press asks for confirmation in a dialog; its positive button deletes.
		wrong.performLongClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the server and the list drop to one comment, and the kept one is the other.
		d.until(() -> backend.comments.size() == 1 && mine.getChildCount() == 1, 10000);
		assertEquals("留着", backend.comments.get(0).content);
	}
}
