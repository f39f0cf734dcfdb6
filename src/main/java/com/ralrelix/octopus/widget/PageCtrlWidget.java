package com.ralrelix.octopus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrelix.octopus.R;

/**
 * PageControlWidget like this:使用前根据实际情况修改图片
 * 
 * [ ‹ ] [ ’ ’ ’ ’ ’ ’ ] [ › ]
 * [’’’’’’] : 除分页按钮以外的按钮，每页显示n个，n值在源代码内定义[默认为6]
 * [ ’ ]：{未选中，图片为round，通过设置layout的leftMargin值调整间隔}
 * [ ‘ ]：{选中，图片为round_t}
 * [ ‹ ] :向左箭头，用于返回上一页分页按钮[ > ]
 * [ › ] :向右箭头，用于查看下一页分页按钮[ < ]
 */
public class PageCtrlWidget extends LinearLayout{
	
	// context
	private Context context;
	// count
	private int count;
	
	// set count
	public void setCount(int count){
		// Takes effect only on the next generatePageControl call.
		this.count = count;
	}
	
	// constructor
	public PageCtrlWidget(Context context) {
		super(context);
		init(context);
	}
	
	// constructor
	public PageCtrlWidget(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	// init -- context
	private void init(Context context){
		this.context = context;
	}
	
	/**
	 * generate the page control
	 * 
	 * @param currentIndex
	 * 		zero-based index of the selected item
	 */
	public void generatePageControl(int currentIndex){
		// selected item number, 1-based
		int pageNo = currentIndex + 1;
		// total count
		int pageSum = count;
		// count per page
		int pageNum = 6;
		// currentPage
		int currentPage = pageNo % pageNum == 0 ? pageNo / pageNum - 1 : pageNo / pageNum;
		// startIndex
		int startIndex = currentPage * pageNum;
		
		// clear old views
		removeAllViews();
		// currentPage is the zero-based group of 6 that holds pageNo. pageNo 6 gives group 0 and
		// start 0; pageNo 7 gives group 1 and start 6. Only a negative currentIndex makes
		// startIndex negative.
		if(startIndex < 0){
			startIndex = 0;
		}
		// A leading arrow is added for every group after the first.
		if(pageNo > pageNum){
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.zuo);
			addView(iv);
		}
		for (int i = 0; i < pageNum; i++) {
			// Stops at the last item, so the final group may hold fewer than 6 dots.
			if(startIndex + i + 1 > pageSum){
				break;
			}
			ImageView iv = new ImageView(context);
			// Sizes are raw pixels, not scaled for density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
			if(i != 0){
				params.leftMargin = 12;
			}
			params.gravity = Gravity.CENTER_VERTICAL;
			iv.setLayoutParams(params);
			if(startIndex + i + 1 == pageNo){
				iv.setImageResource(R.drawable.round_t);
			}else{
				iv.setImageResource(R.drawable.round);
			}
			addView(iv);
		}
		// The trailing arrow appears only when items remain after this group. Example: count 14
		// and pageNo 7 give start 6, and 14 > 12.
		if(pageSum > startIndex + pageNum){
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.you);
			addView(iv);
		}
		
	}
	
}
