/*
 * Process-wide state shared by the pages and services. onCreate sets up the push library and its
 * alias, runs Const.init, opens the Sqlite database and loads the stored account into user. It
 * then binds WebService and keeps its binder for Page.getWebBinder. The account getters read the
 * cached User, so updateUser must be called after the database changes. The activity stores its
 * context here so PageHolder can build pages with it.
 */
package com.ralrelix.octopus.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralrelix.octopus.Const;
import com.ralrelix.octopus.entity.User;
import com.ralrelix.octopus.sql.Sqlite;
import com.ralrelix.pdm.util.Print;

import java.util.Set;

public class OctopusApplication extends Application{
	
	private WebBinder binder;
	
	/**
	 * Replaced in onCreate by the account read from the database.
	 */
	private User user = new User();
	private Sqlite sqlite;
	/**
	 * Null until an activity calls setActivityContext; PageHolder uses it for every page it
	 * starts.
	 */
	private Context activityContext;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时建议关闭日志
		JPushInterface.init(this);     		// 初始化 JPush
		// The alias result is only logged; a failure does not stop startup.
		JPushInterface.setAlias(this, "demo_alias", new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				Print.out("jpush alias:", responseCode, alias);
			}
		});
		
		Const.init();
		sqlite = new Sqlite(this);
		// The database must be initialised before the account is read from it.
		sqlite.init();
		
		user = sqlite.selectAccout();
		
		// Binding is asynchronous: binder stays null, and getBinder returns null, until
		// onServiceConnected runs.
		bindService(new Intent(this, WebService.class), new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i("wxjlog", "333"+service.getClass().getName());
				// 仅同进程的本地绑定器可直接转换
				if(service.getClass().getName().equals("android.os.BinderProxy")){
					return;
				}
				// The cast works only because a same-process bind hands over the service's own
				// WebBinder object.
				binder = (WebBinder) service;
			}
		}, BIND_AUTO_CREATE);
	}

	public WebBinder getBinder() {
		return binder;
	}
	
	public String getServerId(){
		return user.getServerid();
	}
	
	public String getEmail(){
		return user.getEmail();
	}
	
	public String getHeadurl(){
		return user.getHeadurl();
	}
	
	public String getName(){
		return user.getName();
	}
	
	public String getPassWord(){
		return user.getPassword();
	}
	
	public int getState(){
		return user.getState();
	}
	
	public int getType(){
		return user.getType();
	}
	
	public void updateUser(){
		// Re-reads the account so the getters reflect database changes.
		user = sqlite.selectAccout();
	}

	public Sqlite getSqlite() {
		return sqlite;
	}

	public Context getActivityContext() {
		return activityContext;
	}

	public void setActivityContext(Context activityContext) {
		this.activityContext = activityContext;
	}
	
}
