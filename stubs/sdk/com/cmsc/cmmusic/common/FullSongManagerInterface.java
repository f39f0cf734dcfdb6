// Stand-in for China Mobile's music billing SDK (see Billing).
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.DownloadResult;

public class FullSongManagerInterface {

	public static void getFullSongDownloadUrlByNet(Context context, String musicId, boolean showDialog,
			CMMusicCallback<DownloadResult> callback) {
		callback.operationResult(Billing.download(musicId));
	}
}
