// Stand-in for the Tencent Weibo SDK, which can't be had here. Sign-in answers from the identity
// that a test or the start sets with setIdentity; with none, or after setInstalled(false), it
// answers that the Weibo client is not installed, and the app falls back to its own Authorize
// screen. UserAPI and WeiboAPI answer from the same identity.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

	private static String openId;
	private static String nick;
	private static String head;
	private static OnAuthListener listener;
	private static boolean installed = true;

	/** The signed-in Tencent Weibo user; a null openId signs out. */
	public static synchronized void setIdentity(String openId, String nick, String head) {
		AuthHelper.openId = openId;
		AuthHelper.nick = nick;
		AuthHelper.head = head;
	}

	/** Whether the Tencent Weibo client is on the device. */
	public static synchronized void setInstalled(boolean installed) {
		AuthHelper.installed = installed;
	}

	public static synchronized String openId() {
		return openId;
	}

	public static synchronized String nick() {
		return nick;
	}

	public static synchronized String head() {
		return head;
	}

	/** The token handed out for the signed-in user, or null. */
	public static synchronized String token() {
		return openId == null ? null : "tqq-" + openId;
	}

	public static void register(Context context, long appid, String appSecret, OnAuthListener listener) {
		AuthHelper.listener = listener;
	}

	public static void auth(Context context, String name) {
		OnAuthListener l = listener;
		if (l == null) {
			return;
		}
		if (token() == null || !installed) {
			l.onWeiBoNotInstalled();
			return;
		}
		WeiboToken token = new WeiboToken();
		token.accessToken = token();
		token.expiresIn = 604800;
		token.openID = openId();
		l.onAuthPassed(nick(), token);
	}
}
