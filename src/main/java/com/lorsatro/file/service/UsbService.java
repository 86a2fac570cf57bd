/*
 * Registers a UsbListener for the media mounted, unmounted, removed and eject broadcasts when the
 * service is created, and unregisters it when the service is destroyed. It offers no binding.
 */
package com.lorsatro.file.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps UsbListener registered for the storage broadcasts while it runs.
 */
public class UsbService extends Service {
	public static int isOpenUsb;
	private UsbListener usbListener;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry the mount point as a file URI, so without this scheme the filter
		// would match none of them.
		filter.addDataScheme("file");
		usbListener = new UsbListener();
		registerReceiver(usbListener, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(usbListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
