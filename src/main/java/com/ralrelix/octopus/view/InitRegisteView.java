/*
 * Registration form with email, name and password fields and two buttons; the owner attaches
 * listeners through the setters and reads the fields through the getters.
 */
package com.ralrelix.octopus.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ralrelix.octopus.R;
import com.ralrelix.octopus.widget.ETWidget;

/**
 * 初始化注册
 */
public class InitRegisteView extends MyView {
	
	private Button cancleBtn,LoginBtn;
	private ETWidget  emailWidget, nameWidget,pwWidget;
	
	public InitRegisteView(Context context) {
		super(context);
		setContentView(R.layout.view_init_registe);
	}
	
	@Override
	public void bindData() {
		// The buttons are bound here rather than in bindView. This still works because
		// setContentView runs bindView and then bindData before the constructor returns, so both
		// setters are usable afterwards.
		cancleBtn = (Button) bindViewById(R.id.cancle_btn);
		LoginBtn = (Button) bindViewById(R.id.login_btn);
	}

	@Override
	public void bindListener() {
		
	}

	@Override
	public void bindView() {
		emailWidget = (ETWidget) bindViewById(R.id.email_etwidget);
		nameWidget = (ETWidget) bindViewById(R.id.name_etwidget);
		pwWidget = (ETWidget) bindViewById(R.id.password_etwidget);
	}

	public void setCancleBtnListener(View.OnClickListener lis){
		cancleBtn.setOnClickListener(lis);
	}
	
	public void setLoginBtnListener(View.OnClickListener lis){
		LoginBtn.setOnClickListener(lis);
	}

	/**
	 * Each getter returns the widget text as it is, with no checking.
	 */
	public String getEmail(){
		return emailWidget.getText();
		
	}
	public String getName(){
		return nameWidget.getText();
	}
	public String getPassWord(){
		return pwWidget.getText();
	}
}
