/*
 * Login form page with an email field, a password field, cancel and login buttons, and two styled
 * text links. Styling runs once during construction, after bindView has found the views. The owner
 * wires behavior through the listener setters and reads the typed values through the two getters.
 * The class itself attaches no listeners.
 */
package com.ralrelix.octopus.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrelix.octopus.R;
import com.ralrelix.octopus.widget.ETWidget;

/**
 * 初始化登陆
 */
public class InitLogin1View extends MyView {

	private TextView otherText;
	private TextView getPwText;
	private Button cancleBtn, LoginBtn;
	private ETWidget emailWidget, pwWidget;

	public InitLogin1View(Context context) {
		super(context);
		setContentView(R.layout.view_init_login1);
	}

	@Override
	public void bindData() {
		// Both helpers append to whatever text the layout already gave these TextViews, so running
		// them again would duplicate the text.
		setSecondTitleFont();
		setGetPwFont();
	}

	@Override
	public void bindListener() {

	}

	@Override
	public void bindView() {
		otherText = (TextView) bindViewById(R.id.other_login_textview);
		getPwText = (TextView) bindViewById(R.id.getpw_textview);
		cancleBtn = (Button) bindViewById(R.id.cancle_btn);
		LoginBtn = (Button) bindViewById(R.id.login_btn);
		emailWidget = (ETWidget) bindViewById(R.id.email_etwidget);
		pwWidget = (ETWidget) bindViewById(R.id.password_etwidget);
	}

	/**
	 * 设置“取回密码”字体效果
	 */
	private void setGetPwFont() {
		SpannableString spanString = new SpannableString(res.getText(R.string.forgot_password_click));
		// Passing true makes 12 a dip size rather than raw pixels. The span covers characters 0 to
		// 9, so forgot_password_click must be at least 9 characters long or setSpan throws.
		AbsoluteSizeSpan spanFont = new AbsoluteSizeSpan(12, true);
		spanString.setSpan(spanFont, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 字体大小
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#b4b4b4"));// 需要更改的文字
		spanString.setSpan(span, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
		getPwText.append(spanString);

		// A second, differently styled part is appended after the first, so one TextView shows two
		// colors; here the span covers the first 4 characters.
		SpannableString spanString1 = new SpannableString(res.getText(R.string.retrieve_password));
		AbsoluteSizeSpan spanFont1 = new AbsoluteSizeSpan(12, true);
		spanString1.setSpan(spanFont1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 字体大小
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#565656"));// 需要更改的文字
		spanString1.setSpan(span1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
		getPwText.append(spanString1);
	}

	/**
	 * 第二个标题的字体设置
	 */
	private void setSecondTitleFont() {
		// Only the leading character of the or string is sized to 16 dip and given its own color.
		SpannableString spanString = new SpannableString(res.getText(R.string.or));
		AbsoluteSizeSpan spanFont = new AbsoluteSizeSpan(16, true);
		spanString.setSpan(spanFont, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 字体大小
		ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#565656"));// 需要更改的文字
		spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
		otherText.append(spanString);

		// The first 7 characters of the register text get a color, an underline and an 18 dip
		// size, marking them as the clickable part; the whole TextView takes the listener from
		// setOtherListener.
		SpannableString spanString1 = new SpannableString(res.getText(R.string.octopus_account_register));
		UnderlineSpan span1 = new UnderlineSpan();
		ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#e84258"));// 需要更改的文字
		spanString1.setSpan(span2, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
		spanString1.setSpan(span1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置下划线
		AbsoluteSizeSpan spanFont1 = new AbsoluteSizeSpan(18, true);
		spanString1.setSpan(spanFont1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 字体大小
		otherText.append(spanString1);
	}

	public void setOtherListener(View.OnClickListener lis) {
		otherText.setOnClickListener(lis);
	}

	public void setGetPwListener(View.OnClickListener lis) {
		getPwText.setOnClickListener(lis);
	}

	public void setCancleBtnListener(View.OnClickListener lis) {
		cancleBtn.setOnClickListener(lis);
	}

	public void setLoginBtnListener(View.OnClickListener lis) {
		LoginBtn.setOnClickListener(lis);
	}

	/**
	 * Returns whatever ETWidget.getText gives, with no trimming or validation here.
	 */
	public String getEmailString() {
		return emailWidget.getText();
	}

	public String getPwString() {
		return pwWidget.getText();
	}
}
