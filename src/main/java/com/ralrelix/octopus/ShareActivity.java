/*
 * Shows a share panel for one content item, passed in as a JSON string under the "data" intent
 * extra, and sends that item to the target the user taps. bindView parses the extra into obj and
 * creates the IWXAPI and Tencent clients. The click handlers set up in bindListener read obj, api
 * and tencent, so bindView must have run before any click. Some targets hand off to
 * ShareContentActivity. Others build an intent, a Bundle or an SDK request here. Collecting calls
 * the web binder and waits for its Script callback.
 */
package com.ralrelix.octopus;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrelix.octopus.listener.Script;
import com.ralrelix.pdm.util.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity {

	private ImageView qzoneImg;
	private ImageView sinaImg;
	private ImageView qqImg;
	private ImageView wxImg;
	private ImageView friendsImg;// 微信朋友圈
	private ImageView emailImg;// 邮件
	private ImageView messageImg;// 短信
	private ImageView collectImg;
	private ProgressBar progressBar;
	private LinearLayout backLayout;
	/**
	 * Key passed to both createWXAPI and registerApp; the Tencent client uses AppConstants.APP_ID
	 * instead.
	 */
	private String APP_ID = "YOUR_WX_APP_ID";

	private Tencent tencent;
	/**
	 * Parsed item data, read by every share path and by collect.
	 */
	private JSONObject obj;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_share);
	}

	@Override
	public void bindView() {
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		backLayout = (LinearLayout) bindViewById(R.id.back_layout);
		sinaImg = (ImageView) bindViewById(R.id.sina_img);
		friendsImg = (ImageView) bindViewById(R.id.friends_img);
		collectImg = (ImageView) bindViewById(R.id.collect_img);
		qqImg = (ImageView) bindViewById(R.id.qq_img);
		wxImg = (ImageView) bindViewById(R.id.wx_img);
		emailImg = (ImageView) bindViewById(R.id.email_img);
		messageImg = (ImageView) bindViewById(R.id.message_img);
		qzoneImg = (ImageView) bindViewById(R.id.qzone_img);

		// Every key used later (title, id, img_url, tags) is read from this one parse of the
		// "data" extra.
		obj = Util.newJsonObject(getIntent().getStringExtra("data"));

		// 获取微信ID，并注册
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// Registration has to happen before shareWx calls api.sendReq.
		api.registerApp(APP_ID);
		tencent = Tencent.createInstance(AppConstants.APP_ID, this);
	}

	@Override
	public void bindListener() {
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_alpha_out);
			}
		});
		sinaImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share is not built here: the raw "data" and "imgurl" extras are forwarded
				// unchanged, tagged with type "sina", and this panel then closes.
				Intent intent = new Intent(ShareActivity.this,
						ShareContentActivity.class);
				intent.putExtra("type", "sina");
				intent.putExtra("data",
						ShareActivity.this.getIntent().getStringExtra("data"));
				intent.putExtra(
						"imgurl",
						ShareActivity.this.getIntent().getStringExtra("imgurl"));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_bottom_in,
						R.anim.slide_static);
				finish();
			}
		});
		friendsImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing false sends to WXSceneTimeline, while the wx button passes true for
				// WXSceneSession.
				shareWx(false);
				finish();
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_alpha_out);
			}
		});
		collectImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collect();
			}
		});
		qqImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareActivity.this,
						ShareContentActivity.class);
				// Same hand-off as the "sina" button, but tagged "qq" and entering from the right.
				intent.putExtra("type", "qq");
				intent.putExtra("data",
						ShareActivity.this.getIntent().getStringExtra("data"));
				intent.putExtra(
						"imgurl",
						ShareActivity.this.getIntent().getStringExtra("imgurl"));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_static);
				finish();
			}
		});
		wxImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWx(true);
				finish();
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_alpha_out);
			}
		});
		emailImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_SEND);
				// The empty string leaves no recipient filled in; the chooser lets the user pick
				// any app that handles text/plain.
				it.putExtra(Intent.EXTRA_EMAIL, "");

				// The text is share_text1 + title + share_text2_msg + "&id=" + id, so an item with
				// title "T" and id 7 ends in "T…&id=7"; SMS and the Qzone summary build the same
				// string.
				String str = getString(R.string.share_text1)
						+ Util.getString(obj, "channel_brief_info_title")
						+ getString(R.string.share_text2_msg) + "&id="
						+ Util.getString(obj, "channel_brief_info_id");
				it.putExtra(Intent.EXTRA_TEXT, str);

				it.setType("text/plain");
				startActivity(Intent.createChooser(it, "Choose Email Client"));
			}
		});
		messageImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no number after "smsto:", the messaging app opens with no recipient and
				// only the body from "sms_body".
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);

				String str = getString(R.string.share_text1)
						+ Util.getString(obj, "channel_brief_info_title")
						+ getString(R.string.share_text2_msg) + "&id="
						+ Util.getString(obj, "channel_brief_info_id");
				it.putExtra("sms_body", str);
				startActivity(it);
			}
		});
		qzoneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle params = new Bundle();
				// 标题
				params.putString("title",
						Util.getString(obj, "channel_brief_info_title"));
				// 简介
				String str = getString(R.string.share_text1)
						+ Util.getString(obj, "channel_brief_info_title")
						+ getString(R.string.share_text2_msg) + "&id="
						+ Util.getString(obj, "channel_brief_info_id");
				params.putString("summary", str);
				// 跳转地址
				String linkStr = getString(R.string.share_link) + "&id="
						+ Util.getString(obj, "channel_brief_info_id");
				// substring(1) drops the first character of linkStr, so "Xabc&id=7" becomes
				// "abc&id=7".
				params.putString("targetUrl",
						linkStr.substring(1, linkStr.length()));
				// 图片
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(Util.getString(obj, "img_url"));
				params.putStringArrayList("imageUrl", imageUrls);
				finish();
				// doShareToQzone starts a background thread and returns at once, so this handler
				// finishes without waiting for the share.
				doShareToQzone(params);
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_static);
			}
		});
	}

	@Override
	public void bindData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && null != data
				&& null != data.getData()) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			cursor.getString(column_index);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the panel with the fade animation and returns false; every other key is left
		// to the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static,
					R.anim.slide_alpha_out);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 收藏
	private void collect() {
		progressBar.setVisibility(View.VISIBLE);
		// The first element of the "tags" array supplies channel_info_id, and the item itself
		// supplies channel_brief_info_id.
		JSONObject js = Util.getJsonObject(
				Util.getJsonArray(obj, "tags"), 0);
		// The progress bar shown above stays visible until the Script callback hides it, whatever
		// the result.
		startThread(getWebBinder().collect(
				application.getServerId(),
				Util.getString(js, "channel_info_id"),
				Util.getString(obj, "channel_brief_info_id"), 1,
				new Script() {
					public boolean onResult(String result, String message,
							JSONObject obj) {
						progressBar.setVisibility(View.GONE);
						// A result of "-1" means the request failed, and the panel stays open so
						// the user can try again. Any other result shows the server's message and
						// closes the panel.
						if (result.equals("-1")) {
							Toast.makeText(ShareActivity.this,
									R.string.network_error, 2000).show();
						} else {
							Toast.makeText(ShareActivity.this, message, 2000)
									.show();
							finish();
							overridePendingTransition(R.anim.slide_static,
									R.anim.slide_alpha_out);
						}
						return false;
					}
				}));
	}

	/**
	 * Sends the item to the IWXAPI as a webpage message. It tries to use the cached low-resolution
	 * picture as the thumbnail and falls back to the app icon when it can't.
	 */
	private void shareWx(boolean toSession) {
		String imgurl = Util.getString(obj, "img_url");
		if (imgurl != null && imgurl.length() != 0) {
			int index = imgurl.lastIndexOf("/");
			// For "a/b/c.jpg" this yields "c.jpg"; with no slash, lastIndexOf gives -1 and the
			// whole string is kept.
			String filename = imgurl.substring(index + 1, imgurl.length());

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Sampling by 4 and then scaling by 0.5 shrinks each side by 8, so 800x600 decodes to
			// 200x150 and ends at 100x75, keeping thumbData small.
			opt.inSampleSize = 4;
			Bitmap bm = BitmapFactory.decodeFile(
					Const.PATH_CACHE_PIC_LOW + filename, opt);
			if (bm != null) {
				Matrix matrix = new Matrix();
				matrix.setScale(0.5f, 0.5f);
				Bitmap tmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix, false);
				// createBitmap may hand back the source bitmap itself, so the source is recycled
				// only when it is a different object from tmp.
				if (tmp != bm) {
					bm.recycle();
				}
				if (tmp != null) {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "http://api.share.example/b/s.jsp?id="
							+ Util.getString(obj, "channel_brief_info_id");
					WXMediaMessage msg = new WXMediaMessage(webpage);

					String str = getString(R.string.share_text1)
							+ Util.getString(obj, "channel_brief_info_title")
							+ getString(R.string.share_text2_wx);
					msg.title = str;
					msg.description = getResources().getString(
							R.string.share_from_octopus);

					// Passing true recycles tmp once it is encoded; it is not used after this.
					msg.thumbData = bmpToByteArray(tmp, true);
					Log.e("", msg.title);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = toSession ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					return;
				}
			}
		}
		// Reached when img_url is empty, the cached file can't be decoded, or scaling yields null;
		// it sends the same message with login_icon as the thumbnail.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://api.share.example/b/s.jsp?id="
				+ Util.getString(obj, "channel_brief_info_id");
		WXMediaMessage msg = new WXMediaMessage(webpage);

		String str = getString(R.string.share_text1)
				+ Util.getString(obj, "channel_brief_info_title")
				+ getString(R.string.share_text2_wx);
		msg.title = str;
		msg.description = getResources().getString(R.string.share_from_octopus);

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.login_icon);
		msg.thumbData = bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = toSession ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Encodes the bitmap as PNG, where the quality of 100 has no effect, and returns the bytes.
	 * When needRecycle is set, the caller must not use bmp afterwards.
	 */
	public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		// Recycling before this point is fine, because compress has already written every byte
		// into output.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Prefixes the current millisecond count with type, giving "webpage" followed by the digits. A
	 * null type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 分享到qq空间
	private void doShareToQzone(final Bundle params) {
		// The outer instance is captured in a local so the Runnable can pass it to shareToQzone.
		final ShareActivity activity = this;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// All three listener callbacks are empty, so the share's outcome, cancel or error
				// is never reported to the user.
				tencent.shareToQzone(activity, params, new IUiListener() {
					public void onCancel() {
					}

					public void onComplete(JSONObject arg0) {
					}

					@Override
					public void onError(UiError e) {
					}
				});
			}
		}).start();
	}
}
