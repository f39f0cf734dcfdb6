/*
 * ArrayScript that also receives four paging values through onPage.
 */
package com.ralrelix.octopus.listener;

public interface PageScript extends ArrayScript{
	
	void onPage(int current , int pagesize , int count , int pageNum );
	
}
