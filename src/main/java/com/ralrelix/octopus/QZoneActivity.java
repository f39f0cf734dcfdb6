/*
 * Lets the user edit a share message for a channel and post it, with an optional preview image, to
 * QZone through the Tencent SDK. bindView looks up the views and creates the Tencent instance.
 * bindData reads the "data" JSON and "imgurl" extras, fills the editor and builds linkStr; it
 * relies on the views that bindView assigns, so bindView must run first. The text watcher keeps
 * the edited text plus linkStr within MAX_COUNT and shows how much room is left. The send button
 * builds a parameter Bundle from the same extras and the edited text, then hands it to
 * doShareToQzone on a background thread.
 */
package com.ralrelix.octopus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class QZoneActivity extends BaseActivity {

	private EditText editText;
	private TextView lenText;
	private Button backBtn;
	private Button sendBtn;
	/**
	 * The limit covers the edited text plus linkStr, since both are sent together.
	 */
	private final int MAX_COUNT = 140;
	public static final int SEND_QQ = 0;
	/**
	 * Starts empty, so any counting done before bindData adds nothing for the link.
	 */
	private String linkStr = "";
	private TextView text;
	private Tencent tencent;
	private AQuery query;
	private ImageView img;
	private FrameLayout imgLayout;
	/**
	 * Created when the activity is constructed, so setImg can post view changes from its worker
	 * thread back through it.
	 */
	private Handler handler = new Handler();
	private ProgressBar progressBar;
	/**
	 * Used both to load the preview and as the only entry of the imageUrl list that is sent.
	 */
	private String imgurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_share_content);

	}

	@Override
	public void bindData() {
		text.setVisibility(View.GONE);
		JSONObject obj = Util.newJsonObject(getIntent().getStringExtra("data"));
		String str = "//["
				+ Util.getString(obj, "channel_brief_info_title")
				+ getString(R.string.share_text2_wb);
		// The link is the share_link resource plus "&id=" and the channel id. It is appended to
		// the summary on send and counted against MAX_COUNT in the watcher and in setLeftCount.
		linkStr = getString(R.string.share_link) + "&id="
				+ Util.getString(obj, "channel_brief_info_id");
		editText.setText(str);

		imgurl = getIntent().getStringExtra("imgurl");
		// An empty URL hides the image frame; any other value is loaded in the background by
		// setImg.
		if (imgurl.equals("")) {
			imgLayout.setVisibility(View.GONE);
		} else {
			imgLayout.setVisibility(View.VISIBLE);
			setImg(imgurl);
		}
	}

	@Override
	public void bindListener() {
		editText.addTextChangedListener(mTextWatcher);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_bottom_out);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty message is rejected with a toast and nothing is sent.
				if (editText.getText().toString().length() <= 0) {
					Toast.makeText(QZoneActivity.this,
							R.string.please_input_content, 2000)
							.show();
					return;
				}

				// The extra is parsed again here only to read the title.
				JSONObject obj = Util.newJsonObject(getIntent()
						.getStringExtra("data"));

				final Bundle params = new Bundle();
				params.putString("title",
						Util.getString(obj, "channel_brief_info_title"));
				// The user's text, as edited, goes out with the link, as on Sina and QQ.
				String str = editText.getText().toString() + linkStr;
				params.putString("summary", str);
				params.putString("targetUrl",
						"http://www.baidu.com/");
				// The list always holds exactly one entry, imgurl, even when it is empty.
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imgurl);
				params.putStringArrayList("imageUrl", imageUrls);

				// The activity finishes before the share starts; doShareToQzone still passes this
				// activity to the SDK.
				finish();
				doShareToQzone(params);

			}
		});
	}

	@Override
	public void bindView() {
		query = new AQuery(this);
		img = (ImageView) bindViewById(R.id.icon);
		imgLayout = (FrameLayout) bindViewById(R.id.icon_layout);
		text = (TextView) bindViewById(R.id.default_text);
		backBtn = (Button) bindViewById(R.id.back_btn);
		sendBtn = (Button) bindViewById(R.id.confirm_btn);
		lenText = (TextView) bindViewById(R.id.num_text);
		editText = (EditText) bindViewById(R.id.edittext);
		progressBar = (ProgressBar) bindViewById(R.id.progressbar);
		// Uses AppConstants.APP_ID; doShareToQzone uses this instance.
		tencent = Tencent.createInstance(AppConstants.APP_ID, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("333333333333333333", "55555555555555555555555");
		// Only a successful result with a data Uri is handled. The Uri's MediaStore DATA column is
		// queried, its first row is read, and the cursor is closed.
		if (resultCode == RESULT_OK) {
			Log.e("222222222", "33333333333333333333333333333");

			if (data != null) {
				if (data.getData() != null) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					cursor.getString(column_index);
					cursor.close();
				}
			}

		}
	}

	/**
	 * Runs shareToQzone on a new thread. Each of the three listener callbacks only writes a log
	 * line.
	 */
	private void doShareToQzone(final Bundle params) {
		final Activity activity = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
						Log.e("11111111111111111", "onCancel");
					}

					@Override
					public void onComplete(JSONObject response) {
						Log.e("111111111111111111111", "onComplete");
					}

					@Override
					public void onError(UiError uiError) {
						Log.e("111111111111111", "onError");
					}

				});
			}
		}).start();
	}

	/**
	 * Trims input from the cursor backwards until the text and the link together fit MAX_COUNT,
	 * then refreshes the counter and hint.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();

			// The listener is removed so that the setText below does not call afterTextChanged
			// again while the text is being trimmed.
			editText.removeTextChangedListener(mTextWatcher);
			// 这里用了一直while循环，作用是如果一次性Paste特别多的文字超过了最大值，
			// 就一直循环去delete
			// The link goes out with the text, so it counts against the limit, as in setLeftCount.
			while (calculateLength(s.toString()) + linkStr.length() > MAX_COUNT) {
				// Each pass deletes the character before the cursor (the first pass also removes
				// any selected range). For example, with a 40-character link and 102 characters
				// typed at the end, 142 and then 141 are over 140, so two characters go and 100
				// remain.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Writes back the trimmed text and puts the cursor where the deletions left it.
			editText.setText(s);
			editText.setSelection(editStart);

			// 恢复监听器
			editText.addTextChangedListener(mTextWatcher);

			setLeftCount();
			// With text present the remaining-count line shows and the default hint hides; with
			// empty text it is the other way round.
			if (s.length() > 0) {
				lenText.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
			} else {
				lenText.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Counts characters as String.length gives them, with no weighting.
	 */
	private long calculateLength(CharSequence c) {
		return c.length();
	}

	/**
	 * For example, with a 40-character link and 30 typed characters the label shows 140 - 70 = 70.
	 */
	private void setLeftCount() {
		lenText.setText(getResources().getString(R.string.also_can_input)
				+ (MAX_COUNT - getInputCount())
				+ getResources().getString(R.string.words));
	}

	private long getInputCount() {
		return calculateLength(editText.getText().toString()) + linkStr.length();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-out animation and reports the key as not consumed;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static,
					R.anim.slide_bottom_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * On the thread that startThread uses, ImageUtil.setImage gives the cached file for the URL
	 * and only its bounds are decoded. The view sizing is then posted to the main thread through
	 * handler.
	 */
	public void setImg(final String url) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				final File file = ImageUtil.setImage(url,
						Const.PATH_CACHE_PIC_LOW);
				final BitmapFactory.Options opt = new BitmapFactory.Options();
				// Reads only the width and height, without allocating a bitmap.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Zero dimensions mean the file could not be decoded, so the frame is
						// hidden.
						if (opt.outHeight == 0 || opt.outWidth == 0) {
							imgLayout.setVisibility(View.GONE);
						} else {

							// A wide or square image keeps the width that width(66) returns and
							// scales the height with integer division. For example, if width(66)
							// gives 132, a 200×100 image gets a height of 132*100/200 = 66.
							if (opt.outWidth >= opt.outHeight) {
								int height = width(66) * opt.outHeight
										/ opt.outWidth;
								ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) img
										.getLayoutParams();
								lp.height = height;
								img.setLayoutParams(lp);
								query.id(img).image(file, width(66));
							} else {
								// A tall image keeps the height that height(66) returns and scales
								// the width the same way.
								int width = height(66) * opt.outWidth
										/ opt.outHeight;
								ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) img
										.getLayoutParams();
								lp.width = width;
								img.setLayoutParams(lp);
								query.id(img).image(file, width);
							}
						}

					}
				});

			}
		};
		startThread(r);
	}
}
