package com.lorsatro.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.GridView;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * What the tests share: following the screen that an activity opened, pressing keys, and waiting
 * for the app's worker threads.
 */
class Screens {

	/** Opens the activity that from started last, as the system would, and asserts its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The MainActivity that ChooseActivity opens for a disk at key. */
	static MainActivity main(String key) {
		Intent intent = new Intent().putExtra("key", key).putExtra("back", true);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Runs the main looper until condition holds, while worker threads go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = SystemClock.uptimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", SystemClock.uptimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The grid that a screen shows in its ScrollLayout, once its scan is done. */
	static GridView grid(final Activity activity, final int scrollLayout) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.view.ViewGroup) activity.findViewById(scrollLayout))
						.getChildCount() > 0;
			}
		});
		return (GridView) ((android.view.ViewGroup) activity.findViewById(scrollLayout))
				.getChildAt(0);
	}
}
