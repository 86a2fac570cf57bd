/*
 * Checks that the back key finishes ImageManageActivity when it is started directly on an empty
 * folder and pressed right after setup.
 */
package com.lorsatro.file.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void backBeforeTheScanEndsLeaves() throws Exception {
		// The manager takes its folder from the "path" extra, the same one ModularActivity sends.
		Intent intent = new Intent().putExtra("path", folder.getRoot().getPath());
		ImageManageActivity images = Robolectric.buildActivity(ImageManageActivity.class, intent)
				.setup().get();
		Screens.press(images, KeyEvent.KEYCODE_BACK);
		assertTrue(images.isFinishing());
	}
}
