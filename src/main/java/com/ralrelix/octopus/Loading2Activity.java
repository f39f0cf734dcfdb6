/*
 * Drives a splash screen through a chain of handler messages: once a web binder exists, it looks
 * up the server address for the running version, checks for an update, then loads the user's tags
 * while an ad image is shown, and finally opens MainActivity or InitActivity. Each network call
 * runs on a worker thread through startThread, and its callback sends the next message to handler.
 * The hasLoadAds flag, set by the ad display path or by a poll limit, gates the final navigation
 * in IS_IN_ONCE. Accepting an update instead downloads the package and hands it to the installer.
 */
package com.ralrelix.octopus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ralrelix.octopus.entity.InitOver;
import com.ralrelix.octopus.entity.SetLite;
import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.octopus.listener.ObjectScript;
import com.ralrelix.octopus.listener.Script;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.util.DownUtil;
import com.ralrelix.pdm.util.DownUtil.OnDownLoadListener;
import com.ralrelix.pdm.util.ImageUtil;
import com.ralrelix.pdm.util.Print;
import com.ralrelix.pdm.util.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class Loading2Activity extends BaseActivity {

	private AQuery query;
	private ImageView adsImg, logoImg;
	private ImageView imageView;
	private TextView loadTxt;
	private FrameLayout adLayout;
	/**
	 * Message codes for handler; callbacks chain them as GET_HTTP_IP, CHECK_VESION, then
	 * GET_MYTAGS together with ADD_ADS, then IS_IN_ONCE and possibly MATCH_SINGER.
	 */
	private final int GET_HTTP_IP = 1;
	private final int CHECK_VESION = 2;
	private final int GET_MYTAGS = 3;
	private final int IS_IN_ONCE = 4;
	private final int MATCH_SINGER = 5;
	private final int ADD_ADS = 6;
	private final int ADS_SHOW_OVER = 7;
	/**
	 * True once the ad step is finished (ad shown, no ad available, or polling gave up);
	 * IS_IN_ONCE waits on it before leaving this screen.
	 */
	private boolean hasLoadAds = false;
	/**
	 * Counts IS_IN_ONCE polls made while the ad step is unfinished; past 10 the wait is abandoned.
	 */
	private int adCount = 0;
	/**
	 * JSON text of the recommended singers, passed to InitActivity under the "obj" extra.
	 */
	private String stars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_loading);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void bindView() {
		PDM.start(this);
		query = new AQuery(this);
		imageView = (ImageView) bindViewByHorizontalAdapteId(R.id.img);
		adsImg = (ImageView) bindViewByHorizontalAdapteId(R.id.img1);
		loadTxt = (TextView) findViewById(R.id.load_textview);
		adLayout = (FrameLayout) findViewById(R.id.ad_layout);
		logoImg = (ImageView) findViewById(R.id.logo_img);
	}

	@Override
	public void bindData() {
		// savePicture writes the icon only when the cached file is absent, so later launches skip
		// the write.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.login_icon);
		savePicture(bmp);
		AQuery aq = new AQuery(this);
		Bitmap bitmap = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.loading));
		aq.id(imageView).image(bitmap).visible();
		// Fits a 2:3 width:height box to the screen: 720x1280 (0.5625 < 0.667) gives height 1280
		// and width 853, while 1080x1440 (0.75) gives width 1080 and height 1620.
		if (PDM.SCREEN_WIDTH * 1.0 / PDM.SCREEN_HEIGHT < 2 * 1.0 / 3) {
			imageView.getLayoutParams().height = PDM.SCREEN_HEIGHT;
			imageView.getLayoutParams().width = PDM.SCREEN_HEIGHT * 2 / 3;
		} else {
			imageView.getLayoutParams().width = PDM.SCREEN_WIDTH;
			imageView.getLayoutParams().height = PDM.SCREEN_WIDTH * 3 / 2;
		}

		// Posted so it runs after layout, when the window's visible frame is known; SHOW_HEIGHT is
		// the screen height minus the frame's top inset.
		imageView.post(new Runnable() {

			@Override
			public void run() {
				Rect frame = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				PDM.SHOW_HEIGHT = PDM.SCREEN_HEIGHT - frame.top;
				// The ad box is 2:3 of screen width, and h1 and h2 are small and large logo
				// heights; for width 640 that is h=960, h1=124 and h2=166.
				int h = PDM.SCREEN_WIDTH * 3 / 2;
				adsImg.getLayoutParams().width = PDM.SCREEN_WIDTH;
				adsImg.getLayoutParams().height = h;
				int h2 = PDM.SCREEN_WIDTH * 166 / 640;
				int h1 = PDM.SCREEN_WIDTH * 124 / 640;
				FrameLayout.LayoutParams adLp = new FrameLayout.LayoutParams(
						PDM.SCREEN_WIDTH, h);

				// Picks a layout from the space left under the ad; with SHOW_HEIGHT 1100 and width
				// 640 the leftover is 140, which falls between h1 and h2, so the small logo is
				// used with bottomMargin (140-124)/2 = 8.
				if (PDM.SHOW_HEIGHT - h < h1) {
					adLp.gravity = Gravity.CENTER_VERTICAL;
					adsImg.setLayoutParams(adLp);
					logoImg.setVisibility(View.GONE);
				} else if (PDM.SHOW_HEIGHT - h < h2 && PDM.SHOW_HEIGHT - h >= h1) {
					FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(
							PDM.SCREEN_WIDTH, h1);
					adLp.gravity = Gravity.TOP;
					adsImg.setLayoutParams(adLp);
					logoLp.gravity = Gravity.BOTTOM;
					logoLp.bottomMargin = (PDM.SHOW_HEIGHT - h - h1) / 2;
					logoImg.setLayoutParams(logoLp);
					logoImg.setBackgroundResource(R.drawable.bot_log1);
				} else {
					FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(
							PDM.SCREEN_WIDTH, h2);
					adLp.gravity = Gravity.TOP;
					adsImg.setLayoutParams(adLp);
					logoLp.gravity = Gravity.BOTTOM;
					logoLp.bottomMargin = (PDM.SHOW_HEIGHT - h - h2) / 2;
					logoImg.setLayoutParams(logoLp);
					logoImg.setBackgroundResource(R.drawable.bot_log);
				}
			}
		});

		// Polls every 500 ms on a worker thread until the binder exists, so the first message
		// never reaches a null getWebBinder().
		this.startThread(new Runnable() {
			@Override
			public void run() {
				while (getWebBinder() == null) {
					Util.sleep(500);
				}
				handler.sendEmptyMessageDelayed(GET_HTTP_IP, 200);
			}
		});
	}

	/**
	 * Created in a field initializer on the main thread, so every case below runs on the UI thread
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_HTTP_IP:
				startThread(getWebBinder().getHTTP(getHttpIPCallback));
				break;
			case CHECK_VESION:
				startThread(getWebBinder().version(thiz(), checkVersionCallback));
				break;
			case GET_MYTAGS:
				startThread(getWebBinder().getMyTags(
						application.getServerId(), getMyTagsCallback));
				break;
			case MATCH_SINGER:
				startThread(getWebBinder().getReCommentStar(
						application.getServerId(), getSinger(),
						matchSingerCallback));
				break;
			// While the ad step is unfinished, this case reposts itself every 200 ms; the 11th
			// unfinished poll sets hasLoadAds after the repost is already queued, so the 12th poll
			// proceeds. Once the flag is set, InitOver picks MainActivity or the singer match.
			case IS_IN_ONCE:
				Print.out("has~~~" + hasLoadAds);
				if (hasLoadAds) {
					InitOver io = new InitOver(thiz());
					if (io.getIsOver()) {
						startActivity(new Intent(thiz(), MainActivity.class));
						finish();
					} else {
						handler.sendEmptyMessage(MATCH_SINGER);
					}
				} else {
					adCount++;
					handler.sendEmptyMessageDelayed(IS_IN_ONCE, 200);
					if (adCount > 10) {
						hasLoadAds = true;
					}
				}

				break;
			// Clearing the flag makes IS_IN_ONCE wait for the ad load that setImg starts.
			case ADD_ADS:
				hasLoadAds = false;
				setImg(Const.URL_ADS_IMAGE);
				break;
			case ADS_SHOW_OVER:
				hasLoadAds = true;
			}
		}
	};
	/**
	 * Handles the singer recommendation: "-1" shows a network error and only "0" is reported as
	 * success; onItem forwards the item's JSON to InitActivity and closes this screen.
	 */
	ObjectScript matchSingerCallback = new ObjectScript() {

		@Override
		public boolean onResult(String type, String message, JSONObject objs) {
			if (type.equals("-1")) {
				Toast.makeText(Loading2Activity.this, R.string.network_error,
						2000).show();
			}
			return type.equals("0");
		}

		@Override
		public void onItem(JSONObject obj) {
			stars = obj.toString();
			Intent intent = new Intent(thiz(), InitActivity.class);
			intent.putExtra("obj", stars);
			startActivity(intent);
			finish();
		}

	};

	/**
	 * Stores each item's channel_info_id as a tag; the item at index length-1 advances to
	 * IS_IN_ONCE, and a type of "m0002" advances straight away.
	 */
	ArrayScript getMyTagsCallback = new ArrayScript() {

		@Override
		public boolean onResult(String type, String message, JSONObject objs) {
			if (type.equals("m0002")) {
				handler.sendEmptyMessage(IS_IN_ONCE);
			} else if (type.equals("-1")) {
				Toast.makeText(Loading2Activity.this, R.string.network_error,
						2000).show();
			}
			return type.equals("0");
		}

		@Override
		public void onItem(int index, int length, JSONObject obj) {
			String tagname = Util.getString(obj, "channel_info_id");
			application.getSqlite().addTag(tagname);
			if (index == length - 1) {
				handler.sendEmptyMessage(IS_IN_ONCE);
			}
		}
	};

	/**
	 * Reads the server address under a key built from the app version, so "1.2.3" looks up
	 * "v_1_2_3"; that value becomes WebBinder.BASE_URL for the later calls. On "-1" the chain
	 * stops after the toast.
	 */
	Script getHttpIPCallback = new Script() {

		@Override
		public boolean onResult(String type, String message, JSONObject obj) {
			if (type.equals("-1")) {
				Toast.makeText(Loading2Activity.this, R.string.network_error,
						2000).show();
			} else {
				String key = "v_" + PDM.VERSION.replaceAll("\\.", "_");
				WebBinder.BASE_URL = Util.getString(obj, key);
				handler.sendEmptyMessage(CHECK_VESION);
			}
			return false;
		}
	};
	/**
	 * Stores the config constants from "data" before testing type, so they are set on every
	 * branch. Type "0" shows an update dialog whose cancel button exists only when the update is
	 * optional; "-1" stops the chain; any other type goes on to tags and ads.
	 */
	Script checkVersionCallback = new Script() {

		@Override
		public boolean onResult(String type, String message,
				final JSONObject obj) {
			final JSONObject js = Util.getJsonObject(obj, "data");
			Const.HTTP_RESET = Util.getString(js, "reset");
			Const.HTTP_APPS = Util.getString(js, "recommend_apps");
			Const.SHOW_APPS = Util.getBoolean(js, "is_show_apps");
			Const.URL_ADS_IMAGE = Util.getString(js, "ads_img_url");
			if (type.equals("0")) {
				boolean isUpdate = Util.getBoolean(js, "is_must_update");
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						thiz());
				builder.setTitle(Util.getString(js, "title"));
				builder.setMessage(Util.getString(js, "message"));
				builder.setPositiveButton(getResources().getText(
						R.string.immediately_download),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downLoadApk(Util.getString(js, "http_url"));
								builder.create().dismiss();
							}
						});
				if (!isUpdate) {
					builder.setNegativeButton(
							getResources().getText(R.string.not_update),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.create().dismiss();
									handler.sendEmptyMessage(GET_MYTAGS);
									handler.sendEmptyMessage(ADD_ADS);
								}
							});
				}
				builder.create().show();
			} else if (type.equals("-1")) {
				Toast.makeText(Loading2Activity.this, R.string.network_error,
						2000).show();
			} else {
				handler.sendEmptyMessage(GET_MYTAGS);
				handler.sendEmptyMessage(ADD_ADS);
			}
			return false;
		}
	};

	/**
	 * Writes the bitmap as a quality-100 JPEG only when the file is missing; failures are printed
	 * and not passed to the caller.
	 */
	private void savePicture(Bitmap bt) {
		String pictureName = Const.PATH_CACHE_PIC_LOW + "icon" + ".jpg";
		File fil = new File(pictureName);
		if (!fil.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(fil);
				bt.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private DownUtil downUtil;

	/**
	 * Deletes any earlier copy so the download starts fresh, then queues the URL into
	 * PATH_DOWNlOAD. Progress and completion are posted through fhandler before views are touched;
	 * both a 100% report and onComplete call loadOver.
	 */
	private void downLoadApk(final String url) {
		File localFile = new File(Const.PATH_DOWNlOAD + Util.getFileName(url));
		if (localFile.exists()) {
			localFile.delete();
		}
		downUtil = new DownUtil();
		downUtil.addFile(url, Const.PATH_DOWNlOAD, -1L);
		downUtil.setOnDownLoadListener(new OnDownLoadListener() {
			@Override
			public void onDownLoading(final int persent) {

				fhandler.post(new Runnable() {

					@Override
					public void run() {
						loadTxt.setText(getResources().getString(
								R.string.alreay_downloaded)
								+ persent + "%");
						if (persent == 100) {
							loadOver(url);
						}
					}
				});

			}

			@Override
			public void onComplete(boolean allCompleted) {
				fhandler.post(new Runnable() {

					@Override
					public void run() {
						loadOver(url);
					}
				});

			}
		});

		// The download blocks, so it runs on a worker thread while this method returns and updates
		// the label.
		startThread(new Runnable() {

			@Override
			public void run() {
				downUtil.startDownLoad();

			}
		});
		// Shows 0% at once so the label is visible before the first progress report.
		loadTxt.setText(getResources().getString(R.string.alreay_downloaded)
				+ "0%");
		loadTxt.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the progress label; an existing file is opened with the package-archive MIME type so
	 * the system installer handles it, and this screen closes.
	 */
	private void loadOver(String url) {
		loadTxt.setVisibility(View.GONE);
		File apkfile = new File(Const.PATH_DOWNlOAD + Util.getFileName(url));
		if (!apkfile.exists()) {
			Toast.makeText(Loading2Activity.this, R.string.file_open_fail, Toast.LENGTH_SHORT)
					.show();
			// the update is offered again, to download once more or, where allowed, to skip
			handler.sendEmptyMessageDelayed(CHECK_VESION, 1000);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
			finish();
		}
	}

	@Override
	public void bindListener() {
	}

	/**
	 * Builds a comma-terminated list of artists from external audio, most tracks first, e.g.
	 * "A,B,". Returns an empty string when the cursor is null or has no rows.
	 */
	@SuppressWarnings("deprecation")
	private String getSinger() {
		String[] cols = new String[] { Audio.Media.ARTIST
				+ ", count(artist) as count" };
		// closes the selection early so a GROUP BY clause can be appended
		String str = Audio.Media.ARTIST + " != '"
				+ MediaStore.UNKNOWN_STRING + "' )  group by  ( "
				+ Audio.Media.ARTIST;
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				cols, str, null, "count desc");
		String result = "";
		if (cursor != null && cursor.getCount() > 0) {
			// 如果存在歌手信息
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) {
				String artist = cursor.getString(cursor
						.getColumnIndex(Audio.Media.ARTIST));
				result += artist + ",";
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Gives the activity instance from inside anonymous classes, where plain this would be the
	 * inner object.
	 */
	private final Context thiz() {
		return Loading2Activity.this;
	}

	/**
	 * Loads the ad scaled to screen width. A null bitmap falls back to setPreAds. On success it
	 * caches the image on a worker thread, swaps the loading image for the ad, records the URL in
	 * SetLite and marks the ad step finished 200 ms later.
	 */
	public void setImg(String url) {
		query.id(adsImg).image(url, false, false,
				PDM.SCREEN_WIDTH, 0, new BitmapAjaxCallback() {
					@Override
					protected void callback(final String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						super.callback(url, iv, bm, status);
						if (bm == null) {
							setPreAds();
						} else {
							startThread(new Runnable() {

								@Override
								public void run() {
									ImageUtil.setAdsImg(url,
											Const.PATH_CACHE_PIC_MID);
								}
							});
							adsImg.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.GONE);
							SetLite sl = new SetLite(thiz());
							sl.setAds(url);
							adLayout.setVisibility(View.VISIBLE);
							handler.sendEmptyMessageDelayed(ADS_SHOW_OVER, 200);
						}

					}
				});
	}

	/**
	 * Falls back to the last recorded ad URL; with none saved, the ad step finishes at once.
	 */
	private void setPreAds() {
		final SetLite sl = new SetLite(thiz());
		if (sl.getAds() == null) {
			handler.sendEmptyMessage(ADS_SHOW_OVER);
		} else {
			startThread(new Runnable() {
				@Override
				public void run() {
					// File fetching and decoding run off the UI thread; inJustDecodeBounds reads
					// only the size, and a zero width or height means the file is not a usable
					// image.
					final File file = ImageUtil.setImage(sl.getAds(),
							Const.PATH_CACHE_PIC_MID);
					final BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
					// Views are updated through handler.post, since this code runs on the worker
					// thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (opt.outHeight == 0 || opt.outWidth == 0) {
								handler.sendEmptyMessage(ADS_SHOW_OVER);
							} else {
								query.id(adsImg).image(file,
										PDM.SCREEN_WIDTH);
								adsImg.setVisibility(View.VISIBLE);
								imageView.setVisibility(View.GONE);
								adLayout.setVisibility(View.VISIBLE);
								handler.sendEmptyMessageDelayed(ADS_SHOW_OVER,
										200);
							}

						}
					});
				}
			});
		}
	}
}
