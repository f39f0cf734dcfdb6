/*
 * Robolectric tests of the account flows against a local test server. Each test seeds server data
 * with direct requests, drives the activities through the test Device by clicks, typed text,
 * swipes and dispatched touches, and waits with until for asynchronous results. The flows covered
 * are login validation, registration, Sina and Tencent sign-in, binding, the head change and
 * logout, and the person centre's three lists. Assertions read the app's stored account, the shown
 * views and toasts, and the server's own records.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelix.octopus.entity.InitOver;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.octopus.widget.ETWidget;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.weibo.sdk.android.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Backend backend;
	private OctopusApplication app;

	@Before
	public void setUp() throws Exception {
		// Each test gets the server handle it inspects, and the application whose stored account
		// the assertions read.
		backend = Device.server();
		app = (OctopusApplication) RuntimeEnvironment.getApplication();
	}

	/** Home without an account, then the menu and the person centre. */
	private static Device person() {
		// Marking the start flow as over lets the launcher go straight to MainActivity; more than
		// five texts is taken as its content having loaded.
		new InitOver(RuntimeEnvironment.getApplication()).setIsOver(true);
		Device d = Device.launcher();
		d.until(() -> d.top() instanceof MainActivity && d.texts().size() > 5, 20000);
		d.top().findViewById(R.id.list_btn).performClick();
		d.until(() -> d.top() instanceof ListActivity, 10000);
		d.top().findViewById(R.id.person_btn).performClick();
		d.until(() -> d.top() instanceof PersonActivity, 10000);
		return d;
	}

	private static void type(Activity a, int id, String text) {
		((ETWidget) a.findViewById(id)).setText(text);
	}

	/** The liked-item rows in a list, its footer left out. */
	private static int rows(ViewGroup list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows holding a text view count, which leaves out the list footer.
			n += list.getChildAt(i).findViewById(R.id.text) != null ? 1 : 0;
		}
		return n;
	}

	/** A like of the user on the article ("0") or on one of its comments, as the app sends it. */
	private static void like(String uid, String article, String comment) {
		com.ralrelix.pdm.net.WebRequest like = new com.ralrelix.pdm.net.WebRequest(Backend.BASE);
		like.setParameter("uid", uid);
		like.setParameter("channel_brief_info_id", article);
		like.setParameter("comment_id", comment);
		// The like is posted straight to the server with the same fields the app uses, so no
		// screen is involved in seeding.
		like.setParameter("dctype", 1);
		like.postObject(Backend.BASE + "user.do?method=propStamp");
	}

	@Test
	public void loginRefusesBadFieldsShowsServerMessageThenSignsInEverywhere() {
		String sam = Device.signIn("sam@example.com", "小山");
		String other = com.ralrelix.pdm.util.Util.getString(Device.register("sue@example.com", "pw", "小苏"), "uid");
		// Sam gets one liked comment and a liked reply to it, plus likes on articles a1 to a14:
		// sixteen likes in all.
		String said = CommentTest.post(sam, "a14", "0", "0", "我说");
		like(sam, "a14", said);
		like(sam, "a14", CommentTest.post(other, "a14", said, sam, "回你"));
		for (int i = 1; i <= 14; i++) {
			like(sam, "a" + i, "0");
		}
		// After the stored account is set to state 2 and reloaded, the person centre sends the
		// comments tab to LoginActivity, as asserted below.
		app.getSqlite().upDateAccountState(2);
		app.updateUser();
		Device d = person();
		d.top().findViewById(R.id.com_text).performClick();
		d.until(() -> d.top() instanceof LoginActivity, 10000);
		Activity login = d.top();
		// The form checks run in this order: empty email, malformed email, empty password, and
		// only then the server, whose own message comes back as the toast.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.please_non_input_email), d.toast());
		type(login, R.id.email_etwidget, "sam");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.please_input_email), d.toast());
		type(login, R.id.email_etwidget, "sam@example.com");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(login.getString(R.string.please_non_input_password), d.toast());
		type(login, R.id.password_etwidget, "nope");
		login.findViewById(R.id.login_btn).performClick();
		d.until(() -> "密码错误".equals(d.toast()), 10000);

		type(login, R.id.password_etwidget, "pw");
		login.findViewById(R.id.login_btn).performClick();
		// the comments come, and the empty picture the likes showed before goes
		d.until(() -> d.top() instanceof PersonActivity && d.top().findViewById(R.id.listview1).getVisibility() == View.VISIBLE
				&& ((ViewGroup) d.top().findViewById(R.id.listview1)).getChildCount() > 0, 10000);
		assertEquals(View.GONE, d.top().findViewById(R.id.nodata).getVisibility());
		assertEquals("小山", app.getName());
		// the likes and messages lists load the signed-in user's from their first page; the likes,
		// more than a screen of them, page on
		d.top().findViewById(R.id.zan_text).performClick();
		ViewGroup likes = (ViewGroup) d.top().findViewById(R.id.listview2);
		// The first page of likes holds 15 of the 16; swiping, at most ten times, must bring the
		// sixteenth.
		d.until(() -> rows(likes) == 15, 10000);
		for (int i = 0; i < 10 && rows(likes) < 16; i++) {
			d.swipe(likes, 100, 400, 100, 20, 10);
			d.run(300);
		}
		assertEquals(16, rows(likes));
		d.top().findViewById(R.id.msg_text).performClick();
		// The single message is the other user's reply to Sam's comment.
		d.until(() -> ((ViewGroup) d.top().findViewById(R.id.listview3)).getChildCount() == 1, 10000);
		d.back();
		d.until(() -> d.top() instanceof ListActivity, 10000);
		d.top().findViewById(R.id.close_btn).performClick();
		d.until(() -> d.top() instanceof MainActivity, 10000);
		d.top().findViewById(R.id.list_btn).performClick();
		// After the round trip, the menu shows the signed-in name.
		d.until(() -> d.top() instanceof ListActivity && d.texts().contains("小山"), 10000);
	}

	@Test
	public void registrationRefusesATakenEmailAndStoresTheNewAccount() {
		Device.signIn("tia@example.com", "先到");
		app.getSqlite().upDateAccountState(2);
		app.updateUser();
		Device d = Device.launch(LoginActivity.class, new Intent());
		d.top().findViewById(R.id.register_btn).performClick();
		d.until(() -> d.top() instanceof RegisterActivity, 10000);
		Activity reg = d.top();
		type(reg, R.id.name_etwidget, "后到");
		type(reg, R.id.email_etwidget, "tia@example.com");
		type(reg, R.id.password_etwidget, "pw2");
		reg.findViewById(R.id.btn).performClick();
		// A second account on the same address is refused with the server's message, and the form
		// stays open.
		d.until(() -> "该邮箱已被注册".equals(d.toast()), 10000);
		type(reg, R.id.email_etwidget, "uma@example.com");
		reg.findViewById(R.id.btn).performClick();
		// With a free address the screen closes itself and the app holds the new account's email
		// and name.
		d.until(() -> reg.isFinishing(), 10000);
		assertEquals("uma@example.com", app.getEmail());
		assertEquals("后到", app.getName());
	}

	@Test
	public void sinaAndTencentSignInBindTheAccountAndForgottenPasswordOpensTheResetPage() {
		Weibo.setIdentity("w9", "微博小九", "");
		Device d = Device.launch(LoginActivity.class, new Intent());
		d.top().findViewById(R.id.sina_layout).performClick();
		d.until(() -> !app.getServerId().equals(""), 10000);
		// A Sina sign-in is stored as type 100 with the Weibo name and a saved Sina token.
		assertEquals(100, app.getType());
		assertEquals("微博小九", app.getName());
		assertNotNull(app.getSqlite().getSinaToken(app.getServerId()));

		AuthHelper.setIdentity("q7", "腾讯小七", "http://127.0.0.1:18090/images/a4");
		Device t = Device.launch(LoginActivity.class, new Intent());
		t.top().findViewById(R.id.qq_layout).performClick();
		// A Tencent sign-in is stored as type 200, the type Authorize registers with.
		t.until(() -> app.getType() == 200, 10000);
		assertEquals("腾讯小七", app.getName());
		assertNotNull(app.getSqlite().getQQToken(app.getServerId()));
		// the app asks for the head with a size appended, as Tencent's head addresses take
		Device account = Device.launch(AccountActivity.class, new Intent());
		// The avatar is shown once it loads, which needs the head address the app builds from the
		// Tencent one.
		account.until(() -> ((ImageView) account.top().findViewById(R.id.icon)).getDrawable() != null, 10000);

		// The reset address is pointed at a page on the test server, and the forgotten-password
		// link must load exactly it.
		Const.HTTP_RESET = Backend.ROOT + "files/reset.html";
		Device r = Device.launch(LoginActivity.class, new Intent());
		r.top().findViewById(R.id.getpw_text).performClick();
		r.until(() -> r.top() instanceof WebActivity, 10000);
		assertEquals(Const.HTTP_RESET, shadowOf(((android.webkit.WebView) r.top().findViewById(R.id.webview))).getLastLoadedUrl());
	}

	@Test
	public void accountScreenBindsUnbindsChangesTheHeadAndLogsOut() throws Exception {
		Device.signIn("vic@example.com", "小维");
		Device d = Device.launch(AccountActivity.class, new Intent());
		assertEquals("vic@example.com", ((TextView) d.top().findViewById(R.id.type_text)).getText().toString());

		Weibo.setIdentity("w5", "微博五", "");
		// Each button toggles its binding: the first click stores a token, the second removes it.
		d.top().findViewById(R.id.sina_btn).performClick();
		d.until(() -> app.getSqlite().getSinaToken(app.getServerId()) != null, 10000);
		d.top().findViewById(R.id.sina_btn).performClick();
		assertNull(app.getSqlite().getSinaToken(app.getServerId()));
		AuthHelper.setIdentity("q5", "腾讯五", "");
		d.top().findViewById(R.id.qq_btn).performClick();
		assertNotNull(app.getSqlite().getQQToken(app.getServerId()));
		d.top().findViewById(R.id.qq_btn).performClick();
		assertNull(app.getSqlite().getQQToken(app.getServerId()));
		// The third click binds QQ again, so logout below has a token to clear.
		d.top().findViewById(R.id.qq_btn).performClick();

		d.top().findViewById(R.id.icon).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first dialog item leads to a gallery pick, seen as an ACTION_PICK intent the app
		// sends outside.
		shadowOf(choose).clickOnItem(0);
		d.until(() -> !d.outside.isEmpty(), 10000);
		Intent pick = d.outside.get(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File("stubs/server/data/images/a4");
		// A file Uri stands in for the gallery answer; HeadActivity copies it, uploads it and
		// stores the address the server returns.
		shadowOf(d.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
		d.until(() -> app.getHeadurl().startsWith(Backend.ROOT + "head/"), 10000);
		// The stored address must be the one the server recorded for this user.
		assertEquals(app.getHeadurl(), backend.users.get(app.getServerId()).avatar);
		d.until(() -> d.top() instanceof AccountActivity && ((ImageView) d.top().findViewById(R.id.icon)).getDrawable() != null, 10000);

		d.top().findViewById(R.id.loginout_btn).performClick();
		// Logout leaves no server id, and no QQ token is found under the empty id.
		assertEquals("", app.getServerId());
		assertNull(app.getSqlite().getQQToken(""));
	}

	@Test
	public void personCentreListsMyCommentsLikesAndMessagesAndRemovesThem() {
		String other = Device.signIn("xia@example.com", "小夏");
		String me = Device.signIn("wes@example.com", "小卫", "电影");
		String mine = null;
		for (int i = 1; i <= 11; i++) {
			// Eleven comments make a first page of ten plus one more loaded by swiping, at most
			// thirty times; the last comment gets a reply, which becomes the one message.
			mine = CommentTest.post(me, "a14", "0", "0", "我的评论" + i);
		}
		CommentTest.post(other, "a14", mine, me, "回你");
		like(me, "a7", "0");

		Device d = Device.launch(PersonActivity.class, new Intent());
		ViewGroup comments = (ViewGroup) d.top().findViewById(R.id.listview1);
		d.until(() -> comments.getChildCount() == 10, 10000);
		for (int i = 0; i < 30 && comments.getChildCount() < 11; i++) {
			d.swipe(comments, 100, 400, 100, 20, 10);
			d.run(300);
		}
		assertEquals(11, comments.getChildCount());

		d.top().findViewById(R.id.zan_text).performClick();
		ViewGroup likes = (ViewGroup) d.top().findViewById(R.id.listview2);
		d.until(() -> likes.getChildCount() == 1, 10000);
		long down = android.os.SystemClock.uptimeMillis();
		// A press held 800 ms at one point counts as a long press and opens the delete dialog,
		// confirmed with its positive button.
		likes.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 20, 10, 0));
		d.run(800);
		likes.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 800, android.view.MotionEvent.ACTION_UP, 20, 10, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the only like empties the server's likes, the list, and shows the empty
		// picture.
		d.until(() -> backend.likes.isEmpty() && d.top().findViewById(R.id.nodata).getVisibility() == View.VISIBLE
				&& likes.getChildCount() == 0, 10000);

		d.top().findViewById(R.id.msg_text).performClick();
		ViewGroup messages = (ViewGroup) d.top().findViewById(R.id.listview3);
		d.until(() -> messages.getChildCount() == 1, 10000);
		down = android.os.SystemClock.uptimeMillis();
		messages.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 20, 10, 0));
		d.run(800);
		messages.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 800, android.view.MotionEvent.ACTION_UP, 20, 10, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the only message also removes it from the server's record for this user.
		d.until(() -> backend.users.get(me).messages.isEmpty() && messages.getChildCount() == 0, 10000);
	}

	@Test
	public void personCentreSendsAUserWithoutAccountToLogin() {
		Device d = person();
		// Without an account, the comments tab leads to login.
		d.top().findViewById(R.id.com_text).performClick();
		d.until(() -> d.top() instanceof LoginActivity, 10000);
	}

	@Test
	public void personCentreThatCannotReachTheServerSaysSoAndStopsItsProgress() {
		Device.signIn("yan@example.com", "小燕");
		// Nothing answers on port 9, so every request fails fast.
		WebBinder.BASE_URL = "http://127.0.0.1:9/";
		Device d = Device.launch(PersonActivity.class, new Intent());
		d.until(() -> d.top().getString(R.string.network_error).equals(d.toast()), 10000);
		d.run(500);
		// After the error toast, the progress bar must be hidden.
		assertEquals(View.GONE, d.top().findViewById(R.id.progressbar).getVisibility());
	}
}
