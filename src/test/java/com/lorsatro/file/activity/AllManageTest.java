/*
 * Robolectric tests of AllManageActivity, reached from MainActivity's all_manage button, on a
 * temporary disk holding one folder and six files with different suffixes. They check the kind
 * stored under "img" for each grid row, and moving into a folder and back out through its back/
 * row and the back key. They also check the MIME type each file click asks a viewer for, that a
 * reused cell drops an earlier thumbnail, and that a missing start folder gives an empty grid.
 * Screens supplies the steps that start screens and read grids.
 */
package com.lorsatro.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AllManageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File root;

	@Before
	public void disk() throws Exception {
		root = folder.newFolder("disk");
		new File(root, "photos").mkdir();
		new File(root, "photos/inside.jpg").createNewFile();
		// One file for each suffix the tests map to a kind; with the photos folder this makes
		// seven rows.
		for (String name : new String[] { "a.jpg", "b.mp4", "c.txt", "d.mp3", "e.dat", "f.apk" }) {
			new File(root, name).createNewFile();
		}
	}

	private AllManageActivity open(String key) {
		MainActivity main = Screens.main(key);
		Screens.click(main, R.id.all_manage);
		return Screens.next(main, AllManageActivity.class);
	}

	private static GridView grid(AllManageActivity all) throws Exception {
		return Screens.grid(all, R.id.ScrollLayoutALL);
	}

	@SuppressWarnings("unchecked")
	private static int find(GridView grid, String title) {
		for (int i = 0; i < grid.getCount(); i++) {
			// every row draws without failing, whatever its type
			grid.getAdapter().getView(i, null, grid);
			if (((Map<String, Object>) grid.getItemAtPosition(i)).get("title").equals(title)) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	@SuppressWarnings("unchecked")
	private static String type(GridView grid, String title) {
		return (String) ((Map<String, Object>) grid.getItemAtPosition(find(grid, title))).get("img");
	}

	@Test
	public void theStartFolderListsEachEntryWithItsType() throws Exception {
		GridView grid = grid(open(root.getPath()));
		// Seven rows: the folder and the six files; photos/inside.jpg is not shown at the top
		// level.
		assertEquals(7, grid.getCount());
		String[][] types = { { "photos", "wenjian" }, { "a.jpg", "tupian" }, { "b.mp4", "shipin" },
				{ "c.txt", "txt" }, { "d.mp3", "yinyue" }, { "e.dat", "qita" }, { "f.apk", "apk" } };
		for (String[] entry : types) {
			assertEquals(entry[0], entry[1], type(grid, entry[0]));
		}
	}

	@Test
	public void aFolderOpensWithABackRowAndBackReturns() throws Exception {
		AllManageActivity all = open(root.getPath());
		GridView grid = grid(all);
		grid.performItemClick(null, find(grid, "photos"), 0);
		grid = grid(all);
		// Two rows inside photos: back/ first, then inside.jpg.
		assertEquals(2, grid.getCount());
		assertEquals(0, find(grid, "back/"));
		assertEquals("wenjian", type(grid, "back/"));
		// Clicking back/ at position 0 returns to the disk listing.
		grid.performItemClick(null, 0, 0);
		assertEquals(7, grid(all).getCount());
		grid = grid(all);
		grid.performItemClick(null, find(grid, "photos"), 0);
		// Inside a folder the back key goes up one level and leaves the screen open; only a second
		// press at the start folder finishes it.
		Screens.press(all, KeyEvent.KEYCODE_BACK);
		assertEquals(7, grid(all).getCount());
		assertFalse(all.isFinishing());
		Screens.press(all, KeyEvent.KEYCODE_BACK);
		assertTrue(all.isFinishing());
	}

	@Test
	public void eachFileOpensAViewerForItsType() throws Exception {
		AllManageActivity all = open(root.getPath());
		GridView grid = grid(all);
		String[][] mimes = { { "a.jpg", "image/*" }, { "b.mp4", "video/*" }, { "c.txt", "text/*" },
				{ "d.mp3", "audio/*" }, { "e.dat", "*/*" },
				{ "f.apk", "application/vnd.android.package-archive" } };
		for (String[] entry : mimes) {
			grid.performItemClick(null, find(grid, entry[0]), 0);
			Intent viewer = shadowOf(all).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(entry[1], viewer.getType());
			assertEquals(Uri.fromFile(new File(root, entry[0])), viewer.getData());
		}
	}

	@Test
	public void aRecycledCellDropsTheThumbnailItShowed() throws Exception {
		// A real 40 by 30 JPEG, so a.jpg decodes to a thumbnail; every other file is empty.
		FileOutputStream out = new FileOutputStream(new File(root, "a.jpg"));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG,
				90, out);
		out.close();
		GridView grid = grid(open(root.getPath()));
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView img = (ImageView) cell.findViewById(R.id.img);
		for (String other : new String[] { "photos", "c.txt", "d.mp3", "e.dat" }) {
			// Alternating a.jpg with each other row in one cell means every non-picture row must
			// clear the thumbnail a.jpg set and keep only a background icon.
			grid.getAdapter().getView(find(grid, "a.jpg"), cell, grid);
			assertNotNull(img.getDrawable());
			grid.getAdapter().getView(find(grid, other), cell, grid);
			assertNull(other, img.getDrawable());
			assertNotNull(other, img.getBackground());
		}
	}

	@Test
	public void aMissingFolderListsNothing() throws Exception {
		// A start folder that does not exist yields zero rows rather than an error.
		assertEquals(0, grid(open(new File(root, "gone").getPath())).getCount());
	}
}
