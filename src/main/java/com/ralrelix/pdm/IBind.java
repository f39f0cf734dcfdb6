package com.ralrelix.pdm;

/**
 * 提供基本的初始化方法<br/>
 */
public interface IBind {

	/** 初始化组件 */
	public void bindView();

	/** 初始化监听器 */
	public void bindListener();

	/** 初始化数据 */
	public void bindData();
}
