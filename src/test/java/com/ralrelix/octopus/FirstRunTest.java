/*
 * Drives the app's first run through Robolectric: the launcher start, the update offer, the e-mail
 * login and registration forms, both third-party sign-ins and the tag pages that end in the main
 * screen. setUp takes a fresh Backend from Device.server() and the running application; every test
 * then checks results in the application's fields, its local table, the backend's users map or the
 * latest toast. init() is the shared way onto the first-run screen, waiting on the class's own
 * host Device, while tests that start from the launcher wait on their own Device instead.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.widget.ETWidget;
import com.ralrelix.octopus.widget.ScrollWidget;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.weibo.sdk.android.Weibo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * The recommendation reply passed to the screen as its "obj" extra: three arrays, star, topic
	 * and theme, each holding objects with a name and description; the names checked later by
	 * hasTag come from here.
	 */
	private static final String RECOMMENDED = "{\"star\":[{\"name\":\"夏后\",\"description\":\"d\"},{\"name\":\"陈绍康\",\"description\":\"d\"}],"
			+ "\"topic\":[{\"name\":\"电影\",\"description\":\"d\"}],\"theme\":[{\"name\":\"今日头条\",\"description\":\"d\"}]}";

	private Backend backend;
	private OctopusApplication app;

	@Before
	public void setUp() throws Exception {
		backend = Device.server();
		app = (OctopusApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// Sets the update offer back to false after each test, so the offer switched on by the
		// update tests is withdrawn when they end.
		backend.offerUpdate("android", false);
	}

	private final Device host = new Device();

	private void until(BooleanSupplier condition) {
		// Waits on the shared host Device with a limit of 15000, in the same units as the explicit
		// limits passed elsewhere.
		host.until(condition, 15000);
	}

	private InitActivity init() {
		// The activity is built only once the application holds a binder, then taken through
		// setup() (create, start, resume and visible) with the recommendation JSON.
		until(() -> app.getBinder() != null);
		Intent intent = new Intent(app, InitActivity.class).putExtra("obj", RECOMMENDED);
		return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
	}

	/**
	 * The id must name an ETWidget, or the cast throws.
	 */
	private static void type(InitActivity a, int widgetId, String text) {
		((ETWidget) a.findViewById(widgetId)).setText(text);
	}

	private static String toast() {
		// Only the latest toast is read, so each check sees the message of the click just before
		// it.
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void freshInstallReachesInitWithServerRecommendations() {
		Device device = Device.launcher();
		device.until(() -> device.top() instanceof InitActivity, 20000);
		// Lets the screen run 300 more before reading its texts, after the wait has only seen the
		// activity come to the top.
		device.run(300);
		assertTrue(device.texts().contains("夏后"));
		assertTrue(device.texts().contains("今日头条"));
		assertEquals(Backend.ROOT + "files/reset.html", Const.HTTP_RESET);
		assertEquals(Backend.ROOT + "images/ads", Const.URL_ADS_IMAGE);
	}

	@Test
	public void offeredUpdateAsksAndNotNowGoesOnWhileDownloadFetchesTheFile() throws Exception {
		backend.offerUpdate("android", true);
		Device device = Device.launcher();
		device.until(() -> ShadowDialog.getLatestDialog() != null, 20000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button declines the update, and start-up carries on to the first-run
		// screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.until(() -> device.top() instanceof InitActivity, 20000);

		File apk = new File("/sdcard/八爪娱乐octopus-1.1.0.apk");
		// Deleted before the second launch, so the exists check at the end shows a file written
		// during this launch.
		apk.delete();
		Device again = Device.launcher();
		// The latest dialog is still the first one until a new dialog appears, so the wait needs
		// both conditions.
		again.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() != null, 20000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button starts the download; the test waits for an Intent sent outside the
		// app, whose action must be ACTION_VIEW, and for the file to be non-empty.
		again.until(() -> !again.outside.isEmpty(), 20000);
		assertEquals(Intent.ACTION_VIEW, again.outside.get(0).getAction());
		assertTrue(apk.exists() && apk.length() > 0);
	}

	@Test
	public void anUpdateWhoseDownloadFailsSaysSoAndIsOfferedAgain() throws Exception {
		backend.offerUpdate("android", true);
		// Points the offered update at a file the backend doesn't have, so the download fails.
		backend.updateFile("files/gone.apk");
		Device device = Device.launcher();
		device.until(() -> ShadowDialog.getLatestDialog() != null, 20000);
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second dialog, different from the first, shows the update being offered again after
		// the failure.
		device.until(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() != null, 20000);
		assertEquals(app.getString(R.string.file_open_fail), toast());
		assertTrue(device.outside.isEmpty());
		assertFalse(new File("/sdcard/八爪娱乐gone.apk").exists());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void emailLoginRefusesBadFieldsShowsServerMessageAndStoresAccount() {
		// The account is created on the backend before the screen is built, so the later login
		// with "secret" can succeed.
		assertNotNull(Device.register("bo@example.com", "secret", "小波"));
		InitActivity a = init();
		// the fields' 16dp text, on a screen of density 2
		assertEquals(32f, ((ETWidget) a.findViewById(R.id.email_etwidget)).getEditText().getTextSize(), 0.5f);
		View login = a.findViewById(R.id.login_btn);
		login.performClick();
		// The checks run in order: empty e-mail, e-mail without an at sign, empty password; each
		// click stops at the first failing field.
		assertEquals(a.getString(R.string.please_non_input_email), toast());
		type(a, R.id.email_etwidget, "bo.example.com");
		login.performClick();
		assertEquals(a.getString(R.string.please_input_email), toast());
		type(a, R.id.email_etwidget, "bo@example.com");
		login.performClick();
		assertEquals(a.getString(R.string.please_non_input_password), toast());
		type(a, R.id.password_etwidget, "wrong");
		login.performClick();
		// A wrong password passes the local checks, so the message comes back from the server and
		// the wait covers the round trip.
		until(() -> "密码错误".equals(toast()));

		type(a, R.id.password_etwidget, "secret");
		login.performClick();
		// The server id stays an empty string until a login is stored in the application.
		until(() -> !app.getServerId().equals(""));
		assertEquals("小波", app.getName());
		// After login the pager holds three tag pages.
		assertEquals(3, ((ScrollWidget) a.findViewById(R.id.scrollwidget)).getChildCount());
	}

	@Test
	public void registrationStoresTheNewAccountAndATakenEmailIsRefused() {
		assertNotNull(Device.register("taken@example.com", "pw", "先来"));
		InitActivity a = init();
		// Three parents up from the login button is the container that holds the registration form
		// as its child 2; the ids repeat inside that form, so lookups on form reach its own fields
		// and button.
		ViewGroup registe = (ViewGroup) ((ViewGroup) a.findViewById(R.id.login_btn).getParent().getParent()).getParent();
		ViewGroup form = (ViewGroup) registe.getChildAt(2);
		((ETWidget) form.findViewById(R.id.name_etwidget)).setText("后到");
		((ETWidget) form.findViewById(R.id.email_etwidget)).setText("taken@example.com");
		((ETWidget) form.findViewById(R.id.password_etwidget)).setText("pw2");
		form.findViewById(R.id.login_btn).performClick();
		until(() -> "该邮箱已被注册".equals(toast()));

		((ETWidget) form.findViewById(R.id.email_etwidget)).setText("new@example.com");
		form.findViewById(R.id.login_btn).performClick();
		until(() -> !app.getServerId().equals(""));
		assertEquals("后到", app.getName());
		assertEquals("new@example.com", app.getEmail());
	}

	@Test
	public void sinaSignInThroughItsStandInBindsTheAccount() {
		InitActivity a = init();
		a.findViewById(R.id.login_sina_btn_layout).performClick();
		// With no identity set, the sign-in ends cancelled.
		assertEquals("Auth cancel", toast());

		Weibo.setIdentity("s77", "微博小王", "");
		a.findViewById(R.id.login_sina_btn_layout).performClick();
		until(() -> !app.getServerId().equals(""));
		assertEquals("微博小王", app.getName());
		// Type 100 marks this sign-in; the other sign-in's binding is checked as 200 further down.
		assertEquals(100, app.getType());
		assertNotNull(app.getSqlite().getSinaToken(app.getServerId()));
	}

	@Test
	public void tencentSignInWithTheClientGoesOnToTheTagPages() {
		AuthHelper.setIdentity("q9", "腾讯小九", "");
		InitActivity a = init();
		a.findViewById(R.id.login_qq_btn_layout).performClick();
		until(() -> ((ScrollWidget) a.findViewById(R.id.scrollwidget)).getChildCount() == 3);
		// The activity stays open, on the tag pages, rather than finishing after the sign-in.
		assertFalse(a.isFinishing());
		assertEquals("腾讯小九", app.getName());
	}

	@Test
	public void tencentSignInWithoutTheClientGoesThroughAuthorizeOnToTheTagPages() {
		AuthHelper.setIdentity("q8", "腾讯小八", "");
		// With the client marked not installed, sign-in opens the Authorize screen, whose WebView
		// loads the authorize URL checked below.
		AuthHelper.setInstalled(false);
		Device d = Device.launch(InitActivity.class, new Intent().putExtra("obj", RECOMMENDED));
		InitActivity a = (InitActivity) d.top();
		a.findViewById(R.id.login_qq_btn_layout).performClick();
		d.until(() -> d.top() instanceof Authorize, 10000);
		assertTrue(shadowOf((WebView) d.top().findViewById(R.id.webview)).getLastLoadedUrl()
				.startsWith("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=801000000&response_type=token&redirect_uri="));
		d.signInOnTencentPage();
		// The wait needs both the first-run screen back on top and its three tag pages.
		d.until(() -> d.top() == a && ((ScrollWidget) a.findViewById(R.id.scrollwidget)).getChildCount() == 3, 10000);
		assertEquals("腾讯小八", app.getName());
		assertEquals(200, backend.users.get(app.getServerId()).bindType);
		assertNotNull(app.getSqlite().getQQToken(app.getServerId()));
	}

	@Test
	public void pickedTagsReachServerAndLocalTableThenMainOpens() {
		assertNotNull(Device.register("cy@example.com", "pw", "小丛"));
		InitActivity a = init();
		type(a, R.id.email_etwidget, "cy@example.com");
		type(a, R.id.password_etwidget, "pw");
		a.findViewById(R.id.login_btn).performClick();
		until(() -> !app.getServerId().equals(""));
		ScrollWidget pages = (ScrollWidget) a.findViewById(R.id.scrollwidget);
		// The first two pages move on through their btn_img buttons; the last child of the third
		// page finishes the picking.
		pages.getChildAt(0).findViewById(R.id.btn_img).performClick();
		pages.getChildAt(1).findViewById(R.id.btn_img).performClick();
		ViewGroup last = (ViewGroup) pages.getChildAt(2);
		last.getChildAt(last.getChildCount() - 1).performClick();
		// the helper opens the screens the app starts, so MainActivity comes up
		until(() -> a.isFinishing() && host.top() instanceof MainActivity);
		assertTrue(app.getSqlite().hasTag("夏后"));
		assertTrue(app.getSqlite().hasTag("电影"));
		assertTrue(backend.users.get(app.getServerId()).tags.contains("夏后"));
		// The finish is also recorded as the first run being over.
		assertTrue(new com.ralrelix.octopus.entity.InitOver(a).getIsOver());
	}
}
