package com.lorsatro.file.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsatro.file.activity.ChooseActivity;
import com.lorsatro.file.activity.PopUsb;

/**
 * On a mount, remembers the disk's path, marks it in the "usb" preferences for Welcome and opens
 * PopUsb; on a removal, clears the mark and closes the USB screens.
 */
public class UsbListener extends BroadcastReceiver {
	public static String usbpaths;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			usbpaths = intent.getData().getPath();
			setUsbKey(context, "yes");
			Intent pop = new Intent(context, PopUsb.class);
			pop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(pop);
		} else {
			setUsbKey(context, "no");
			if (PopUsb.instance != null) {
				PopUsb.instance.finish();
			}
			if (ChooseActivity.openchoose != null) {
				ChooseActivity.openchoose.finish();
			}
		}
	}

	private void setUsbKey(Context context, String value) {
		context.getSharedPreferences("usb", Context.MODE_PRIVATE).edit()
				.putString("usbkey", value).commit();
	}
}
