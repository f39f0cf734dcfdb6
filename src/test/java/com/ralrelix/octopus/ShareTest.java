/*
 * Checks that every share target gets the article's title, link and picture. It launches the share
 * screens with the ARTICLE JSON and reads what the SDK classes record. WXAPIFactory.SENT,
 * Tencent.SHARED, WeiboAPI.POSTED and AsyncWeiboRunner.POSTED are static lists, so setUp empties
 * them and each test counts from zero. Mail and SMS intents are read from d.outside, and a
 * collected article from the backend's user record.
 */
package com.ralrelix.octopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelix.octopus.service.OctopusApplication;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.net.AsyncWeiboRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Id a14 ends each share link checked below. img_url is empty, and the picture is passed
	 * separately as the imgurl extra.
	 */
	private static final String ARTICLE = "{\"channel_brief_info_id\":\"a14\",\"channel_brief_info_date\":\"2026-11-15 09:39:00\","
			+ "\"channel_brief_info_title\":\"年度电影盘点\",\"img_url\":\"\",\"tags\":[{\"channel_info_id\":\"电影\"}]}";

	private Backend backend;
	private OctopusApplication app;

	@Before
	public void setUp() throws Exception {
		backend = Device.server();
		app = (OctopusApplication) RuntimeEnvironment.getApplication();
		WXAPIFactory.SENT.clear();
		Tencent.SHARED.clear();
		AsyncWeiboRunner.POSTED.clear();
		WeiboAPI.POSTED.clear();
	}

	private static Device share(String imgurl) {
		return Device.launch(ShareActivity.class, new Intent().putExtra("data", ARTICLE).putExtra("imgurl", imgurl));
	}

	private static Device compose(String type, String imgurl) {
		Device d = Device.launch(ShareContentActivity.class,
				new Intent().putExtra("type", type).putExtra("data", ARTICLE).putExtra("imgurl", imgurl));
		// Runs the device 300 ms so the compose screen is set up before the test types into it.
		d.run(300);
		return d;
	}

	@Test
	public void collectPutsTheArticleInTheCollectionAndSaysSo() {
		Device.signIn("yan@example.com", "小颜", "电影");
		Device d = ContentTest.open("年度电影盘点");
		d.top().findViewById(R.id.zf_btn).performClick();
		d.until(() -> d.top() instanceof ShareActivity, 10000);
		d.top().findViewById(R.id.collect_img).performClick();
		d.until(() -> "收藏成功".equals(d.toast()) && d.top() instanceof ContentActivity, 10000);
		// The backend holds a14 as the first entry of this user's collect list.
		assertEquals("a14", backend.users.get(app.getServerId()).collect.get(0));
	}

	@Test
	public void weChatFriendAndTimelineGetTheWebPageWithTheArticlesPicture() {
		Device.signIn("wen@example.com", "小文", "电影");
		Device d = ContentTest.open("年度电影盘点");
		// ShareActivity is opened afresh for each target, because each share returns to the
		// article.
		for (int target : new int[] { R.id.wx_img, R.id.friends_img }) {
			d.top().findViewById(R.id.zf_btn).performClick();
			d.until(() -> d.top() instanceof ShareActivity, 10000);
			d.top().findViewById(target).performClick();
			d.until(() -> d.top() instanceof ContentActivity, 10000);
		}
		// A request is recorded only after registerApp succeeded with the same app id and with a
		// message present. So two entries also show that both sends were registered.
		assertEquals(2, WXAPIFactory.SENT.size());
		SendMessageToWX.Req friend = WXAPIFactory.SENT.get(0);
		// Entries keep click order: wx_img gave the Session scene and friends_img the Timeline
		// scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.SENT.get(1).scene);
		assertEquals("我在八爪鱼看到【年度电影盘点】", friend.message.title);
		assertEquals("http://api.share.example/b/s.jsp?id=a14", friend.message.mediaObject.webpageUrl);
		// the thumbnail is the article's picture (images/a3, 60x34) decoded at a quarter and halved,
		// not the app icon (32x32)
		Bitmap thumb = BitmapFactory.decodeByteArray(friend.message.thumbData, 0, friend.message.thumbData.length);
		assertEquals(8, thumb.getWidth());
		assertEquals(4, thumb.getHeight());
	}

	@Test
	public void qZoneEmailAndSmsGetTitleTextAndLink() {
		share("").top().findViewById(R.id.qzone_img).performClick();
		Device d = share("");
		d.until(() -> !Tencent.SHARED.isEmpty(), 5000);
		// Tencent.shareToQzone stores a copy of the parameters, then calls onComplete at once.
		Bundle q = Tencent.SHARED.get(0);
		assertEquals("年度电影盘点", q.getString("title"));
		assertEquals("http://api.share.example/b/s.jsp?from=share&id=a14", q.getString("targetUrl"));

		d.top().findViewById(R.id.email_img).performClick();
		d.top().findViewById(R.id.message_img).performClick();
		d.run(100);
		// The two intents may leave in either order, so the chooser is found by its action and the
		// SMS intent is the other one. The mail intent sits inside the chooser as EXTRA_INTENT.
		Intent chooser = d.outside.get(0).getAction().equals(Intent.ACTION_CHOOSER) ? d.outside.get(0) : d.outside.get(1);
		Intent sms = d.outside.get(0) == chooser ? d.outside.get(1) : d.outside.get(0);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("年度电影盘点"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("&id=a14"));
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("年度电影盘点"));
	}

	@Test
	public void sinaPostsWithAStoredTokenOrSignsInFirstAndCountsAndRefusesEmpty() {
		Device.signIn("zoe@example.com", "小佐");
		Weibo.setIdentity("w1", "微博一", "");
		// A Sina token stored for this user lets the first post go out with no sign-in.
		app.getSqlite().insertSina(app.getServerId(), Weibo.token(), "86400");
		Device d = compose("sina", Backend.ROOT + "images/a3");
		EditText edit = (EditText) d.top().findViewById(R.id.edittext);
		TextView count = (TextView) d.top().findViewById(R.id.num_text);
		edit.setText("好片");
		int link = d.top().getString(R.string.share_link).length() + "&id=a14".length();
		// The count is 140 minus the typed text and the link. "好片" is 2 characters, and the link
		// is the share_link string plus "&id=a14".
		assertEquals("还可以输入" + (140 - 2 - link) + "个字", count.getText().toString());
		d.top().findViewById(R.id.confirm_btn).performClick();
		d.until(() -> !AsyncWeiboRunner.POSTED.isEmpty(), 10000);
		Map<String, String> post = AsyncWeiboRunner.POSTED.get(0);
		// The status is the text, a space and the full share link, and the picture's address goes
		// along as url.
		assertEquals("好片 http://api.share.example/b/s.jsp?from=share&id=a14", post.get("status"));
		assertEquals(Backend.ROOT + "images/a3", post.get("url"));

		// After this insert, the second compose screen is expected to sign in before posting, and
		// the token that sign-in stores is checked at the end.
		app.getSqlite().insertSina("", "", "");
		Device again = compose("sina", "");
		edit = (EditText) again.top().findViewById(R.id.edittext);
		edit.setText("");
		again.top().findViewById(R.id.confirm_btn).performClick();
		// Empty text is refused with a toast and nothing is posted, so the count reaches 2 only
		// after the next tap.
		assertEquals(again.top().getString(R.string.please_input_content), again.toast());
		edit.setText("再分享");
		again.top().findViewById(R.id.confirm_btn).performClick();
		again.until(() -> AsyncWeiboRunner.POSTED.size() == 2, 10000);
		// With no picture, the post goes to update.json.
		assertEquals("update.json", AsyncWeiboRunner.POSTED.get(1).get("api"));
		assertNotNull(app.getSqlite().getSinaToken(app.getServerId()));
	}

	@Test
	public void tencentWeiboSignsInThroughItsStandInThenPosts() {
		Device.signIn("amy@example.com", "小艾米");
		AuthHelper.setIdentity("q3", "腾讯三", "");
		Device d = compose("qq", "");
		((EditText) d.top().findViewById(R.id.edittext)).setText("看看");
		d.top().findViewById(R.id.confirm_btn).performClick();
		// WeiboAPI answers on the main looper, so the wait runs it until the post is recorded and
		// the compose screen has closed.
		d.until(() -> !WeiboAPI.POSTED.isEmpty() && d.top() == null, 10000);
		// A post sent with a picture gains " [pic]" at its end, so only the start is compared, in
		// encoded form.
		assertTrue(WeiboAPI.POSTED.get(0).startsWith("%E7%9C%8B%E7%9C%8B"));
		// A post is recorded only when its account token equals AuthHelper's current token, so the
		// entry shows that the signed-in token was used.
		assertNotNull(app.getSqlite().getQQToken(app.getServerId()));

		// without the client, the post waits for the sign-in on Authorize and then goes out
		app.getSqlite().insertQQ(app.getServerId(), "", "");
		AuthHelper.setInstalled(false);
		Device again = compose("qq", "");
		((EditText) again.top().findViewById(R.id.edittext)).setText("再看");
		again.top().findViewById(R.id.confirm_btn).performClick();
		again.until(() -> again.top() instanceof Authorize, 10000);
		again.signInOnTencentPage();
		again.until(() -> again.top() == null, 10000);
		assertEquals(2, WeiboAPI.POSTED.size());
		assertTrue(WeiboAPI.POSTED.get(1).startsWith("%E5%86%8D%E7%9C%8B"));
		assertNotNull(app.getSqlite().getQQToken(app.getServerId()));
	}

	@Test
	public void qZoneScreenPostsTheArticle() {
		Device d = Device.launch(QZoneActivity.class, new Intent().putExtra("data", ARTICLE).putExtra("imgurl", ""));
		((EditText) d.top().findViewById(R.id.edittext)).setText("值得一看");
		d.top().findViewById(R.id.confirm_btn).performClick();
		d.until(() -> !Tencent.SHARED.isEmpty(), 5000);
		assertEquals("年度电影盘点", Tencent.SHARED.get(0).getString("title"));
		// The QZone screen puts the typed text first in the summary and ends it with the link to
		// a14.
		assertTrue(Tencent.SHARED.get(0).getString("summary").startsWith("值得一看"));
		assertTrue(Tencent.SHARED.get(0).getString("summary").endsWith("&id=a14"));
	}
}
