/*
 * Base for the app's panels: a subclass calls setContentView in its constructor, which inflates
 * the layout as base and then calls bindView, bindData and bindListener in that order. Child views
 * that have been looked up are cached by id in views. The size-adapting lookups rescale fixed
 * layout sizes against a 320-wide or 480-tall reference.
 */
package com.ralrelix.octopus.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrelix.pdm.IBind;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.exception.Throw;
import com.ralrelix.pdm.util.FHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 视图基类，负责加载布局并绑定组件
 * 
 */
public abstract class MyView implements IBind {
	// ============公共参数=============

	protected Context context;
	protected Resources res;
	private View base;
	/**
	 * Insertion-ordered cache from id to view; a lookup that found null is cached too.
	 */
	private Map<Integer, View> views = new LinkedHashMap<Integer, View>();
	protected FHandler fhandler = new FHandler();

	// ==============构造器=============
	/**
	 * 可以不初始化base
	 * 
	 * @param context
	 */
	public MyView(Context context) {
		this.context = context;
		res = this.context.getResources();
	}

	// ==============公共方法===========
	/**
	 * 获取需要对某个基础view进行的整体操作
	 * 
	 * @return 该基础view
	 */
	public View getBase() {
		return base;
	}

	/**
	 * 加载布局，然后依次绑定组件、数据和监听
	 * 
	 * @param layoutId
	 */
	protected void setContentView(int layoutId) {
		// Subclass fields needed by the three bind steps must be set before this call, since all
		// three run right here.
		base = LayoutInflater.from(context).inflate(layoutId, null);
		bindView();
		bindData();
		bindListener();
	}

	/**
	 * 查找组件，如果没有指定组件则会抛出异常
	 * 
	 * @param id
	 * @param clazz
	 * @return
	 */
	public <E> E find(int id, Class<E> clazz) {
		// clazz only guides the generic return type; the cast is unchecked.
		if (!views.containsKey(id))
			Throw.show("Unbound components for " + id);
		return (E) views.get(id);
	}

	/**
	 * 如果包含id，则包含
	 * 
	 * @param id
	 * @return
	 */
	public boolean contains(int id) {
		return views.containsKey(id);
	}

	public View bindViewById(int id) {
		View v;
		if (views.containsKey(id)) {
			v = views.get(id);
		} else {
			// Searches only inside base, so views outside this panel's layout come back null.
			v = base.findViewById(id);
			views.put(id, v);
		}
		return v;
	}

	/**
	 * 适配尺寸为高480宽320的手机
	 * 
	 * @param id
	 * @return
	 */
	public View bindViewByHorizontalAdapteId(int id) {
		View v;
		v = bindViewById(id);
		// For example, a width of 720 and a density of 2 give 720 / 640 = 1.125, turning a layout
		// width of 100 into 112 after truncation.
		float bili = (float) PDM.SCREEN_WIDTH / (PDM.DENSITY * 320);
		if (null != v.getLayoutParams()) {
			// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
			// and stay as they are.
			v.getLayoutParams().width *= (v.getLayoutParams().width > 0 ? bili : 1);
			v.getLayoutParams().height *= (v.getLayoutParams().height > 0 ? bili : 1);
		}
		return v;
	}

	/**
	 * 适配尺寸为高480宽320的手机
	 * 
	 * @param id
	 * @return
	 */
	public View bindViewByVerticalAdapteId(int id) {
		View v;
		v = bindViewById(id);
		// Works like the horizontal version, measured against a 480-tall reference.
		float bili = (float) PDM.SCREEN_HEIGHT / (PDM.DENSITY * 480);
		if (null != v.getLayoutParams()) {
			v.getLayoutParams().width *= (v.getLayoutParams().width > 0 ? bili : 1);
			v.getLayoutParams().height *= (v.getLayoutParams().height > 0 ? bili : 1);
		}
		return v;
	}

	/**
	 * 隐藏面板
	 */
	public void hide() {
		base.setVisibility(View.GONE);
	}

	/**
	 * 显示面板
	 */
	public void show() {
		base.setVisibility(View.VISIBLE);
	}

	/**
	 * 判断是否隐藏
	 */
	public boolean isHide() {
		return base.getVisibility() == View.GONE;
	}

	/**
	 * 在新线程中执行runnable
	 * 
	 * @param runable
	 */
	protected void startThread(final Runnable runable) {
		// The runnable runs off the UI thread, so it must not touch views directly.
		new Thread(runable).start();
	}

}
