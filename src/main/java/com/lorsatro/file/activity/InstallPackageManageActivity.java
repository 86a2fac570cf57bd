/*
 * Scans the folder named by the "key" extra on a worker thread for files ending in .apk in any
 * letter case, at any depth. When the scan ends, the main thread shows the count and a five-column
 * grid built through ModularActivity.showGrid. The worker fills listFile, then posts an empty
 * message; the grid, its adapter and its click listener all read the list only after that message
 * arrives. ApkAdapter reads each archive with the PackageManager for its icon and label, or falls
 * back to the file name. A click hands the file to the package installer.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatro.file.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the .apk files under the "key" extra, at any depth, each with the archive's icon and
 * label; a click opens the package installer on it.
 */
public class InstallPackageManageActivity extends Activity {
	private String path;
	/**
	 * Filled by the worker thread and read on the main thread once the message arrives; grid
	 * positions index straight into it.
	 */
	private List<File> listFile;
	private TextView num_tv;
	private RelativeLayout lumpAPK;
	private ScrollLayout mScrollLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_package_manage);
		// Null when the extra is missing; the worker then skips the scan and an empty grid with a
		// count of 0 is shown.
		path = getIntent().getStringExtra("key");
		((TextView) findViewById(R.id.pic_title)).setText("< 应用\t|");
		num_tv = (TextView) findViewById(R.id.image_num);
		lumpAPK = (RelativeLayout) findViewById(R.id.lumpAPK);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutAPK);
		threadData();
	}

	private void threadData() {
		// A new list on each call, so a scan never appends to an earlier result.
		listFile = new ArrayList<File>();
		new Thread() {
			@Override
			public void run() {
				if (path != null) {
					getFileList(new File(path));
				}
				// Sent whether or not anything was found, so the count and the grid always appear.
				handler.sendMessage(new Message());
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			num_tv.setText("\t" + String.valueOf(listFile.size()) + "\t");
			// Hides the lumpAPK area when the scan found no package.
			lumpAPK.setVisibility(listFile.size() > 0 ? View.VISIBLE : View.GONE);
			ModularActivity.showGrid(mScrollLayout, new ApkAdapter(
					InstallPackageManageActivity.this), listener);
		}
	};

	private void getFileList(File dir) {
		// listFiles gives null for a missing or unreadable folder; the loop's null test then ends
		// that branch without error.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			// The name is lowered before the suffix test, so broken.APK is listed like app.apk.
			if (f.isFile() && f.getName().toLowerCase().endsWith(".apk")) {
				listFile.add(f);
			} else if (f.isDirectory()) {
				// Recursing at once puts a subfolder's packages into the list at that point, among
				// the parent's entries in listFiles order.
				getFileList(f);
			}
		}
	}

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Position indexes the same list the adapter shows, so the installer gets the file
			// under the tapped cell.
			intent.setDataAndType(Uri.parse("file://" + listFile.get(position).getPath()),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	};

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

	private class ApkAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private PackageManager pm;

		ApkAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			pm = context.getPackageManager();
		}

		@Override
		public int getCount() {
			return listFile.size();
		}

		@Override
		public Object getItem(int position) {
			return listFile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when the grid offers no view to reuse; a reused view has its icon
				// and name overwritten below.
				convertView = mInflater.inflate(R.layout.apk_view_item, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.appicon);
			TextView name = (TextView) convertView.findViewById(R.id.appname);
			String urls = listFile.get(position).getPath();
			// Null when the file is not a readable package, such as text renamed to .apk; the else
			// branch then shows the generic icon and the file name.
			PackageInfo info = pm.getPackageArchiveInfo(urls,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				// Pointing both source paths at the archive lets an APK that is not installed
				// give its icon and label.
				ApplicationInfo appInfo = info.applicationInfo;
				appInfo.sourceDir = urls;
				appInfo.publicSourceDir = urls;
				icon.setImageDrawable(appInfo.loadIcon(pm));
				name.setText(appInfo.loadLabel(pm));
			} else {
				icon.setImageResource(R.drawable.app_ico);
				name.setText(listFile.get(position).getName());
			}
			return convertView;
		}
	}
}
