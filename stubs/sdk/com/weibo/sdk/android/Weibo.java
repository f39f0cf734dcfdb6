// Stand-in for the Sina Weibo SDK, which can't be had here. Sign-in answers from the identity that
// a test or the start sets with setIdentity; with none, a sign-in is cancelled. The web API in
// net.AsyncWeiboRunner answers from the same identity and records what the app posts.
package com.weibo.sdk.android;

public class Weibo {

	private static String uid;
	private static String screenName;
	private static String profileImageUrl;

	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		return new Weibo();
	}

	/** The signed-in Weibo user; a null uid signs out. */
	public static synchronized void setIdentity(String uid, String screenName, String profileImageUrl) {
		Weibo.uid = uid;
		Weibo.screenName = screenName;
		Weibo.profileImageUrl = profileImageUrl;
	}

	public static synchronized String uid() {
		return uid;
	}

	public static synchronized String screenName() {
		return screenName;
	}

	public static synchronized String profileImageUrl() {
		return profileImageUrl;
	}

	/** The token handed out for the signed-in user, or null. */
	public static synchronized String token() {
		return uid == null ? null : "sina-" + uid;
	}
}
