package com.lorsatro.file.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class StatusUtil {
	/**
	 * False while a download runs, so the update is not offered again meanwhile.
	 */
	public static boolean FLAG = true;

	/**
	 * Whether a service of that class name is among the ActivityManager's running services.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public static void btnChangeBackground(Button button, int resId) {
		button.setBackgroundResource(resId);
	}

	/**
	 * Downloads url on a worker thread into the app's storage, named after the URL's last segment.
	 * The handler hears "count" (the percent done, 100 once the file is whole) and "ids" (id); then
	 * the package installer opens on the file.
	 */
	public static void downStore(final String url, final Context context,
			final Handler handler, final int id) {
		FLAG = false;
		new Thread() {
			@Override
			public void run() {
				File file = new File(context.getExternalFilesDir(null),
						url.substring(url.lastIndexOf("/") + 1));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					long sent = -1;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						long count = total > 0 ? done * 100 / total : 0;
						if (count > sent && count < 100) {
							send(handler, count, id);
							sent = count;
						}
					}
					out.close();
					in.close();
					send(handler, 100, id);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					FLAG = true;
				}
			}
		}.start();
	}

	private static void send(Handler handler, long count, int id) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putLong("count", count);
		data.putInt("ids", id);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
