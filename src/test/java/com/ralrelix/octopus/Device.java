package com.ralrelix.octopus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrelix.octopus.entity.InitOver;
import com.ralrelix.octopus.service.OctopusApplication;
import com.ralrelix.pdm.net.WebRequest;
import com.ralrelix.pdm.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.weibo.sdk.android.Weibo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper that plays Android's part around the app's screens: it starts the activities the
 * app starts, closes the ones it finishes, and runs the paused main looper while the app's worker
 * threads talk to the server. Intents no screen of the app handles are kept in {@link #outside}.
 */
public class Device {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Every screen ever started: a finished one can still start others through its context. */
	private final List<Activity> all = new ArrayList<>();
	public final List<Intent> outside = new ArrayList<>();
	private Bitmap frame;

	public static Device launch(Class<? extends Activity> cls, Intent intent) {
		// the app's services are bound before any screen of it starts
		shadowOf(Looper.getMainLooper()).idle();
		Device device = new Device();
		device.start(cls, intent);
		return device;
	}

	public static Device launcher() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return launch(Loading2Activity.class, intent);
	}

	@SuppressWarnings("unchecked")
	private void start(Class<? extends Activity> cls, Intent intent) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		all.add(c.get());
		c.setup();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <A extends Activity> A top(Class<A> cls) {
		return cls.isInstance(top()) ? (A) top() : null;
	}

	/**
	 * Runs for this long, following started and finished screens: at least this much of the app's
	 * time passes on the looper, and at least this much real time for its worker threads.
	 */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		for (long steps = millis / 50; steps > 0 || System.currentTimeMillis() < end; steps--) {
			step();
		}
	}

	/** Runs until the condition holds; fails after the time given. */
	public void until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; on " + describe());
			}
			step();
		}
	}

	/** Runs until the screen and its texts stay the same for quiet ms, at most max ms. */
	public void settle(long quiet, long max) {
		long end = System.currentTimeMillis() + max;
		String last = describe();
		long since = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < quiet) {
			step();
			String now = describe();
			if (!now.equals(last)) {
				last = now;
				since = System.currentTimeMillis();
			}
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		draw();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		follow();
	}

	/**
	 * Draws a frame of the top screen, as the display does: scrollers and view animations move on
	 * when drawn, and Robolectric draws nothing by itself.
	 */
	private void draw() {
		Activity a = top();
		View v = a == null ? null : a.getWindow().getDecorView();
		if (v == null || v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		if (frame == null || frame.getWidth() != v.getWidth() || frame.getHeight() != v.getHeight()) {
			frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		}
		v.draw(new Canvas(frame));
	}

	@SuppressWarnings("unchecked")
	private void follow() {
		for (int i = 0; i < all.size(); i++) {
			Intent next;
			while ((next = shadowOf(all.get(i)).getNextStartedActivity()) != null) {
				open(next);
			}
		}
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			open(next);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				c.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).start().resume().visible();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			if (intent.getComponent() != null) {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				if (Activity.class.isAssignableFrom(cls)) {
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
						for (ActivityController<? extends Activity> c : stack) {
							if (c.get().getClass() == cls) {
								c.get().finish();
							}
						}
					}
					start((Class<? extends Activity>) cls, intent);
					return;
				}
			}
		} catch (ClassNotFoundException e) {
			// not one of the app's screens
		}
		outside.add(intent);
	}

	/**
	 * The backend replacement, started once and emptied for this test, with nobody signed in to
	 * the sign-in stand-ins.
	 */
	public static Backend server() throws IOException {
		Backend backend = Backend.start();
		backend.reset();
		Weibo.setIdentity(null, null, null);
		AuthHelper.setIdentity(null, null, null);
		AuthHelper.setInstalled(true);
		return backend;
	}

	/** Makes an account on the server the way the app's registration does; returns it. */
	public static JSONObject register(String email, String password, String name) {
		WebRequest r = new WebRequest(Backend.BASE);
		r.setParameter("email", email);
		r.setParameter("password", password);
		r.setParameter("name", Util.encode(name));
		r.setParameter("type", 2);
		return Util.getJsonObject(Util.getJsonArray(r.postObject(Backend.BASE + "user.do?method=login"), "data"), 0);
	}

	/**
	 * Makes an account on the server, subscribed to the tags given, and stores it as the app's
	 * signed-in account with the tags in the local table, as a finished first run leaves it.
	 */
	public static String signIn(String email, String name, String... tags) {
		JSONObject user = register(email, "pw", name);
		String uid = Util.getString(user, "uid");
		OctopusApplication app = (OctopusApplication) RuntimeEnvironment.getApplication();
		app.getSqlite().upDateAccout(uid, Util.getString(user, "uuid"), name, "", email, "pw", 0, 0);
		app.updateUser();
		if (tags.length > 0) {
			WebRequest t = new WebRequest(Backend.BASE);
			t.setParameter("uid", uid);
			t.setParameter("type", 1);
			t.setParameter("tags", Util.encode(String.join(",", tags) + ","));
			t.postObject(Backend.BASE + "user.do?method=userSubscription");
		}
		for (int i = tags.length - 1; i >= 0; i--) {
			app.getSqlite().addTag(tags[i]);
		}
		new InitOver(app).setIsOver(true);
		return uid;
	}

	/**
	 * Plays Tencent's sign-in page on the Authorize screen on top, which a WebView can't load here:
	 * once the user has signed in, the page goes to the app's redirect address with the token of
	 * the identity set on the stand-in.
	 */
	public void signInOnTencentPage() {
		WebView web = (WebView) top().findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, com.tencent.weibo.sdk.android.api.util.Util.getConfig()
				.getProperty("REDIRECT_URI") + "#access_token=" + AuthHelper.token() + "&expires_in=604800&openid=" + AuthHelper.openId());
		run(100);
	}

	/** Presses back the way Android does. */
	public void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(100);
	}

	/** A finger tapping the view at a point. */
	public void tap(View v, float x, float y) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(100);
	}

	/** A finger moving over the view in even steps, from one point to another. */
	public void swipe(View v, float x0, float y0, float x1, float y1, int steps) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		run(100);
	}

	/** The window shown last that holds this view, such as a pop-up. */
	public View window(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = windows.getRootView(names[i]);
			if (root != null && root.findViewById(id) != null) {
				return root;
			}
		}
		return null;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public String describe() {
		Activity a = top();
		return a == null ? "nothing" : a.getClass().getSimpleName() + " " + texts();
	}

	/** The texts of the visible TextViews of the top screen, in layout order. */
	public List<String> texts() {
		return texts(false);
	}

	/** As texts(), or only those on the screen now, as a person sees them. */
	public List<String> texts(boolean onScreen) {
		List<String> out = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), out, onScreen);
		}
		return out;
	}

	private static void collect(View v, List<String> out, boolean onScreen) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out, onScreen);
			}
		}
	}

	/** Draws the top screen into a PNG (needs GraphicsMode NATIVE). */
	public void screenshot(File png) throws Exception {
		View v = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
