/*
 * Background service that owns the page stack and carries out page requests sent as broadcasts.
 * Its receiver listens for the action equal to this class's name and dispatches on the Broad type
 * code. The receiver's handlers and the PageBinder share list, whose last entry is the current
 * page. A caller must bind and call setParent before any page request, because the handlers add
 * and remove page views in that parent.
 */
package com.ralrelix.octopus.page;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralrelix.octopus.MainActivity;
import com.ralrelix.octopus.listener.OnAnimationListener;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.pdm.Broad;

import java.util.LinkedList;
import java.util.List;

/**
 * [页面管理器]
 *
 */
public class PageHolder extends Service{
	
//-----------------------------------------------------	
//  公有字段 Public field
//-----------------------------------------------------
	
	public static final int PAGE_START = 0;
	/**
	 * Type codes read by the receiver's switch; PAGE_START is what Page.start sends.
	 */
	public static final int PAGE_DESTORY = 1;
	public static final int PAGE_RESUME_PREVIOUS = 2;
	public static final int PAGE_RESUME_HIDE = 3;
	public static final int PAGE_FADE_OUT = 4;
	public static final int PAGE_START_AND_LIST_CLEAR = 5;
	
	/**
	 * These match the zindex values 0 and 1 passed to Page.start.
	 */
	public static final int FRONT = 0;
	public static final int BACK = 1;
	
//-----------------------------------------------------	
//  私有字段 private field
//-----------------------------------------------------
	
	private PageBinder binder;
	/**
	 * Created on the first push; the last element is the page on screen.
	 */
	private List<Page> list;
	
//-----------------------------------------------------	
//  公有内部类 Public inner class
//-----------------------------------------------------
	
	/**
	 * [页面管理器绑定器]
	 *
	 */
	public class PageBinder extends Binder{
		
		/**
		 * Container that holds every attached page view; the activity supplies it.
		 */
		private ViewGroup parent;
		
		/**
		 * [设置父viewgroup]
		 * @param parent
		 */
		public void setParent(ViewGroup parent){
			this.parent = parent;
		}
		
		/**
		 * [获取父viewgroup]
		 * @return
		 */
		public ViewGroup getParent(){
			return parent;
		}
		
		/**
		 * [将页面入栈，并不会移除页面]
		 * @param page
		 */
		public void push(Page page){
			// The list is created lazily, so the handlers that use list assume at least one push
			// has happened.
			if(list == null){
				list = new LinkedList<Page>();
				page.isTop = true;
			}
			// The page being covered is marked as no longer shown.
			if(list.size() > 0)
				list.get(list.size() - 1).use = false;
			
			// A page whose tag name matches the new one is dropped, so only one entry per tag
			// stays in the stack. Only the first match is removed, and its view is not detached
			// here.
			for(Page p : list){
				if(p.getTagname().equals(page.getTagname())){
					list.remove(p);
					break;
				}
			}
			list.add(page);
			// Always flags the bottom entry of the stack, not the page just added.
			list.get(0).isTop = true;
		}
		
		/**
		 * [将最后一个页面出栈，并移除最后一个页面，如果是最后一页，则并不会移除]
		 * @return true-可移除， false-不可移除
		 */
		public boolean pull(){
			boolean b = true;
			// The last page is never removed: with one entry this returns false and leaves the
			// list and views as they are.
			if(list.size() > 1){
				Page now = list.get(list.size() - 1);
				now.onDestory();
				getParent().removeView(now.baseview());
				list.remove(list.size() - 1);
			}else{
				b = false;
			}
			return b;
		}
		
		/**
		 * [获取当前页面]
		 * @return
		 */
		public Page getNowPage(){
			// Last element = current page.
			return list.get(list.size() - 1);
		}
		
		/**
		 * [是否可移除]
		 * @return true-可移除， false-不可移除
		 */
		public boolean canPull(){
			return list.size() > 1;
		}
	}
	
//-----------------------------------------------------	
//  私有内部类 Private inner class
//-----------------------------------------------------
	
	/**
	 * [广播接收器]
	 *
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every request carries its Broad in the "data" extra.
			Broad broad = (Broad) intent.getSerializableExtra("data"); 
			switch (broad.getType()) {
				case PAGE_START://界面开始
					// Any CollectPage is taken out of the stack before a normal start.
					clearCollect();
					startPage(getActivityContext(), broad);
					break;
				case PAGE_DESTORY://界面销毁
					destoryPage();
					break;
				case PAGE_RESUME_PREVIOUS:
					resumePagePrevious();
					break;
				case PAGE_RESUME_HIDE:
					resumePageHide();
					break;
				case PAGE_FADE_OUT:
					fadeOutPage(getActivityContext(), broad);
					break;
				case PAGE_START_AND_LIST_CLEAR:
					// Clearing the stack makes the new page its only entry; with FRONT, startPage
					// also removes all old views.
					if(list != null){
						list.clear();
					}
					startPage(getActivityContext(), broad);
					break;
				default:
					break;
			}
		}
	};

//-----------------------------------------------------	
//  Service 生命周期
//-----------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
		// The action string is this class's full name, so only broadcasts addressed to PageHolder
		// match.
		IntentFilter filter = new IntentFilter(this.getClass().getName());
		// Only the app itself sends these: from Android 13 on, other apps can't reach the receiver.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered here to match the registration made in onCreate.
		unregisterReceiver(receiver);
	}

//-----------------------------------------------------	
//  私有方法 private method
//-----------------------------------------------------
	
	private Context getActivityContext(){
		// The activity stores its context in the application; pages need it because Page.onCreate
		// casts it to Activity.
		return ((OctopusApplication)getApplication()).getActivityContext();
	}
	
	/**
	 * [跳转页面]
	 * @param context   [Activity界面的上下文]
	 * @param broad     [数据广播]
	 */
	private void startPage(Context context, Broad broad){
		// The page class comes from the broadcast and is built with newInstance. Any failure, such
		// as a missing no-argument constructor, is printed and the request is dropped.
		Class<?> clazz = broad.getClazz("page");
		int zindex = broad.getInt("zindex");
		try {
			Object obj = clazz.newInstance();
			if(obj instanceof Page){
				Page page = (Page) obj;
				// Tag name must be set before setContext, since onCreate may trigger code that
				// reads it.
				page.setTagname(broad.getString("name"));
				page.setContext(context);
				// FRONT empties the parent and shows only the new view; BACK inserts it at index
				// 0, behind the views already attached.
				if(zindex == FRONT){
					binder.getParent().removeAllViews();
					binder.getParent().addView(page.baseview());
				}
				if(zindex == BACK){
					binder.getParent().addView(page.baseview(), 0);
				}
				// The new page is marked shown; push then marks the page below it as not shown.
				page.use = true;
				page.isTop = false;
				binder.push(page);
				// onResume runs only after the page is on the stack.
				page.onResume();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * [从页面列表中移除第一个CollectPage]
	 */
	private void clearCollect(){
		if(list != null){
			// Stops after the first CollectPage found; its view is not removed from the parent.
			for(int i=0; i<list.size(); i++){
				Page p = list.get(i);
				if(p instanceof CollectPage){
					list.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * [销毁界面]
	 */
	private void destoryPage(){
		// When the top page was removed, the page below becomes current and gets onStart. If it
		// had been hidden (use false), its view is attached again.
		if(binder.pull()){
			Page page = list.get(list.size() - 1);
			page.onStart();
			if(!page.use){
				binder.getParent().addView(page.baseview());
			}
		}
	}
	
	/**
	 * [恢复前一个界面]
	 */
	private void resumePagePrevious(){
		// The page just below the top is attached behind the current view (index 0); with fewer
		// than two pages nothing happens.
		if((list.size() - 2) >= 0){
			Page page = list.get(list.size() - 2);
			page.use = true;
			binder.getParent().addView(page.baseview(), 0);
			page.onResume();
		}
	}
	
	/**
	 * [隐藏界面]
	 */
	private void resumePageHide(){
		// Reverses resumePagePrevious: detaches the second page's view and marks it hidden.
		if((list.size() - 2) >= 0){
			Page page = list.get(list.size() - 2);
			page.use = false;
			binder.getParent().removeView(page.baseview());
		}
	}
	
	/**
	 * [界面渐变式退出]
	 * @param context
	 * @param broad
	 */
	private void fadeOutPage(Context context, final Broad broad){
		// Fades the current page from opaque to transparent over 800 ms. When the fade ends,
		// MainActivity is told by broadcast to show the page named in the request. The stack
		// itself is not changed here.
		Page page = list.get(list.size() - 1);
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setAnimationListener(new OnAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				Broad.send(PageHolder.this, MainActivity.class, MainActivity.SHOW_NEXT_PAGE, 
						new String[]{"name"}, new Object[]{broad.getString("name")});
			}
		});
		anim.setDuration(800);
		page.baseview().startAnimation(anim);
	}
	
//-----------------------------------------------------	
//  Service 绑定
//-----------------------------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a new binder, so setParent must be called again after rebinding.
		binder = new PageBinder();
		return binder;
	}

}
