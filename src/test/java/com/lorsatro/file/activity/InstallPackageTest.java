/*
 * Opens InstallPackageManageActivity from MainActivity's apk_manage button over a disk with a real
 * package at the top, a text file, and a fake package two folders down with an upper-case suffix.
 * It expects both packages to be listed with a count of 2. The real one shows the app's own label
 * and the fake one its file name, and each click opens the installer on that file.
 */
package com.lorsatro.file.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InstallPackageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void packagesAtAnyDepthAreListedAndOpenTheInstaller() throws Exception {
		File root = folder.newFolder("disk");
		File real = new File(root, "app.apk");
		// the app's own resource package, which the build made, is a readable archive
		Files.copy(new File("target/resources.ap_").toPath(), real.toPath());
		new File(root, "notes.txt").createNewFile();
		File deep = new File(root, "sub/deeper/broken.APK");
		deep.getParentFile().mkdirs();
		// Text content makes getPackageArchiveInfo fail, which drives the file-name fallback.
		Files.write(deep.toPath(), "not a package".getBytes());

		MainActivity main = Screens.main(root.getPath());
		Screens.click(main, R.id.apk_manage);
		InstallPackageManageActivity apks = Screens.next(main, InstallPackageManageActivity.class);
		GridView grid = Screens.grid(apks, R.id.ScrollLayoutAPK);
		// notes.txt is left out; the deep package is found in spite of its depth and its suffix
		// case.
		assertEquals(2, grid.getCount());
		assertEquals("\t2\t", ((TextView) apks.findViewById(R.id.image_num)).getText());
		for (int i = 0; i < 2; i++) {
			File file = (File) grid.getItemAtPosition(i);
			View item = grid.getAdapter().getView(i, null, grid);
			// Row order follows listFiles, so the expected label is chosen by which file the row
			// holds.
			assertEquals(file.equals(real) ? "文件管理" : "broken.APK",
					((TextView) item.findViewById(R.id.appname)).getText().toString());
			grid.performItemClick(item, i, i);
			Intent installer = shadowOf(apks).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The installer's URI path must be the row's own file path.
			assertEquals(file.getPath(), installer.getData().getPath());
		}
	}
}
