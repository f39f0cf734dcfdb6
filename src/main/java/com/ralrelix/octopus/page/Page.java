/*
 * Base class for the screens that PageHolder stacks inside one parent view. A page gets its
 * context either from the Page(Context) constructor or from setContext, which PageHolder calls
 * after creating the page by reflection. Either way onCreate runs, caches the application and
 * resources, and then calls bindView, bindData and bindListener in that order. setContentView must
 * run before any bindView* helper, because those helpers search the inflated base view. The static
 * start methods never build a page themselves; they broadcast a PAGE_START request that PageHolder
 * carries out.
 */
package com.ralrelix.octopus.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelix.octopus.MainActivity;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.octopus.service.WebBinder;
import com.ralrelix.pdm.Broad;
import com.ralrelix.pdm.IBind;
import com.ralrelix.pdm.PDM;

public abstract class Page implements IBind{
	
//-----------------------------------------------------	
//  受保护字段 Protected field  
//-----------------------------------------------------	
	protected boolean use;//视图是否在显示中
	/**
	 * PageHolder.push sets this on the first entry of its list; startPage clears it on each new
	 * page before pushing.
	 */
	protected boolean isTop;//视图是否在顶部中
	
//-----------------------------------------------------	
//  静态方法 Public Method
//-----------------------------------------------------	
	
	/**
	 * [跳转页面]
	 * @param clazz     [需要跳转的页面]
	 * @param zindex    [压入或者进入，0-进入，1-压入]
	 */
	public static void start(Context context, Class<? extends Page> clazz, int zindex){
		// The receiver reads the values by the names "page" and "zindex". A zindex of 0 (FRONT)
		// replaces all views, and 1 (BACK) inserts the view behind the current ones.
		Broad.send(context, PageHolder.class, PageHolder.PAGE_START, new String[]{"page", "zindex"}, new Object[]{clazz, zindex});
	}
	
	/**
	 * [跳转页面]
	 * @param clazz     [需要跳转的页面]
	 * @param zindex    [压入或者进入，0-进入，1-压入]
	 * @param keys      [附带数据标记名]
	 * @param values    [附带数据]
	 */
	public static void start(Context context, Class<? extends Page> clazz, int zindex, String[] keys, Object[] values){
		String[] askeys;
		Object[] asvalues;
		// The two arrays are sized from their own lengths, so keys and values should be the same
		// length to stay paired. For example, keys {"name"} with values {"Home"} become
		// {"name","page","zindex"} and {"Home",clazz,zindex}. PageHolder uses "name" as the page's
		// tag name.
		askeys = new String[keys.length + 2];
		asvalues = new Object[values.length + 2];
		int i;
		for (i = 0; i < keys.length; i++) {
			askeys[i] = keys[i];
		}
		askeys[keys.length] = "page";
		askeys[keys.length + 1] = "zindex";
		
		for (i = 0; i < values.length; i++) {
			asvalues[i] = values[i];
		}
		asvalues[values.length] = clazz;
		asvalues[values.length + 1] = zindex;
		
		Broad.send(context, PageHolder.class, PageHolder.PAGE_START, askeys, asvalues);
	}
	
//-----------------------------------------------------	
//  普通字段 Field
//-----------------------------------------------------
	
	private String tagname;
	private View base;
    protected  Resources res;
    
    protected Context context;
	
    protected OctopusApplication application;
    
//-----------------------------------------------------	
//  公有方法 Public Method
//-----------------------------------------------------
	
    /**
     * [控件宽度转换算法，已320为基准值]
     * @param width
     * @return
     */
    public int width(int width){
    	// Integer math truncates: with SCREEN_WIDTH 720, width(100) = 720*100/320 = 225.
    	return PDM.SCREEN_WIDTH * width / 320;
    }
    
    /**
     * [控件高度转换算法，已480为基准值]
     * @param height
     * @return
     */
    public int height(int height){
    	// Example: with SCREEN_HEIGHT 800, height(240) = 800*240/480 = 400.
    	return PDM.SCREEN_HEIGHT * height / 480;
    }
    
    /**
	 * [根据不同符号，适配控件]
	 * @param viewid
	 * @return
	 */
	public View bindViewByParent(int viewid, View baseView){
		View v = baseView.findViewById(viewid);
		// Layout sizes are already in pixels (dp times density), so this ratio makes 320dp span
		// the full width. With a screen of 720 px at density 2 the ratio is 1.125, and a 100dp
		// (200 px) view becomes 225 px.
		float ratioWidth = (float)PDM.SCREEN_WIDTH / (320 * PDM.DENSITY);
		// Only explicit sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and
		// stay unchanged. Both sides use the width ratio, so proportions are kept.
		if(v.getLayoutParams().width > 0){
			v.getLayoutParams().width = (int) (v.getLayoutParams().width * (ratioWidth));
		}
		if(v.getLayoutParams().height > 0){
			v.getLayoutParams().height = (int) (v.getLayoutParams().height * (ratioWidth));
		}
		return v;
	}
	
	/**
	 * [绑定控件]
	 * @param viewid
	 * @return
	 */
	public View bindViewById(int viewid){
		// base is null until setContentView has run.
		return base.findViewById(viewid);
	}
	
	/**
	 * [绑定控件,并水平适配]
	 * @param viewid
	 * @return
	 */
	public View bindViewByHorizontalAdapteId(int viewid){
		View v = bindViewById(viewid);
		float ratioWidth = (float)PDM.SCREEN_WIDTH / (320 * PDM.DENSITY);
		if(v.getLayoutParams().width > 0){
			v.getLayoutParams().width = (int) (v.getLayoutParams().width * (ratioWidth));
		}
		if(v.getLayoutParams().height > 0){
			v.getLayoutParams().height = (int) (v.getLayoutParams().height * (ratioWidth));
		}
		return v;
	}
	
	/**
	 * [绑定控件,并垂直适配]
	 * @param viewid
	 * @return
	 */
	public View bindViewByVerticalAdapteId(int viewid){
		View v = bindViewById(viewid);
		// Same scaling as the horizontal helper, but against a 480dp height; both sides use this
		// one ratio.
		float ratioHeight = (float)PDM.SCREEN_HEIGHT / (480 * PDM.DENSITY);
		if(v.getLayoutParams().width > 0){
			v.getLayoutParams().width = (int) (v.getLayoutParams().width * (ratioHeight));
		}
		if(v.getLayoutParams().height > 0){
			v.getLayoutParams().height = (int) (v.getLayoutParams().height * (ratioHeight));
		}
		return v;
	}
	
	/**
	 * [起始线程]
	 * @param runnable
	 */
	public void startThread(Runnable runnable){
		new Thread(runnable).start();
	}
	
	/**
	 * [获取绑定器]
	 * @return
	 */
	public WebBinder getWebBinder(){
		// Returns null until the application's service connection has delivered the binder.
		return application.getBinder();
	}
	
    protected void setContext(Context ctx) {
    	this.context = ctx;
		// context must be set first, because onCreate casts it to Activity.
		onCreate();
	}
    
    protected void setContentView(int layoutId){
		// Inflated with no parent; PageHolder attaches it with addView.
		base = LayoutInflater.from(context).inflate(layoutId, null);
	}
	
	protected void setTagname(String name){
		this.tagname = name;
	} 
	
	protected String getTagname(){
		return this.tagname;
	}
	
	protected void onCreate(){
		// The context must be an Activity; any other context throws ClassCastException here.
		this.application = (OctopusApplication) ((Activity)context).getApplication();
		this.res = context.getResources();
		bindView();
		bindData();
		bindListener();
	}
	
	protected void onResume(){
		
	}
	protected void onStart(){
		// PageHolder.destoryPage calls this when the page becomes current again, so MainActivity
		// can show its title by tag name.
		Broad.send(context, MainActivity.class, MainActivity.SHOW_TITLE_ANIM, "name", getTagname());
	}
	protected void onDestory(){
		
	}
	
	protected View baseview(){
		return base;
	}
	
	/**
	 * PageHolder creates pages through newInstance, which needs this no-argument constructor; the
	 * context then arrives through setContext.
	 */
	public Page(){
		
	}
	
	/**
	 * Runs the whole onCreate sequence at once, so the subclass must be ready to bind its views
	 * during construction.
	 */
	public Page(Context ctx){
		this.context = ctx;
		onCreate();
	}
	
}
