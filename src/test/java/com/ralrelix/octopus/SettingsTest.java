/*
 * Drives the settings screen and the screens it opens through the app's own UI, against the
 * backend from Device.server. Each result is checked where it lands: the backend's records, files
 * on the card, toasts, intents collected in d.outside, or the activity on top. The settings()
 * helper reaches SetActivity as a user would, from home through the list menu. Billing's paid
 * address is static and outlives a test, so tearDown resets it, and each test starts unpaid.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.Billing;
import com.ralrelix.octopus.entity.InitOver;
import com.ralrelix.octopus.entity.SetLite;
import com.ralrelix.octopus.service.Download;
import com.ralrelix.octopus.widget.ETWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Device.server();
		Const.HTTP_WEIBO = null;
	}

	@After
	public void tearDown() {
		Billing.setPaid(null);
	}

	/** Home, the menu, then settings. */
	private static Device settings() {
		// The InitOver flag is set before launching, since the wait below needs the launcher to
		// end on MainActivity.
		new InitOver(RuntimeEnvironment.getApplication()).setIsOver(true);
		Device d = Device.launcher();
		d.until(() -> d.top() instanceof MainActivity && d.texts().size() > 5, 20000);
		d.top().findViewById(R.id.list_btn).performClick();
		d.until(() -> d.top() instanceof ListActivity, 10000);
		d.top().findViewById(R.id.set_btn).performClick();
		d.until(() -> d.top() instanceof SetActivity, 10000);
		return d;
	}

	@Test
	public void settingsClearTheCacheKeepWifiOnlyOpenTheWeiboAndTheAccountScreens() throws Exception {
		// in a folder of its own inside the cache, which counts too
		File cached = new File("/sdcard/octopus/cache/pic/low/settings/settings-test");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 300 KB is about 0.29MB, enough that the size shown can't round down to 0.00MB.
			out.write(new byte[300 * 1024]);
		}
		Device d = settings();
		TextView memory = (TextView) d.top().findViewById(R.id.memory_text);
		assertFalse(memory.getText().toString().equals("0.00MB"));
		d.top().findViewById(R.id.memory_layout).performClick();
		assertEquals("0.00MB", memory.getText().toString());
		assertFalse(cached.exists());

		// Wi-Fi-only starts on, and one tap turns it off in the stored settings that SetLite
		// reads.
		assertTrue(new SetLite(d.top()).getWifiOnly());
		d.top().findViewById(R.id.wifi_btn).performClick();
		assertFalse(new SetLite(d.top()).getWifiOnly());

		d.top().findViewById(R.id.wb_layout).performClick();
		d.until(() -> !d.outside.isEmpty(), 10000);
		assertEquals(Backend.ROOT + "files/weibo.html", d.outside.get(0).getDataString());

		// The account row leads to LoginActivity while signed out and to AccountActivity once
		// Device.signIn has run.
		d.top().findViewById(R.id.login_layout).performClick();
		d.until(() -> d.top() instanceof LoginActivity, 10000);
		d.back();
		Device.signIn("ben@example.com", "小本");
		d.until(() -> d.top() instanceof SetActivity, 10000);
		d.top().findViewById(R.id.login_layout).performClick();
		d.until(() -> d.top() instanceof AccountActivity, 10000);
	}

	@Test
	public void feedbackRefusesEmptyFieldsAndReachesTheServer() {
		Device d = settings();
		d.top().findViewById(R.id.recom_layout).performClick();
		d.until(() -> d.top() instanceof BackActivity, 10000);
		d.top().findViewById(R.id.activity_content_btn).performClick();
		assertEquals(d.top().getString(R.string.mandatory_fields), d.toast());
		((ETWidget) d.top().findViewById(R.id.a_back_etwidget)).setText("me@example.com");
		((EditText) d.top().findViewById(R.id.a_back_content_edText)).setText("希望多一些演唱会新闻");
		d.top().findViewById(R.id.activity_content_btn).performClick();
		d.until(() -> d.top() instanceof SetActivity, 10000);
		// Each feedback entry is an array with the contact at index 1 and the message at index 2.
		assertEquals("希望多一些演唱会新闻", backend.feedback.get(0)[2]);
		assertEquals("me@example.com", backend.feedback.get(0)[1]);
	}

	@Test
	public void faqHasThreePagesAndASwipePastTheLastClosesItWhileAboutShowsTheVersion() {
		Device d = settings();
		d.top().findViewById(R.id.faq_layout).performClick();
		d.until(() -> d.top() instanceof FaqActivity, 10000);
		View pages = d.top().findViewById(R.id.scrollwidget);
		assertEquals(3, ((android.view.ViewGroup) pages).getChildCount());
		for (int i = 0; i < 3; i++) {
			// Each swipe drags from x 280 to x 20 in six steps, then 800 ms of run time lets the
			// page settle. Two swipes reach the last of the three pages, and the third goes past
			// it and closes the FAQ.
			d.swipe(pages, 280, 200, 20, 200, 6);
			d.run(800);
		}
		d.until(() -> d.top() instanceof SetActivity, 10000);

		d.top().findViewById(R.id.version_layout).performClick();
		d.until(() -> d.top() instanceof AboutActivity, 10000);
		assertEquals("1.0.0", ((TextView) d.top().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void adScreenShowsTheAdAndClosesItself() {
		// The ad image comes from the backend. The wait for a null top activity shows the screen
		// finished by itself.
		Const.URL_ADS_IMAGE = Backend.ROOT + "images/ads";
		Device d = Device.launch(AdsActivity.class, new Intent());
		d.until(() -> ((ImageView) d.top().findViewById(R.id.img)).getDrawable() != null, 10000);
		d.until(() -> d.top() == null, 10000);
	}

	/**
	 * Taps the positive button of the latest alert dialog, then runs 100 ms so its handler and any
	 * toast take effect.
	 */
	private static void confirm(Device d) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.run(100);
	}

	@Test
	public void musicRowsAreAnsweredUnpaidUntilPaidAndThenTheSongDownloads() {
		Device d = Device.launch(MusicActivity.class, new Intent());
		ListView songs = (ListView) d.top().findViewById(R.id.list);
		d.run(200);
		assertEquals(17, songs.getAdapter().getCount());
		View row = songs.getChildAt(0);
		songs.performItemClick(row, 0, 0);
		row.findViewById(R.id.xiala_img).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_xia).getVisibility());

		row.findViewById(R.id.cailing_img).performClick();
		confirm(d);
		// Billing answers every order and download unpaid until setPaid is called. The first
		// action's toast opens with an order failure, and the second is exactly Billing's unpaid
		// message.
		assertTrue(d.toast().startsWith("订购失败！"));
		row.findViewById(R.id.lingsheng_img).performClick();
		confirm(d);
		assertEquals("未订购该业务，无法完成操作", d.toast());

		// The file is deleted first, so its existence afterwards proves this download happened.
		// Once paid, Billing.download gives files/song.mp3 plus "?id=" and the music id, because
		// the address holds no "?".
		File song = new File(Download.PATH_MUSIC + "等不来的你.mp3");
		song.delete();
		Billing.setPaid(Backend.ROOT + "files/song.mp3");
		row.findViewById(R.id.quanqu_img).performClick();
		confirm(d);
		d.until(() -> "下载成功！/sdcard/八爪娱乐/music".equals(d.toast()), 10000);
		assertTrue(song.exists() && song.length() > 0);

		// The Baoyue3Activity list must load, yet its buy button is still answered with a refusal
		// toast.
		d.top().findViewById(R.id.bao3_img).performClick();
		d.until(() -> d.top() instanceof Baoyue3Activity, 10000);
		assertTrue(((ListView) d.top().findViewById(R.id.list)).getAdapter().getCount() > 0);
		d.top().findViewById(R.id.goumai).performClick();
		assertEquals("无法订购", d.toast());
	}
}
