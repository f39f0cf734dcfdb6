// Stand-in for the Umeng ad exchange SDK, which can't be had here. The exchange has no ads to
// offer: preloading finds none and reports no new tips.
package com.umeng.newxp.controller;

import android.content.Context;

public class ExchangeDataService {

	public ExchangeDataService() {
	}

	public ExchangeDataService(String slotId) {
	}

	public void preloadData(Context context, XpListenersCenter.NTipsChangedListener listener, int count) {
	}
}
