/*
 * Downloads one HTTP file into a local folder on the calling thread, reporting percent progress
 * and a final result to an optional listener. addFile sets the source and target and adds to
 * totalSize. startDownLoad then blocks until the stream ends, a failure occurs, or pauseDownLoad,
 * called from another thread, clears the volatile downLoadFlag. downLoadSize and totalSize are
 * shared by these calls, and pauseDownLoad resets both to 0.
 */
package com.ralrelix.pdm.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具
 * 
 */
public class DownUtil {

	/**
	 * Of these states, this class itself assigns only NON, DOWNLOADING, PAUSE and ERROR.
	 */
	public static final int NON = 0;

	public static final int DOWNLOADING = 1;

	public static final int PAUSE = 2;

	public static final int COMPLETE = 3;

	public static final int SD_ERROR = 4;

	public static final int ERROR = 5;

	private String httpUrl;

	private String localUrl;

	private OnDownLoadListener listener;

	public long totalSize;

	public long downLoadSize;

	private volatile boolean downLoadFlag = false;

	private int state = NON;

	public DownUtil() {
		downLoadFlag = false;
	}

	/**
	 * 设置要下载的文件
	 * 
	 * @param httpUrl
	 *            网络路径
	 * @param localUrl
	 *            本地路径
	 * @param size
	 *            文件大小,累加到总大小
	 */
	public void addFile(String httpUrl, String localUrl, long size) {
		this.httpUrl = httpUrl;
		this.localUrl = localUrl;
		// Each call replaces both paths but adds size to the total, so only the last file is
		// fetched. A size of -1 on a fresh instance leaves totalSize at -1, which startDownLoad
		// replaces with the server's content length.
		totalSize += size;
	}

	/**
	 * 下载进度监听器
	 * 
	 * @param listener
	 *            监听器对象
	 */
	public void setOnDownLoadListener(OnDownLoadListener listener) {
		this.listener = listener;
	}

	public int getDownLoadState() {
		return state;
	}

	/**
	 * 检查SD卡空间是否充足
	 * 
	 * @param expSpace
	 *            期望剩余空间大小（单位：字节）
	 * @return 剩余空间大于期望值返回true， 反之返回false
	 */
	public boolean checkSD(long expSpace) {
		boolean b = false;
		// 判断SD卡是否已挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Free bytes are available blocks times block size: 1000 blocks of 4096 bytes give
			// 4,096,000, enough for an expSpace of 4,000,000. An unmounted card gives false.
			if ((availableBlocks * blockSize) > expSpace) {
				b = true;
			}
		}
		return b;
	}

	public void startDownLoad() {
		state = DOWNLOADING;
		// localUrl is joined to the file name with no separator, so it must end with one.
		String localPath = localUrl + Util.getFileName(httpUrl);

		File dir = new File(localUrl);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(localPath);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(httpUrl);

			conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.connect();

			if (totalSize == -1) {
				totalSize = conn.getContentLength();
			}

			Log.e("", "file.exists:" + file.exists());
			if (file.exists()) {
				Log.e("", "length:" + file.length() + "," + conn.getContentLength());
				// A shorter file is restarted from zero. One at least as long counts as complete,
				// and only its length is reported, without reading the stream.
				if (file.length() < conn.getContentLength()) {
					file.delete();
					file.createNewFile();
					downLoadFlag = true;
				} else {
					downLoadSize += file.length();
					downLoadFlag = false;
					if (listener != null) {
						listener.onDownLoading((int) ((downLoadSize * 100) / totalSize));
					}
				}
			} else {
				file.createNewFile();
				downLoadFlag = true;
			}

			if (downLoadFlag) {
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
			}
			// pauseDownLoad ends this loop only at the next check, after the current chunk is
			// written.
			while (downLoadFlag) {
				byte buffer[] = new byte[1024];

				int hasRead = is.read(buffer);

				if (hasRead == -1) {
					is.close();
					fos.close();
					downLoadFlag = false;
				} else {
					fos.write(buffer, 0, hasRead);
					downLoadSize += hasRead;
					if (listener != null) {
						// With 512 of 2048 bytes done this reports 25; a totalSize of 0 makes the
						// long division throw, and the catch turns that into ERROR.
						listener.onDownLoading((int) ((downLoadSize * 100) / totalSize));
					}
				}
				Util.sleep(10);
			}
		} catch (Exception e) {
			// 代表下载失败！
			e.printStackTrace();
			// A pause that lands mid-read can also end here; it stays a pause.
			if (state == DOWNLOADING) {
				state = ERROR;
				// A partial file would pass for the whole download.
				file.delete();
			}
		} finally {
			Util.close(is, fos);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// onComplete reports true unless paused or failed.
		if (listener != null) {
			boolean b = (state != PAUSE && state != ERROR);
			listener.onComplete(b);
		}
	}

	public boolean pauseDownLoad() {
		// Since totalSize becomes 0, addFile must supply a size again before a restart, or the
		// progress division fails.
		downLoadSize = 0;
		totalSize = 0;
		downLoadFlag = false;
		state = PAUSE;
		return true;
	}

	/**
	 * 下载事件监听接口
	 */
	public interface OnDownLoadListener {
		public void onDownLoading(int radio);

		public void onComplete(boolean all);

	}

}
