/*
 * Finds, on a worker thread, every folder under the "key" extra that directly holds a file of the
 * chosen type, then lists those folders in a grid with their count. The type index picks the title
 * from TITLES, the file test in isType and the class from MANAGERS, so those two arrays and the
 * switch must keep the same order. showGrid is shared with InstallPackageManageActivity to build
 * the five-column grid inside a ScrollLayout. A click passes the chosen folder's path on to the
 * matching manager.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatro.file.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders under the "key" extra, at any depth and key itself included, that directly
 * hold a file of the "type" extra (0 images, 1 music, 2 video); a click opens that type's manager
 * with the folder as "path".
 */
public class ModularActivity extends Activity {
	/**
	 * Indexed by type, so type has to be 0, 1 or 2.
	 */
	private static final String[] TITLES = { "< 图片\t|", "< 音乐\t|", "< 视频\t|" };
	private static final Class<?>[] MANAGERS = { ImageManageActivity.class,
			MusicManageActivity.class, VideoManageActivity.class };
	private int type;
	private String key;
	private List<File> listDir;
	private TextView num_tv;
	private RelativeLayout lump;
	private ScrollLayout mScrollLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modular);
		// Defaults to 0, images, when the extra is absent.
		type = getIntent().getIntExtra("type", 0);
		key = getIntent().getStringExtra("key");
		((TextView) findViewById(R.id.pic_title)).setText(TITLES[type]);
		num_tv = (TextView) findViewById(R.id.image_num);
		lump = (RelativeLayout) findViewById(R.id.lump);
		mScrollLayout = (ScrollLayout) findViewById(R.id.msrocll);
		threadData();
	}

	private void threadData() {
		listDir = new ArrayList<File>();
		new Thread() {
			@Override
			public void run() {
				if (key != null) {
					getDirList(new File(key));
				}
				// Posted after the walk whether or not a folder was found, so the count always
				// shows.
				handler.sendMessage(new Message());
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			num_tv.setText("\t" + String.valueOf(listDir.size()) + "\t");
			initData();
		}
	};

	/**
	 * Adds dir before walking its subfolders, so a parent comes before its children. For example,
	 * disk holding a.jpg and deeper/inner/d.jpg gives [disk, deeper/inner]; deeper itself holds no
	 * matching file and is left out.
	 */
	private void getDirList(File dir) {
		File[] files = dir.listFiles();
		boolean has = false;
		// This loop only decides whether dir qualifies, so dir is added once however many matching
		// files it holds.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && isType(files[i].getPath())) {
				has = true;
			}
		}
		if (has) {
			listDir.add(dir);
		}
		// Kept as a second pass so dir is listed ahead of every folder beneath it.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				getDirList(files[i]);
			}
		}
	}

	private boolean isType(String path) {
		switch (type) {
		case 0:
			return ImageManageActivity.isImageFile(path);
		case 1:
			return MusicManageActivity.isMusicFile(path);
		default:
			return VideoManageActivity.isVideoFile(path);
		}
	}

	private void initData() {
		// Hides the lump area when no folder matched.
		lump.setVisibility(listDir.size() > 0 ? View.VISIBLE : View.GONE);
		showGrid(mScrollLayout, new DirAdapter(this), listener);
	}

	/**
	 * Puts a five-column grid of adapter's items, built like the managers', into layout.
	 */
	static void showGrid(ScrollLayout layout, BaseAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		// Drops the grid from any earlier call, so the layout holds one child, which ScrollLayout
		// places at the left edge.
		layout.removeAllViews();
		GridView appPage = new GridView(layout.getContext());
		// Five columns, so positions 0 to 4 form the first row, 5 to 9 the second, and so on.
		appPage.setNumColumns(5);
		appPage.setVerticalScrollBarEnabled(false);
		appPage.setOnItemClickListener(listener);
		appPage.setFocusable(true);
		appPage.setFocusableInTouchMode(true);
		appPage.setVerticalSpacing(10);
		appPage.setHorizontalSpacing(10);
		appPage.setPadding(20, 0, 20, 0);
		appPage.setSelector(R.drawable.myapp_item_bg);
		appPage.setAdapter(adapter);
		layout.addView(appPage);
		layout.requestFocus();
	}

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// MANAGERS[type] is the manager for the same file kind that isType matched when the
			// list was built.
			Intent intent = new Intent(ModularActivity.this, MANAGERS[type]);
			// The manager reads its folder from the "path" extra.
			intent.putExtra("path", listDir.get(position).getPath());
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

	private class DirAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		DirAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listDir.size();
		}

		@Override
		public Object getItem(int position) {
			return listDir.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no view is offered for reuse; the name is set on every call.
				convertView = mInflater.inflate(R.layout.m_view_item, null);
			}
			((TextView) convertView.findViewById(R.id.mTextItem))
					.setText(listDir.get(position).getName());
			return convertView;
		}
	}
}
