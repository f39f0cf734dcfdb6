// Stand-in for China Mobile's music billing SDK, which can't be had here. Nothing can be bought:
// every order and download is answered unpaid, unless a test's own call to setPaid says the user
// has paid, with the address the bought songs are fetched from.
package com.cmsc.cmmusic.common;

import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.Result;

public class Billing {

	static final String UNPAID = "999002";
	static final String UNPAID_MSG = "未订购该业务，无法完成操作";

	private static String songUrl;

	/** For tests only: a non-null address marks the user paid; songs are fetched from it. */
	public static synchronized void setPaid(String songUrl) {
		Billing.songUrl = songUrl;
	}

	static synchronized Result order(String musicId) {
		return songUrl == null ? new Result(UNPAID, UNPAID_MSG) : new Result("000000", "订购成功");
	}

	static synchronized DownloadResult download(String musicId) {
		if (songUrl == null) {
			return new DownloadResult(UNPAID, UNPAID_MSG, null);
		}
		return new DownloadResult("000000", "成功", songUrl + (songUrl.contains("?") ? "&" : "?") + "id=" + musicId);
	}
}
