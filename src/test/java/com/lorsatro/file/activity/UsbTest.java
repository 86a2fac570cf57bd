/*
 * Checks how the app reacts to a USB disk, using a temporary folder as the disk's path. Before
 * each test, UsbService is created from the start intent that Welcome recorded, and a mount
 * broadcast carrying the folder's path is sent. A mount starts PopUsb in a new task and makes
 * Welcome open ChooseActivity instead of MainActivity. Both of those screens pass the disk path as
 * the key extra. Removing the disk closes both screens and makes Welcome return to MainActivity.
 */
package com.lorsatro.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.lorsatro.file.service.UsbService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsbTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private String disk;

	/** Starts UsbService as Welcome does, then a disk is mounted. */
	@Before
	public void mount() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// launch records Welcome's start of UsbService, and that intent is then used to create the
		// service and deliver one start command.
		StartTest.launch();
		Robolectric.buildService(UsbService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		disk = folder.newFolder("usb1").getPath();
		broadcast(Intent.ACTION_MEDIA_MOUNTED);
	}

	private void broadcast(String action) {
		// The disk path travels as a file Uri in the broadcast's data; idling the main looper
		// delivers the broadcast to registered receivers before the test goes on.
		app.sendBroadcast(new Intent(action, Uri.fromFile(new File(disk))));
		ShadowLooper.idleMainLooper();
	}

	private Activity welcomeOpens(Class<? extends Activity> type) {
		Welcome welcome = StartTest.launch();
		// Idling 1500 ms covers Welcome's delay, as bracketed in StartTest, before it opens its
		// next screen.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return Screens.next(welcome, type);
	}

	private Intent opened(Activity from, int button, Class<?> type) {
		Screens.click(from, button);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void aMountedDiskOpensThePopupAndWelcomeOffersIt() {
		Intent pop = shadowOf(app).getNextStartedActivity();
		assertEquals(PopUsb.class.getName(), pop.getComponent().getClassName());
		// PopUsb is started from outside an activity, so its intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((pop.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ChooseActivity choose = (ChooseActivity) welcomeOpens(ChooseActivity.class);
		assertEquals(disk, choose.getIntent().getStringExtra("key"));
	}

	@Test
	public void chooseOpensMainOnTheDiskOrLocally() {
		// The application and activity shadows share one queue of started activities, so PopUsb's
		// intent is taken off first; otherwise Screens.next would find it instead of
		// ChooseActivity's.
		shadowOf(app).getNextStartedActivity();
		Activity choose = welcomeOpens(ChooseActivity.class);
		Intent udisk = opened(choose, R.id.img_udisk, MainActivity.class);
		assertEquals(disk, udisk.getStringExtra("key"));
		assertTrue(udisk.getBooleanExtra("back", false));
		Intent local = opened(choose, R.id.img_local, MainActivity.class);
		assertEquals("/mnt", local.getStringExtra("key"));
		assertTrue(local.getBooleanExtra("back", false));
		// As on MainActivity, the first back press only warns and the second finishes
		// ChooseActivity.
		Screens.press(choose, KeyEvent.KEYCODE_BACK);
		assertFalse(choose.isFinishing());
		Screens.press(choose, KeyEvent.KEYCODE_BACK);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void popupOpensInstallOrAllFilesOnTheDisk() {
		Activity pop = Robolectric.buildActivity(PopUsb.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(disk, opened(pop, R.id.apkusb, InstallPackageManageActivity.class)
				.getStringExtra("key"));
		assertEquals(disk, opened(pop, R.id.allusb, AllManageActivity.class)
				.getStringExtra("key"));
	}

	@Test
	public void removingTheDiskClosesItsScreens() {
		Activity pop = Robolectric.buildActivity(PopUsb.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		Activity choose = welcomeOpens(ChooseActivity.class);
		broadcast(Intent.ACTION_MEDIA_REMOVED);
		assertTrue(pop.isFinishing());
		assertTrue(choose.isFinishing());
		// With the disk removed, Screens.next asserts that Welcome now opens MainActivity again.
		welcomeOpens(MainActivity.class);
	}
}
