/*
 * Holds a static reference to the running application, set in onCreate, and a static list of
 * activities registered through addActivity. exit finishes each non-null registered activity,
 * shows a toast and ends the process with System.exit(0).
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application{
	// 单例
			public static MyApplication application;
			public static boolean isDebug = false;
			/**
			 * Entries are never removed here, so every added activity stays referenced.
			 */
			private static List<Activity> activityList = new LinkedList<Activity>();
			public void addActivity(Activity activity) {
				activityList.add(activity);
			}
			// 单例模式
			public static MyApplication getinstance() {
				if (application == null) {
					application = new MyApplication();
				}
				return application;
			}

			public static void exit() {
				for (int i = 0; i < activityList.size(); i++) {
					if (null != activityList.get(i)) {
						activityList.get(i).finish();
					}
				}
				Toast.makeText(getinstance(), "111", Toast.LENGTH_LONG).show();

				System.exit(0);
			}
			@Override
			public void onCreate() {
				super.onCreate();
				application = this;
			}
}
