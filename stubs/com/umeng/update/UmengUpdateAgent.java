/*
 * Stand-in for the update service's client library, which no registry serves. update(context)
 * asks the server whose address is the system property "update.server" (unset: no server is
 * asked, and the listener hears NO_UPDATE) for the newest version, as a properties text with
 * version, updateLog and path (the package's URL), and compares it with the app's versionName.
 * It checks over any network and shows no popup of its own.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

public class UmengUpdateAgent {
	public static final int UPDATE = 0;
	public static final int NO_UPDATE = 1;
	public static final int FAILED = 2;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		final UmengUpdateListener heard = listener;
		final String server = System.getProperty("update.server");
		new Thread() {
			@Override
			public void run() {
				int status = NO_UPDATE;
				UpdateResponse response = null;
				if (server != null) {
					try {
						Properties newest = new Properties();
						InputStream in = new URL(server).openStream();
						newest.load(new InputStreamReader(in, "UTF-8"));
						in.close();
						String own = context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0).versionName;
						if (isNewer(newest.getProperty("version"), own)) {
							status = UPDATE;
							response = new UpdateResponse();
							response.version = newest.getProperty("version");
							response.updateLog = newest.getProperty("updateLog");
							response.path = newest.getProperty("path");
						}
					} catch (Exception e) {
						status = FAILED;
					}
				}
				final int result = status;
				final UpdateResponse answer = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (heard != null) {
							heard.onUpdateReturned(result, answer);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Compares dotted version numbers part by part; a missing part counts as 0.
	 */
	static boolean isNewer(String version, String own) {
		String[] a = version.split("\\.");
		String[] b = own.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
