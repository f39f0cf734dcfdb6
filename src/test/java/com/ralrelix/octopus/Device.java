package com.ralrelix.octopus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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
	public final List<Intent> outside = new ArrayList<>();

	public static Device launch(Class<? extends Activity> cls, Intent intent) {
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
		stack.add((ActivityController<? extends Activity>) Robolectric.buildActivity(cls, intent).setup());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <A extends Activity> A top(Class<A> cls) {
		return cls.isInstance(top()) ? (A) top() : null;
	}

	/** Runs the looper for this long of the app's time, following started and finished screens. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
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
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		follow();
	}

	@SuppressWarnings("unchecked")
	private void follow() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			Intent next;
			while ((next = shadowOf(a).getNextStartedActivity()) != null) {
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

	/** Presses back the way Android does. */
	public void back() {
		top().onBackPressed();
		run(100);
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
		List<String> out = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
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
