// Stand-in for the Umeng ad exchange SDK, which can't be had here (see ExchangeDataService).
package com.umeng.newxp.controller;

public class XpListenersCenter {

	public interface NTipsChangedListener {
		void onChanged(int id);
	}
}
