/*
 * Base for the app's screens: it hides the title, locks portrait, registers a broadcast receiver
 * whose action is the concrete class's name, and unregisters it in onDestroy. Resume and pause are
 * reported to the analytics and push SDKs. The onCreate overload that takes a layout id also sets
 * the content view and then calls bindView, bindData and bindListener in order. The bind methods
 * cache each looked-up view by id in one map, which find and contains read. Several of them
 * rescale fixed layout sizes against a 320x480 design using the PDM screen size and density.
 */
package com.ralrelix.octopus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.IBind;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.exception.Throw;
import com.ralrelix.pdm.util.FHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity implements IBind {

	protected Resources res;
	/**
	 * Keyed by resource id; a lookup that finds nothing is stored as null, so later calls return
	 * null without searching again.
	 */
	private Map<Integer, View> views = new LinkedHashMap<Integer, View>();
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a Serializable Broad under the extra key data and hands it to the
			// overridable onReceive below.
			Broad broad=(Broad)intent.getSerializableExtra("data");
			BaseActivity.this.onReceive(context, broad);
		}
	};
	//全局变量
	protected OctopusApplication application;
	/**
	 * 异步线程类
	 */
	protected FHandler fhandler = new FHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hidden title bar
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//全局变量
		application = (OctopusApplication)this.getApplication();
		IntentFilter filter = new IntentFilter(this.getClass().getName());
		register(filter);
		res = getResources();
	}
	/**
	 * Unlike the one-argument onCreate, this path never assigns res, so subclasses created through
	 * it see res as null.
	 */
	protected void onCreate(Bundle savedInstanceState,int xml) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hidden title bar
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(xml);
		//全局变量
		application = (OctopusApplication)this.getApplication();
		setActivityContext();//设置一个全局的context,保存到application
		// Runs after setContentView so that the subclass's lookups find the inflated views.
		bindView();
		bindData();
		bindListener();
		IntentFilter filter = new IntentFilter(this.getClass().getName());
		register(filter);
	}

	/**
	 * Only the app itself sends these broadcasts: from Android 13 on, other apps can't reach the
	 * receiver.
	 */
	private void register(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();  
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public int width(int val) {
		// Integer math on a 320-wide design: a 720-pixel-wide screen with val 100 gives
		// 720*100/320 = 225.
		return PDM.SCREEN_WIDTH * val / 320;
	}

	public int height(int val) {
		return PDM.SCREEN_HEIGHT * val / 480;

	}

	/**
	 * Truncates toward zero; val 10 at density 1.5 gives 15.
	 */
	public int density(int val) {
		return (int) (val * PDM.DENSITY);
	}

	/**
	 * 返回已绑定的控件; 未绑定时通过Throw.show报告
	 */
	public <E> E find(int resid, Class<E> clazz) {
		if (!views.containsKey(resid)) {
			Throw.show("Unbound components for " + resid);// give exception
		}
		// clazz only fixes E, and the cast is unchecked, so a wrong type fails at the caller; if
		// Throw.show returns, an unbound id yields null.
		return (E) views.get(resid);
	}

	public boolean contains(int resid) {
		return views.containsKey(resid);
	}

	public View bindViewByParent(int resid, View parent) {
		View view = null;
		if (views.containsKey(resid)) {
			view = views.get(resid);
		} else {
			view = parent.findViewById(resid);
			views.put(resid, view);
		}
		// With width 720 and density 2.0 the rate is 720/(2.0*320) = 1.125, so a 100-pixel width
		// becomes 112; sizes of zero or below, such as match_parent and wrap_content, stay as they
		// are. Scaling runs on every call, a cached view included, so binding one id twice scales
		// it twice.
		float rate = PDM.SCREEN_WIDTH / (PDM.DENSITY * 320);
		if (view.getLayoutParams().width > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = (int) (params.width * rate);
		}
		if (view.getLayoutParams().height > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = (int) (params.height * rate);
		}
		return view;
	}

	public View bindViewById(int resid) {
		View view = null;
		if (views.containsKey(resid)) {
			view = views.get(resid);
		} else {
			view = super.findViewById(resid);
			views.put(resid, view);
		}
		return view;
	}

	/**
	 * 子类使用水平自适应
	 */
	public View bindViewByHorizontalAdapteId(int resid) {
		View view = bindViewById(resid);
		float rate = PDM.SCREEN_WIDTH / (PDM.DENSITY * 320);
		if (view.getLayoutParams().width > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = (int) (params.width * rate);
		}
		if (view.getLayoutParams().height > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = (int) (params.height * rate);
		}
		return view;
	}

	/**
	 * 子类使用垂直自适应
	 */
	public View bindViewByVerticalAdapteId(int resid) {
		View view = bindViewById(resid);
		// The rate comes from screen height against 480 and is applied to the width as well as the
		// height.
		float rate = PDM.SCREEN_HEIGHT / (PDM.DENSITY * 480);
		if (view.getLayoutParams().width > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = (int) (params.width * rate);
		}
		if (view.getLayoutParams().height > 0) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = (int) (params.height * rate);
		}
		return view;
	}

	public Context getThisContext() {
		return this;
	}

	/**
	 * 子类继承此方法
	 */
	protected void onReceive(Context context, Broad broad) {

	}

	protected void startThread(Runnable task) {
		// Each call starts a new thread, so the task runs off the UI thread.
		new Thread(task).start();
	}
	public WebBinder getWebBinder(){
		return application.getBinder();
	}
	public void setActivityContext(){
    	// Only the first activity to reach this is stored; later ones leave the existing context
    	// in place.
    	if(application.getActivityContext()==null){
    		application.setActivityContext(this);
    	}
    }

}
