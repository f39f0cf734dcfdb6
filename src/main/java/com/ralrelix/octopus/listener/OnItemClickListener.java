/*
 * Click callback that receives the item position and the clicked view.
 */
package com.ralrelix.octopus.listener;

import android.view.View;

public interface OnItemClickListener {
	
	void onItemClick(int position , View view);
	
}
