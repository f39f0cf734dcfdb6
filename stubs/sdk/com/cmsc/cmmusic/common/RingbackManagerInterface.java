// Stand-in for China Mobile's music billing SDK (see Billing).
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

public class RingbackManagerInterface {

	public static void buyRingbackByNet(Context context, String musicId, boolean showDialog,
			CMMusicCallback<Result> callback) {
		callback.operationResult(Billing.order(musicId));
	}
}
