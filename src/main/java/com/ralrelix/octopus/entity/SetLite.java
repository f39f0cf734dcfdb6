/*
 * Stores app settings in the "setlite" preferences. On the first construction, when "flag" is
 * unset, it writes defaults: wifi_only true; list, core and main false; ads null. It then sets
 * flag so later constructions skip this. The getters fall back to the same defaults, and each
 * setter commits at once.
 */
package com.ralrelix.octopus.entity;

import android.content.Context;
import android.content.SharedPreferences;

public class SetLite {

	private SharedPreferences share;
	public SetLite(Context mContext){
		share = mContext.getSharedPreferences("setlite", 0);
		boolean flag = share.getBoolean("flag", false);
		if(!flag){
			share.edit().putBoolean("wifi_only", true).commit();
			share.edit().putBoolean("flag", true).commit();
			share.edit().putBoolean("list", false).commit();
			share.edit().putBoolean("core", false).commit();
			share.edit().putBoolean("main", false).commit();
			share.edit().putString("ads", null).commit();
		}
	}
	
	public void setAds(String text){
		share.edit().putString("ads", text).commit();
	}
	
	public String getAds(){
		return share.getString("ads", null);
	}
	
	public void setList(boolean flag){
		share.edit().putBoolean("list", flag).commit();
	}
	
	public boolean getList(){
		return share.getBoolean("list", false);
	}
	
	public void setMain(boolean flag){
		share.edit().putBoolean("main", flag).commit();
	}
	
	public boolean getMain(){
		return share.getBoolean("main", false);
	}
	
	public void setCore(boolean flag){
		share.edit().putBoolean("core", flag).commit();
	}
	
	public boolean getCore(){
		return share.getBoolean("core", false);
	}
	
	public void setWifiOnly(boolean flag){
		share.edit().putBoolean("wifi_only", flag).commit();
	}
	
	/**
	 * The fallback is true, matching the first-run value, while the other booleans fall back to
	 * false.
	 */
	public boolean getWifiOnly(){
		return share.getBoolean("wifi_only", true);
	}
}
