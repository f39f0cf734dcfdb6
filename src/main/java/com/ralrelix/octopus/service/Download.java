/*
 * Fetches a URL into PATH_MUSIC under the given name, creating the folder first and giving up
 * after ten seconds without a connection.
 */
package com.ralrelix.octopus.service;

import com.ralrelix.octopus.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载歌曲到下载目录下的music文件夹
 */
public class Download {

	public static final String PATH_MUSIC = Const.PATH_DOWNlOAD + "/music/";

	/**
	 * 下载文件,成功返回true;失败时删除未完成的文件
	 */
	public static boolean download(String url, String fileName) {
		File dir = new File(PATH_MUSIC);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			// A non-200 reply returns before the output file is opened, so nothing is written.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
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
			// Removes a partly written file so a failed download leaves nothing behind under that
			// name.
			file.delete();
			return false;
		}
	}
}
