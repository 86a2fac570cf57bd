package com.lorsatro.file.model;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.lorsatro.file.entity.Gou;

import java.util.List;
import java.util.Map;

public class Constants {
	/**
	 * The check marks of the managers' grid, by page; index p of a page's list is the item at
	 * position p.
	 */
	public static Map<Integer, List<Gou>> gouMap;
	public static List<Gou> gouList;

	/**
	 * Hides the title bar and the status bar; must run before setContentView.
	 */
	public static void noTitleFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
