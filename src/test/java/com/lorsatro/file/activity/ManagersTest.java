/*
 * Parameterized Robolectric tests run once for each of the image, music and video managers. Each
 * row of parameters gives the main-screen button, the manager class, its MIME type and suffix, an
 * upper-case file name, a file the manager must skip, the grid's layout id and the select-mode
 * ids. Every test builds the same disk, goes from MainActivity through ModularActivity into a
 * folder's manager, and waits for the manager's scan to fill its grid before acting. Check marks
 * are read through Constants.gouMap page 0.
 */
package com.lorsatro.file.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsatro.file.entity.Gou;
import com.lorsatro.file.model.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The image, music and video folders: ModularActivity, then each manager with its grid and its
 * select mode.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ManagersTest {
	@Parameters(name = "{1}")
	public static Collection<Object[]> managers() {
		// Every row's skipped file is one the tests expect the manager to leave out: a 1000-byte
		// image, or an empty music or video file.
		return Arrays.asList(new Object[][] {
				{ R.id.image_manage, ImageManageActivity.class, "image/*", "jpg", "b.PNG",
						"small.jpg", R.id.ScrollLayoutIMG,
						new int[] { R.id.img_delete, R.id.ll_delete, R.id.all_sel, R.id.delete } },
				{ R.id.music_manage, MusicManageActivity.class, "audio/*", "mp3", "b.WAV",
						"empty.mp3", R.id.ScrollLayoutTest,
						new int[] { R.id.music_delete, R.id.ll_delete, R.id.music_select_all,
								R.id.music_delete_ok } },
				{ R.id.video_Manage, VideoManageActivity.class, "video/*", "mp4", "b.MKV",
						"empty.mp4", R.id.ScrollLayoutTest,
						new int[] { R.id.video_delete, R.id.ll_video, R.id.video_select_all,
								R.id.video_delete_ok } } });
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final int button;
	private final Class<? extends Activity> manager;
	private final String mime;
	private final String suffix;
	private final String upperCase;
	private final String skipped;
	private final int scroll;
	/** The delete button, the select-mode bar, select all and delete-checked. */
	private final int[] ids;
	private File root;

	public ManagersTest(int button, Class<? extends Activity> manager, String mime,
			String suffix, String upperCase, String skipped, int scroll, int[] ids) {
		this.button = button;
		this.manager = manager;
		this.mime = mime;
		this.suffix = suffix;
		this.upperCase = upperCase;
		this.skipped = skipped;
		this.scroll = scroll;
		this.ids = ids;
	}

	/**
	 * setLength sizes the file without writing content, so a large test file costs nothing to
	 * build.
	 */
	private static File file(File dir, String name, int length) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(length);
		raf.close();
		return file;
	}

	/** A disk with three files of the type, files that don't count, and folders below. */
	@Before
	public void disk() throws Exception {
		root = folder.newFolder("disk");
		file(root, "a." + suffix, 200000);
		file(root, upperCase, 200000);
		file(root, "c." + suffix, 200000);
		// small.jpg gets 1000 bytes; the empty music and video files get 0.
		file(root, skipped, skipped.startsWith("small") ? 1000 : 0);
		file(root, "notes.txt", 200000);
		// d sits two levels down, so ModularActivity should list disk and deeper/inner; other
		// holds only a text file and never qualifies.
		file(new File(root, "deeper/inner"), "d." + suffix, 200000);
		file(new File(root, "other"), "e.txt", 200000);
	}

	/** The manager that a click on folder opens from the main screen's button. */
	private Activity open(String folderName) throws Exception {
		MainActivity main = Screens.main(root.getPath());
		Screens.click(main, button);
		Activity modular = Screens.next(main, ModularActivity.class);
		GridView dirs = Screens.grid(modular, R.id.msrocll);
		// Clicks every row whose name matches; with distinct folder names that is one click.
		for (int i = 0; i < dirs.getCount(); i++) {
			if (((File) dirs.getItemAtPosition(i)).getName().equals(folderName)) {
				dirs.performItemClick(null, i, i);
			}
		}
		return Screens.next(modular, manager);
	}

	/**
	 * Polls until the manager's grid shows count items, since the manager fills it from a
	 * background scan, then returns the grid as it stands.
	 */
	private GridView rescanned(final Activity activity, final int count) throws Exception {
		Screens.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Screens.grid(activity, scroll).getCount() == count;
			}
		});
		return Screens.grid(activity, scroll);
	}

	private static void clickItem(GridView grid, int position) {
		// Passes the adapter's own view for that position, as a real tap would, so the click
		// listener sees the item's tag.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position,
				position);
	}

	private static List<Gou> gous() {
		return Constants.gouMap.get(0);
	}

	@Test
	public void foldersOfTheTypeOpenTheirManager() throws Exception {
		MainActivity main = Screens.main(root.getPath());
		Screens.click(main, button);
		Activity modular = Screens.next(main, ModularActivity.class);
		GridView dirs = Screens.grid(modular, R.id.msrocll);
		// Two folders: disk itself and deeper/inner; neither deeper nor other directly holds a
		// matching file.
		assertEquals(2, dirs.getCount());
		assertEquals(root, dirs.getItemAtPosition(0));
		assertEquals(new File(root, "deeper/inner"), dirs.getItemAtPosition(1));
		assertEquals("\t2\t", ((TextView) modular.findViewById(R.id.image_num)).getText());
		dirs.performItemClick(null, 1, 1);
		Intent opened = shadowOf(modular).getNextStartedActivity();
		assertEquals(manager.getName(), opened.getComponent().getClassName());
		assertEquals(new File(root, "deeper/inner").getPath(), opened.getStringExtra("path"));
	}

	@Test
	public void aManagerListsItsOwnFilesAndOpensOne() throws Exception {
		Activity activity = open("disk");
		// Three files: a, the upper-case name and c. notes.txt and the skipped file are left out,
		// and deeper/inner's file belongs to another folder.
		GridView grid = rescanned(activity, 3);
		assertEquals("\t3\t", ((TextView) activity.findViewById(R.id.image_num)).getText());
		clickItem(grid, 1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(mime, viewer.getType());
		assertEquals(Uri.fromFile((File) grid.getItemAtPosition(1)), viewer.getData());
	}

	@Test
	public void checkedFilesAreDeletedAndTheRestShown() throws Exception {
		Activity activity = open("disk");
		GridView grid = rescanned(activity, 3);
		// ids[0] enters select mode, which shows the bar and the check marks.
		Screens.click(activity, ids[0]);
		assertEquals(View.VISIBLE, activity.findViewById(ids[1]).getVisibility());
		assertEquals(View.VISIBLE, gous().get(0).gou.getVisibility());
		File first = (File) grid.getItemAtPosition(0);
		File second = (File) grid.getItemAtPosition(1);
		File third = (File) grid.getItemAtPosition(2);
		// Checks 0 and 2, then checks and unchecks 1, so only the first and third files should be
		// deleted.
		clickItem(grid, 0);
		clickItem(grid, 2);
		clickItem(grid, 1);
		clickItem(grid, 1);
		Screens.click(activity, ids[3]);
		assertFalse(first.exists());
		assertFalse(third.exists());
		// After the delete the manager rescans down to one file and leaves select mode, hiding its
		// bar.
		grid = rescanned(activity, 1);
		assertEquals(second, grid.getItemAtPosition(0));
		assertTrue(second.exists());
		assertEquals(View.GONE, activity.findViewById(ids[1]).getVisibility());
	}

	@Test
	public void selectAllChecksThenUnchecksEveryFile() throws Exception {
		Activity activity = open("disk");
		rescanned(activity, 3);
		Screens.click(activity, ids[0]);
		// The first press of select all checks every Gou and the second unchecks them all.
		Screens.click(activity, ids[2]);
		for (Gou gou : gous()) {
			assertTrue(gou.tagGou);
		}
		Screens.click(activity, ids[2]);
		for (Gou gou : gous()) {
			assertFalse(gou.tagGou);
		}
	}

	@Test
	public void backLeavesSelectModeBeforeTheScreen() throws Exception {
		Activity activity = open("disk");
		GridView grid = rescanned(activity, 3);
		Screens.click(activity, ids[0]);
		// The first back press only leaves select mode: bar hidden, delete button back, check
		// marks hidden.
		Screens.press(activity, KeyEvent.KEYCODE_BACK);
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(ids[1]).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(ids[0]).getVisibility());
		assertFalse(gous().get(0).gou.getVisibility() == View.VISIBLE);
		// Out of select mode, a click opens the viewer instead of toggling a check mark.
		clickItem(grid, 0);
		assertEquals(mime, shadowOf(activity).getNextStartedActivity().getType());
		Screens.press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreFilesLoadAsTheSelectionReachesTheLastRow() throws Exception {
		// Twenty files in one folder are more than the first load of 15.
		for (int i = 0; i < 20; i++) {
			file(new File(root, "many"), i + "." + suffix, 200000);
		}
		Activity activity = open("many");
		GridView grid = rescanned(activity, 15);
		assertEquals(15, gous().size());
		// With five columns, position 9 ends the second of three rows and loads nothing more;
		// position 11 is in the last row and loads the remaining 5.
		grid.getOnItemSelectedListener().onItemSelected(grid, null, 9, 9);
		assertEquals(15, grid.getAdapter().getCount());
		grid.getOnItemSelectedListener().onItemSelected(grid, null, 11, 11);
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals(20, gous().size());
		// The Gou added for position 19 carries that item's path, so gouMap stays in step with the
		// grid.
		assertEquals(((File) grid.getItemAtPosition(19)).getPath(), gous().get(19).path);
	}
}
