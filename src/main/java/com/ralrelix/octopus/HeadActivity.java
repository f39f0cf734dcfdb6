/*
 * Replaces the user's avatar: it opens the gallery or the camera once, gets the chosen picture
 * into a single cache file, uploads it and records the returned address. onCreate starts the
 * outside request, onActivityResult decides whether a usable file exists, and upload runs the
 * network call through startThread, posting the reply back through fhandler to onUploaded. Every
 * path after the request finishes the activity, so the screen never stays open on its own.
 */
package com.ralrelix.octopus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ralrelix.octopus.entity.User;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 更换头像:"num"为1时从图库选图,为2时拍照;上传成功后保存新的头像地址并通知AccountActivity刷新
 */
public class HeadActivity extends BaseActivity {

	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final String PATH_HEAD = Const.PATH_CACHE_PIC_LOW + "head_upload.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity must not start a second picker; the pending result is delivered to
		// this new instance.
		if (savedInstanceState != null) {
			return;
		}
		// Any "num" other than 2, a missing one included, opens the gallery.
		if (getIntent().getIntExtra("num", 1) == 2) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight to PATH_HEAD, so a camera result needs no copy before
			// upload.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PATH_HEAD)));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "已取消选择头像", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Only gallery results carry a content Uri, which is copied over PATH_HEAD; an unreadable
		// one ends the activity.
		if (requestCode == REQUEST_PICK && (data == null || !copy(data.getData()))) {
			Toast.makeText(this, "无法读取所选图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		upload();
	}

	/**
	 * 将所选图片拷贝到待上传的文件
	 */
	private boolean copy(Uri uri) {
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			FileOutputStream fos = new FileOutputStream(PATH_HEAD);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			is.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void upload() {
		startThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; the reply, null on network failure, is handed back
				// through fhandler.
				final JSONObject obj = getWebBinder().upLoadHead(HeadActivity.this, PATH_HEAD,
						application.getServerId(), application.getPassWord());
				fhandler.post(new Runnable() {
					@Override
					public void run() {
						onUploaded(obj);
					}
				});
			}
		});
	}

	private void onUploaded(JSONObject obj) {
		if (obj == null) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (!Util.getString(obj, "result").equals("0")) {
			Toast.makeText(this, Util.getString(obj, "message"), Toast.LENGTH_SHORT).show();
		} else {
			// Only the avatar changes; every other account field is written back as read from the
			// database.
			String url = Util.getString(Util.getJsonObject(obj, "data"), "avatar_url");
			User user = application.getSqlite().selectAccout();
			application.getSqlite().upDateAccout(user.getServerid(), user.getUid(), user.getName(), url,
					user.getEmail(), user.getPassword(), user.getType(), user.getState());
			application.updateUser();
			Broad.send(this, AccountActivity.class, AccountActivity.FLASH_HEAD);
		}
		finish();
	}

	@Override
	public void bindView() {
	}

	@Override
	public void bindListener() {
	}

	@Override
	public void bindData() {
	}
}
