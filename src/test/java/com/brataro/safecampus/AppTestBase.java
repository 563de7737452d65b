/*
 * Base class for the app's Robolectric tests. Before each test it makes sure the one local server
 * is running and puts its data back to the seed; after each test it drains background AsyncTasks
 * and closes every window. Subclasses drive screens with the helpers: type and click act on views,
 * and the wait helpers poll while running the main looper. waitForNext builds the next started
 * screen from its intent, so a test can go on through it.
 */
package com.brataro.safecampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.safecampus.activity.account.AccLoginActivity;
import com.brataro.safecampus.activity.indicator.IndicatorActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the local backend once per sandbox, resets its data before each test, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so all tests of one run share the server; its host is set only on the first start.
	 */
	protected static LocalServer server;

	@Before
	public void startServer() {
		if (server == null) {
			// Port 0 lets the server take any free port; its host is published as the
			// safecampus.host system property.
			server = LocalServer.start(0);
			System.setProperty("safecampus.host", server.host());
		}
		// Every test starts from the seeded data, whatever the last test changed.
		server.reset();
	}

	/**
	 * Lets the screens' background tasks finish, until running their replies starts no new one, and only
	 * then takes their windows down, so that nothing of this test lands in, or is drawn during, the next one.
	 */
	@After
	public void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long started;
		do {
			started = tasks.getTaskCount();
			finishTasks();
		} while (tasks.getTaskCount() != started);
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Copied because removeView changes the list being walked.
		for (View window : new ArrayList<>(windows.getWindowViews())) {
			View content = window.findViewById(android.R.id.content);
			// The content's first child carries the activity's context; the window's own context
			// is used when the content is empty.
			stopCountdown(content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
					? ((ViewGroup) content).getChildAt(0).getContext() : window.getContext());
			windows.removeView(window, true);
		}
	}

	/** Ends the code screens' 120 s countdown thread, whose ticks would otherwise run during later tests. */
	private static void stopCountdown(Context context) {
		// Unwraps context wrappers until it reaches an Activity or a context that wraps nothing
		// further.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		try {
			// getDeclaredField looks only at the class itself, so the fields must be declared on
			// the activity class, not on a superclass.
			Field time = context.getClass().getDeclaredField("time");
			Field thread = context.getClass().getDeclaredField("thread");
			time.setAccessible(true);
			thread.setAccessible(true);
			Thread countdown = (Thread) thread.get(context);
			if (countdown != null) {
				// Zeroes the remaining time and interrupts before joining, waiting at most 5
				// seconds; idle then runs any ticks the thread had already posted.
				time.setInt(context, 0);
				countdown.interrupt();
				countdown.join(5000);
				idle();
			}
		} catch (NoSuchFieldException e) {
			// not a screen with a countdown
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until no AsyncTask is running or queued, and runs their replies. */
	protected static void finishTasks() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil("background tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		// Finished tasks post their result handling to the main looper, which idle runs.
		idle();
	}

	/** Runs the main looper for a while, so that posted and delayed work and finished AsyncTasks run. */
	protected static void idle() {
		// Advances the main looper's clock by 100 ms and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Polls every 20 ms for up to 15 s of real time, running the main looper before each check,
	 * since most conditions wait on main-thread work. On timeout the test fails with the given
	 * name.
	 */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The dialog of the given type that was shown last, or null; other dialogs may have been shown after it. */
	protected static <T extends Dialog> T lastShown(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i))) {
				return type.cast(shown.get(i));
			}
		}
		return null;
	}

	/** Waits until the last shown dialog of the given type is showing, and returns it. */
	protected static <T extends Dialog> T dialog(Class<T> type) {
		waitUntil(type.getSimpleName(), () -> lastShown(type) != null && lastShown(type).isShowing());
		return lastShown(type);
	}

	protected static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until activity starts another screen of the given class, and brings that screen up. */
	protected static <T extends Activity> T waitForNext(Activity from, Class<T> screen) {
		Intent[] next = new Intent[1];
		waitUntil(screen.getSimpleName(), () -> {
			Intent intent = shadowOf(from).peekNextStartedActivity();
			if (intent != null && intent.getComponent() != null
					&& !intent.getComponent().getClassName().equals(screen.getName())) {
				shadowOf(from).getNextStartedActivity();
				return false;
			}
			next[0] = intent;
			return intent != null;
		});
		// The match was only peeked, so it is taken off here and a later wait won't find it again.
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** Logs in through the login screen, as a user would, and returns the main screen it opens. */
	protected static IndicatorActivity loginAs(String phone, String password) {
		AccLoginActivity login =
				Robolectric.buildActivity(AccLoginActivity.class).setup().get();
		type(login, R.id.et_phonenum, phone);
		type(login, R.id.et_psd, password);
		click(login, R.id.btn_login);
		return waitForNext(login, IndicatorActivity.class);
	}

	/** Drags the list's PullToRefreshListView 100dp down at its top or up at its end. */
	protected static void pull(ListView lv, boolean down) {
		lv.setSelection(down ? 0 : lv.getCount() - 1);
		idle();
		View ptr = (View) lv.getParent();
		// The drag is 100 dp in pixels: at density 2 it is 200 px, moving from the middle to +40
		// and then +200.
		float dy = (down ? 100 : -100) * ptr.getResources().getDisplayMetrics().density, y = ptr.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] at = { 0, dy / 5, dy, dy };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], 10, y + at[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/** Lets running loads end and drops the sessions; then each pull of the list, each way given, fails and ends. */
	protected static void pullsFail(ListView lv, boolean... downs) {
		finishTasks();
		// The reset drops the sessions, so the loads the pulls start get the expired-login reply.
		server.reset();
		ViewGroup ptr = (ViewGroup) lv.getParent();
		for (boolean down : downs) {
			pull(lv, down);
			// The container's first and third children must both be hidden again before the toast
			// is checked.
			waitUntil("the pull's end", () -> ptr.getChildAt(0).getVisibility() != View.VISIBLE
					&& ptr.getChildAt(2).getVisibility() != View.VISIBLE);
			assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails the test at once on a missing id, instead of throwing a NullPointerException.
		assertNotNull(view);
		view.performClick();
		idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void assertText(String expected, View root, int id) {
		assertEquals(expected, text(root, id));
	}
}
