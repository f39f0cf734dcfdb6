/*
 * Downloads images over HTTP GET into local files named after the URL: ad images are always
 * fetched again, while pictures and avatars are fetched only when no file exists yet. Each
 * download gets a connection from connect, which is null unless the server answered 200. It copies
 * the body in 1024-byte chunks and, on any exception, closes the streams through Util.close and
 * deletes the partial file. A null connection makes getInputStream throw inside the try, so it
 * takes the same failure path.
 */
package com.ralrelix.pdm.util;

import com.ralrelix.octopus.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片到SD卡指定image路径中
 * 
 * 
 */
public class ImageUtil{
	/**
	 * 下载广告图片，覆盖本地已有的同名文件
	 * @param url
	 * @param localurl
	 * @return
	 */
	public static File setAdsImg(String url, String localurl) {
		int a = url.lastIndexOf("/");
		int b = url.lastIndexOf(".");
		String img_name =url.substring(a,b<a?url.length():b);
		File file = new File(localurl + img_name);
		if(file.exists()) {
			file.delete();
		}
		HttpURLConnection conn = connect(url);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			int len = 0;
			byte[] buffer = new byte[1024];
			while((len  = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			is.close();
			fos.close();
		} catch(Exception e) {
			// 下载了一半的图片会被setImage当作已下载
			Util.close(is, fos);
			file.delete();
			// Only this method reports a failed download by returning null.
			file = null;
		}
		if(conn != null) {
			conn.disconnect();
		}
		return file;
	}
	/**
	 * 配图，下载服务器端图片，保存到本地image路径中
	 * @param url 服务器端图片路径
	 * @param localurl 本地保存路径
	 * @return 保存文件
	 */
	public static File setImage(String url, String localurl) {
		int a = url.lastIndexOf("/");
		int b = url.lastIndexOf(".");
		String img_name =url.substring(a,b<a?url.length():b);
		File file = new File(localurl + img_name);
		if(!file.exists()) {
			HttpURLConnection conn = connect(url);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				int len = 0;
				byte[] buffer = new byte[1024];
				while((len  = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.close();
			} catch (Exception e) {
				// 下载了一半的文件不留下，否则以后一直被当作已下载
				Util.close(is, fos);
				file.delete();
			}
			if(conn != null) {
				conn.disconnect();
			}
		}
		// The returned File may not exist on disk if the download failed.
		return file;
	}	

	/**
	 * 下载用户头像
	 * @param user_id
	 * @param url
	 * @return
	 */
	public static File setHeadIamge(String user_id, String url) {
		File file = null;
		if(url == null || url.length() < 1) {
			return file;
		}
		int a = url.lastIndexOf("/");
		// Here the extension is kept and the user id appended, so ".../p/abc.jpg" with user "42"
		// becomes "/abc.jpg42".
		String img_name =url.substring(a,url.length());
		img_name += user_id;
		File dir = new File(Const.PATH_CACHE_PIC_LOW);
		file = new File(Const.PATH_CACHE_PIC_LOW + img_name);
		// Returns null when the built path, once resolved, lies outside the low-resolution cache
		// folder, for example for a user id containing "../".
		if(!isInFolder(dir, file)) {
			return null;
		}
		if(!file.exists()) {
			HttpURLConnection conn = connect(url);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				int len = 0;
				byte[] buffer = new byte[1024];
				while((len  = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				is.close();
				fos.close();
			} catch (Exception e) {
				// 下载了一半的文件不留下，否则以后一直被当作已下载
				Util.close(is, fos);
				file.delete();
			}
			if(conn != null) {
				conn.disconnect();
			}
		}
		return file;
	}
	private static boolean isInFolder(File dir, File file) {
		try {
			// The trailing separator keeps a sibling folder such as "cache2" from matching the
			// prefix "cache".
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * 连接网络地址，得到连接对象
	 * @param address
	 * @return
	 */
	private static HttpURLConnection connect(String address) {
		HttpURLConnection conn = null;
		URL url = null;
		try {
			url = new URL(address);
			conn =(HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10*1000);
			conn.setRequestMethod("GET");
			// Any status other than 200, redirects included, yields null, as does any exception
			// while opening.
			if(conn.getResponseCode() != 200) {
				conn = null;
			}
		} catch (Exception e) {
			conn = null;
			e.printStackTrace();
		}
		return conn;
	}
	
}
