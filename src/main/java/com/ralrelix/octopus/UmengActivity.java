/*
 * Shows recommended apps through the Umeng exchange SDK. bindView creates the data service and
 * finds the container and list views. bindData preloads content and then gives the service to an
 * ExchangeViewManager that fills those views. The listener callbacks are empty.
 */
package com.ralrelix.octopus;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.view.ExchangeViewManager;

/**
 * 推荐应用
 *
 */
public class UmengActivity extends BaseActivity implements XpListenersCenter.NTipsChangedListener{

	private ExchangeDataService preloadDataService;
	private ViewGroup relativeAd;
	private ListView listAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.umeng);
	}

	@Override
	public void bindView() {
		preloadDataService = new ExchangeDataService();
		
		relativeAd = (RelativeLayout)findViewById(R.id.more_relative_ad);	
		listAd = (ListView)findViewById(R.id.more_list_ad);
	}

	@Override
	public void bindData() {
		
		//提前加载Ad推广内容
		preloadDataService.preloadData(this, this, 8);
		
		ExchangeDataService exchange =
				preloadDataService!=null ? preloadDataService :  
					new ExchangeDataService("");
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this, exchange);
        exchangeViewManager.addView(relativeAd, listAd);
	}

	@Override
	public void bindListener() {
		
	}

	@Override
	public void onChanged(int id) {
		
	}
}
