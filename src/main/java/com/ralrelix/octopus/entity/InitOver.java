/*
 * Keeps one boolean, "isOver", in the private "InitOver" preferences; it reads false until
 * setIsOver stores a value.
 */
package com.ralrelix.octopus.entity;

import android.content.Context;
import android.content.SharedPreferences;

public class InitOver {

	private SharedPreferences share;
	public InitOver(Context mContext){
		share = mContext.getSharedPreferences("InitOver", Context.MODE_PRIVATE);
	}
	
	public void setIsOver(Boolean is){
		share.edit().putBoolean("isOver",is).commit();
	}
	
	public Boolean getIsOver(){
		return share.getBoolean("isOver", false);
	}
}
