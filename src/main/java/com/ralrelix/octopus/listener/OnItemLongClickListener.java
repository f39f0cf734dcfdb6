/*
 * Long-click callback that receives the item position and the pressed view.
 */
package com.ralrelix.octopus.listener;

import android.view.View;

public interface OnItemLongClickListener {
	
	void onItemLongClick(int position , View view);

}
