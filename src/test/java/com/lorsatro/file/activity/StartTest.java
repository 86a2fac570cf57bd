/*
 * Checks the app's start path under Robolectric. The launcher intent reaches Welcome, which starts
 * UsbService unless the activity manager already lists it as running, then hands over to
 * MainActivity after a delay. MainActivity's buttons are checked for the screen each opens and the
 * key and type extras they pass, and its back key for press-twice-to-leave. launch() is shared
 * with UsbTest, which uses it to bring up Welcome and record the service start.
 */
package com.lorsatro.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorsatro.file.service.UsbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Resolves the launch intent that the package manager holds for this app, so the test fails if
	 * the manifest's launcher entry stops naming Welcome, then drives Welcome through setup with
	 * that very intent.
	 */
	static Welcome launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Welcome.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Welcome.class, launcher).setup().get();
	}

	@Test
	public void welcomeStartsTheServiceAndOpensMainAfterAMoment() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		// The application object must be MyApplication and must be the same instance that its
		// static getinstance returns.
		assertEquals(app, MyApplication.getinstance());
		Welcome welcome = launch();
		// The shadow application records the service start instead of running it;
		// getNextStartedService also takes it off the queue.
		assertEquals(UsbService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Idling 1400 ms and then 100 more brackets Welcome's delayed switch: nothing has started
		// by 1400 ms, and MainActivity has started by 1500 ms.
		ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		MainActivity main = Screens.next(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void welcomeLeavesARunningServiceAlone() {
		// Listing UsbService as already running in the activity manager makes Welcome skip the
		// start, so no started service is recorded.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), UsbService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		launch();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void mainButtonsOpenTheirScreensWithTheKey() {
		MainActivity main = Screens.main("/mnt/usb");
		int[] buttons = { R.id.apk_manage, R.id.image_manage, R.id.music_manage,
				R.id.video_Manage, R.id.all_manage };
		// The two arrays are parallel, and the three ModularActivity entries sit at indices 1 to
		// 3, so the expected type extra is i - 1: image 0, music 1, video 2.
		Class<?>[] screens = { InstallPackageManageActivity.class, ModularActivity.class,
				ModularActivity.class, ModularActivity.class, AllManageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			Screens.click(main, buttons[i]);
			// getNextStartedActivity removes each intent it returns, so each pass sees only the
			// one its own click started.
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals("/mnt/usb", opened.getStringExtra("key"));
			if (screens[i] == ModularActivity.class) {
				assertEquals(i - 1, opened.getIntExtra("type", -1));
			}
		}
		// Built without an intent, MainActivity has no key extra, and its all-files button is
		// expected to pass /mnt.
		MainActivity plain = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.click(plain, R.id.all_manage);
		assertEquals("/mnt", shadowOf(plain).getNextStartedActivity().getStringExtra("key"));
		assertTrue(plain.findViewById(R.id.music_manage).requestFocus());
		assertNotNull(plain.findViewById(R.id.mainIMG).getAnimation());
	}

	@Test
	public void backOnceShowsTheHintAndTwiceLeaves() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press keeps the activity and shows the exit hint in a toast whose view is
		// a TextView; the second press finishes it.
		Screens.press(main, KeyEvent.KEYCODE_BACK);
		assertFalse(main.isFinishing());
		assertEquals("再按一次返回键退出",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		Screens.press(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}
}
