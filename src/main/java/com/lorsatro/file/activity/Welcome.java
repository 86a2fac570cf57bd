/*
 * Splash screen that starts UsbService if needed, waits 1.5 seconds and then picks the next
 * screen. If the "usbkey" preference is "yes", or a readable USB mount is found under /mnt, it
 * opens ChooseActivity with that path. Otherwise it opens MainActivity, and it finishes itself in
 * every case.
 */
package com.lorsatro.file.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.lorsatro.file.controller.StatusUtil;
import com.lorsatro.file.model.Constants;
import com.lorsatro.file.service.UsbListener;
import com.lorsatro.file.service.UsbService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Welcome extends Activity {

	private Intent intent;
	private File file;
	private String startUsb;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.noTitleFullScreen(this);
		// The navigation-bar flag is applied only above API level 11 (HONEYCOMB).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		// Starts UsbService if it is not already running, before the delayed hand-off below.
		checkUsb();
		setContentView(R.layout.activity_welcome);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				SharedPreferences pref = Welcome.this.getSharedPreferences(
						"usb", Context.MODE_PRIVATE);

				// A missing value reads as the empty string, which falls through to the /mnt
				// probe.
				String resultString = pref.getString("usbkey", "");

				if (resultString.equals("yes")) {
					intent = new Intent(Welcome.this, ChooseActivity.class);
					intent.putExtra("key", UsbListener.usbpaths);
					UsbService.isOpenUsb = 222;
				} else {// 检测usb

					startUsb = getExtSDCard();

					if (startUsb != null) {
						File canFile = new File(startUsb);
						// A USB mount that cannot be read falls back to MainActivity.
						if (canFile.canRead()) {
							intent = new Intent(Welcome.this,
									ChooseActivity.class);
							intent.putExtra("key", startUsb);
							UsbService.isOpenUsb = 222;

						} else {
							intent = new Intent(Welcome.this,
									MainActivity.class);
						}

					} else {
						intent = new Intent(Welcome.this, MainActivity.class);
					}

				}

				startActivity(intent);
				// Finishing here means Back from the next screen does not return to the splash.
				Welcome.this.finish();
			}
		}, 1500);

	}

	/**
	 * 检测UsbService是否运行
	 */
	private void checkUsb() {

		boolean isStart = StatusUtil.isServiceRunning(Welcome.this,
				UsbService.class.getName());

		if (!isStart) {

			Intent newIntent = new Intent(Welcome.this, UsbService.class);
			startService(newIntent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed, so the splash cannot be dismissed before the hand-off.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Returns the first entry under /mnt whose path contains lowercase "usb" and differs, ignoring
	 * case, from the primary external storage path; otherwise null. For example, /mnt/usb_storage
	 * is returned when external storage is /mnt/sdcard. Among several matches the pick follows
	 * listFiles order, which is not guaranteed.
	 */
	public static String getExtSDCard() {

		File mnt = new File("/mnt");

		File[] files = mnt.listFiles();
		String sdcard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		for (int i = 0; files != null && i < files.length; i++) {
			String path = files[i].getAbsolutePath();
			if (!path.equalsIgnoreCase(sdcard)) {
				if (path.contains("usb"))
					return path;
			}
		}
		return null;

	}

}
