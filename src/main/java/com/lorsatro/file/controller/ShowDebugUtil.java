package com.lorsatro.file.controller;

import android.content.Context;
import android.widget.Toast;

import com.lorsatro.file.activity.MyApplication;

public class ShowDebugUtil {
	/**
	 * Shows text as a toast, only while MyApplication.isDebug is set.
	 */
	public static void ShowDebugToast(Context context, String text) {
		if (MyApplication.isDebug) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
