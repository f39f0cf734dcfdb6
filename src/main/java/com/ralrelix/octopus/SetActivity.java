/*
 * Settings screen. It shows the total size of the three picture cache folders and can clear them,
 * shows the app's versionName, and toggles a wifi-only flag kept through SetLite. It also opens
 * login or account screens, feedback, FAQ, about, and a web page. The page URL is held in the
 * static Const.HTTP_WEIBO. When that is null, a click first fetches the system config and stores
 * the URL from the first type-3 item. Opening the page always goes through the main-thread
 * handler, so the config callback can trigger it from whatever thread it runs on.
 */
package com.ralrelix.octopus;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelix.octopus.entity.SetLite;
import com.ralrelix.octopus.listener.ArrayScript;
import com.ralrelix.pdm.util.Util;
import com.umeng.newxp.controller.XpListenersCenter;

import java.io.File;

import org.json.JSONObject;

public class SetActivity extends BaseActivity implements XpListenersCenter.NTipsChangedListener {

	private Button backBtn;
	private FrameLayout memoryLayout;
	private FrameLayout fkBtn;
	private FrameLayout wbBtn;
	private FrameLayout loginLayout;
	private FrameLayout versionLayout;
	private FrameLayout faqBtn;
	private TextView memoryText;
	private TextView versionText;
	private Button wifiBtn;
	private SetLite setLite;
	private TextView loginText;

	/**
	 * Any message opens Const.HTTP_WEIBO in a viewer; the message content is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(Const.HTTP_WEIBO);
			intent.setData(content_url);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_set);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void bindData() {
		setClearSize();
		// If the package lookup fails the error is only printed and the version text is left as it
		// was.
		PackageManager pm = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionText.setText(packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// setLite is created in bindView, which has to run before this.
		if (setLite.getWifiOnly()) {
			wifiBtn.setBackgroundResource(R.drawable.geren_kaiguanon);
		} else {
			wifiBtn.setBackgroundResource(R.drawable.geren_kaiguanoff);
		}
	}

	@Override
	public void bindListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_static,
						R.anim.slide_bottom_out);
			}
		});
		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty server id means no one is logged in, so the login screen opens;
				// otherwise the account screen opens.
				if (application.getServerId().equals("")) {
					Intent intent = new Intent(SetActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_bottom_in,
							R.anim.slide_static);
				} else {
					Intent intent = new Intent(SetActivity.this,
							AccountActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_bottom_in,
							R.anim.slide_static);
				}
			}
		});
		memoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each folder is walked recursively and only files are deleted, so the folder tree
				// itself remains. The label is then set to zero without measuring again.
				clearFolder(Const.PATH_CACHE_PIC_HIGH);
				clearFolder(Const.PATH_CACHE_PIC_LOW);
				clearFolder(Const.PATH_CACHE_PIC_MID);
				memoryText.setText("0.00MB");
			}
		});
		wifiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button image and the stored flag are flipped together so they stay in step.
				if (setLite.getWifiOnly()) {
					wifiBtn.setBackgroundResource(R.drawable.geren_kaiguanoff);
					setLite.setWifiOnly(false);
				} else {
					wifiBtn.setBackgroundResource(R.drawable.geren_kaiguanon);
					setLite.setWifiOnly(true);
				}
			}
		});
		wbBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is fetched only once per process; once Const.HTTP_WEIBO is set, later
				// clicks open it directly.
				if (Const.HTTP_WEIBO == null) {
					startThread(getWebBinder().getSystemConfigInfo(
							new ArrayScript() {

								@Override
								public boolean onResult(String result,
										String message, JSONObject obj) {
									// Only "-1" shows a toast; the return value reports whether
									// the result was "0".
									if (result.equals("-1")) {
										Toast.makeText(SetActivity.this,
												R.string.network_error,
												2000).show();
									}
									return result.equals("0");
								}

								@Override
								public void onItem(int position, int length,
										JSONObject obj) {
									// An item of type 3 supplies the URL. A later type-3 item
									// overwrites an earlier one within the same pass.
									if (Util.getInt(
											obj,
											"type") == 3) {
										Const.HTTP_WEIBO = Util.getString(obj,
												"url");
									}
									// The page opens only after the last config item has been
									// seen, so a type-3 item anywhere in the list counts; with
									// none there is no page to open.
									if (position == length - 1 && Const.HTTP_WEIBO != null) {
										handler.sendEmptyMessage(0);
									}
								}
							}));
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		});
		fkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,
						BackActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_static);

			}
		});
		faqBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,
						FaqActivity.class);
				startActivity(intent);

			}
		});
		versionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,
						AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_static);
			}
		});
	}

	@Override
	public void bindView() {
		setLite = new SetLite(this);
		backBtn = (Button) bindViewById(R.id.back_btn);
		loginLayout = (FrameLayout) bindViewById(R.id.login_layout);
		memoryText = (TextView) bindViewById(R.id.memory_text);
		memoryLayout = (FrameLayout) bindViewById(R.id.memory_layout);
		wifiBtn = (Button) bindViewById(R.id.wifi_btn);
		wbBtn = (FrameLayout) bindViewById(R.id.wb_layout);
		fkBtn = (FrameLayout) bindViewById(R.id.recom_layout);
		versionText = (TextView) bindViewById(R.id.version_text);
		loginText = (TextView) bindViewById(R.id.login_text);
		faqBtn = (FrameLayout) bindViewById(R.id.faq_layout);
		versionLayout = (FrameLayout) bindViewById(R.id.version_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_static,
					R.anim.slide_bottom_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	public void setClearSize() {
		long size = sizeFolder(Const.PATH_CACHE_PIC_HIGH);
		size += sizeFolder(Const.PATH_CACHE_PIC_LOW);
		size += sizeFolder(Const.PATH_CACHE_PIC_MID);
		// Bytes are turned into megabytes by dividing by 1024 twice. For example, 3,145,728 bytes
		// becomes 3072, then 3.0, shown as "3.00MB".
		float c = Float.valueOf(size) / 1024;
		c = c / 1024;
		memoryText.setText(String.format("%.2f", c) + "MB");
	}

	/**
	 * A path that is neither a file nor a directory, such as one that does not exist, is left
	 * alone.
	 */
	public void clearFolder(String dir_path) {

		File file = new File(dir_path);

		if (file.isFile()) {// 判断是否是文件或者是目录，这里是文件

			file.delete();
		} else if (file.isDirectory()) {

			File[] fileList = file.listFiles();

			for (File f : fileList) {

				clearFolder(f.getAbsolutePath());

			}

		}

	}

	/**
	 * A missing root counts as 0. For an existing path, the children are summed through
	 * sizeFolder2.
	 */
	public long sizeFolder(String path) {
		File file = new File(path);
		if (file.exists()) {
			long size = 0;
			File[] fileList = file.listFiles();
			for (File f : fileList) {
				size = size + sizeFolder2(f.getAbsolutePath());
			}
			return size;
		}
		return 0;

	}

	/**
	 * A plain file contributes its length. A directory contributes the sum of its children.
	 */
	private long sizeFolder2(String path) {
		File file = new File(path);
		long size = 0;
		if (file.isDirectory()) {

			File[] fileList = file.listFiles();
			for (File f : fileList) {
				size = size + sizeFolder2(f.getAbsolutePath());
			}
			return size;

		} else {
			size = file.length();
			return size;

		}

	}

	/**
	 * Required by NTipsChangedListener; nothing is done with the change.
	 */
	@Override
	public void onChanged(int arg0) {

	}

}
