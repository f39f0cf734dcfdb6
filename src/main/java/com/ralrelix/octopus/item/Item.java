/*
 * Base for inflated list-row views. A subclass constructor calls setContentView, which inflates
 * the layout and then runs bindView, bindData and bindListener in that order, so any field those
 * hooks read must be assigned before that call. Child views are looked up through bindViewById and
 * cached by id in one map that find and contains also read. Sizing helpers scale pixel values
 * against a 320 by 480 reference screen using PDM metrics, and startThread runs work off the
 * calling thread.
 */
package com.ralrelix.octopus.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrelix.pdm.IBind;
import com.ralrelix.pdm.PDM;
import com.ralrelix.pdm.exception.Throw;
import com.ralrelix.pdm.util.FHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Item implements IBind{
	
	private View base;
	
	private  Map<Integer , View> views;
	
	protected Context context;
	
	protected Resources res;
	
	protected FHandler fhandler;

	public Item(Context context) {
		super();
		fhandler=new FHandler();
		
		this.views = new LinkedHashMap<Integer, View>();
		
		this.context = context;
		
		res=this.context.getResources();
		
	}
	
	public View getBase() {
		return base;
	}

	protected void setContentView(int layoutId) {
		
		// Inflating without a parent means the root's own XML layout attributes are not applied to
		// base.
		base = LayoutInflater.from(context).inflate(layoutId, null);
		
		bindView();
		
		bindData();
		
		bindListener();
	}
	
	@SuppressWarnings("unchecked")
	public <E> E find(final int id , final Class<E> rsClass) {
		// The cast is unchecked, so rsClass only guides type inference and a wrong type fails
		// where the result is used; ids never cached by bindViewById go to Throw.show.
		if(!views.containsKey(id)) {
			Throw.show("Unbound components for "+ id);
		}
		return (E) views.get(id);
	}
	
	
	public boolean contains(final int id) {
	  return views.containsKey(id);
	}
	
	public View bindViewById(int id) {
		View view = null;
		if(views.containsKey(id)) {
			view = views.get(id);
		}else{
			view=base.findViewById(id);
			views.put(id, view);
		}
		return view;
	}
	
	public View bindViewByHorizontalAdapteId(int id){
		View view=bindViewById(id);
		float fw=1;
		float fh=1;
		// Ratio of screen width to the reference width in physical pixels. Only positive sizes are
		// multiplied, so MATCH_PARENT and WRAP_CONTENT keep their values; e.g. a ratio of 1.125
		// turns a width of 100 into 112.
		float pro=PDM.SCREEN_WIDTH/(320*PDM.DENSITY);
		if(view.getLayoutParams()!=null){
		   if(view.getLayoutParams().width>0){
			   fw=pro;
		   }
		   view.getLayoutParams().width=(int)(view.getLayoutParams().width*fw);
		   
		   if(view.getLayoutParams().height>0){
			   fh=pro;
		   }
		   view.getLayoutParams().height=(int)(view.getLayoutParams().height*fh);
		   
		   
		}
		return view;
	}
	
	public View bindViewByVerticalAdapteId(int id){
		View view=bindViewById(id);
		float fw=1;
		float fh=1;
		float pro=PDM.SCREEN_HEIGHT/(480*PDM.DENSITY);
		if(view.getLayoutParams()!=null){
		   if(view.getLayoutParams().width>0){
			   fw=pro;
		   }
		   view.getLayoutParams().width=(int)(view.getLayoutParams().width*fw);
		   
		   if(view.getLayoutParams().height>0){
			   fh=pro;
		   }
		   view.getLayoutParams().height=(int)(view.getLayoutParams().height*fh);
		   
		   
		}
		return view;
	}
	
	public int width(int px){
		return (int)(PDM.SCREEN_WIDTH*px/320);
	}
	
	public int height(int px){
		return (int)(PDM.SCREEN_HEIGHT*px/480);
	}
	
	public int density(int px){
		return (int)(px*PDM.DENSITY);
	}
	
	public void hide(){
		this.base.setVisibility(View.GONE);
	}
	
	public void show(){
		this.base.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True only for GONE; an INVISIBLE base counts as shown.
	 */
	public boolean isHide(){
		return (this.base.getVisibility()==View.GONE);
	}
	
	protected void startThread(Runnable task){
		new Thread(task).start();
	}
}
