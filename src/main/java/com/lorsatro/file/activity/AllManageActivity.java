/*
 * Browses a directory tree in a five-column grid, starting from the path passed in the "key"
 * intent extra. getData lists the current directory mDir into maps with a title, the full path
 * ("info") and a type tag ("img") chosen by file extension. initData rebuilds the grid over that
 * list, and MyAdapter draws each cell with an icon or thumbnail for its tag. Clicking a folder row
 * changes mDir and runs getData then initData again. Clicking a file row opens it in another app
 * through an ACTION_VIEW intent with a MIME type for its tag. The back key climbs one path segment
 * at a time, and closes the activity once mDir ends with the start directory.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatro.file.controller.ShowDebugUtil;
import com.lorsatro.file.view.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllManageActivity extends Activity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Holds a single grid at a time; initData clears it before adding a fresh one.
	 */
	private ScrollLayout mScrollLayout;
	private GridView appPage;
	private MyAdapter adapterALL;
	/**
	 * Shared by the adapter and the click listener and replaced whole after each directory change;
	 * every row map has the keys "title", "info" and "img".
	 */
	private List<Map<String, Object>> mData;
	private TextView num_tv, pic_title;
	private Intent intent;
	/**
	 * mDir is the directory being shown; whereDir and lastName are only scratch values for the
	 * back key.
	 */
	private String mDir = "", whereDir, lastName;
	private String whatname, whatcontent;
	/**
	 * The directory from the intent, fixed for the whole activity: getData adds a parent row only
	 * when mDir differs from it, and onKeyDown finishes once mDir ends with it.
	 */
	private String mStartDir = "";
	/**
	 * Scratch field reused by getData; each row still gets its own new HashMap, so rows never
	 * share a map.
	 */
	private Map<String, Object> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutALL);
		num_tv = (TextView) findViewById(R.id.image_num);
		pic_title = (TextView) findViewById(R.id.pic_title);
		
		pic_title.setText("< 文件夹	|");
		// mDir and mStartDir must both be set before getData runs, because getData reads both.
		mDir = getIntent().getStringExtra("key");
		mStartDir = mDir;
		mData = getData();
		initData();
	}

	/**
	 * Builds a new GridView and a new adapter on every call instead of refreshing the old ones; it
	 * runs at creation and after each directory change.
	 */
	private void initData() {
		mScrollLayout.removeAllViews();
		// The count includes the "back/" row when one is present.
		num_tv.setText("	" + String.valueOf(mData.size())+"	");
		adapterALL = new MyAdapter(this);
		appPage = new GridView(this);
		appPage.setNumColumns(5);
		appPage.setVerticalScrollBarEnabled(false);
		appPage.setOnItemClickListener(listener);
		appPage.setOnItemSelectedListener(listenerSelected);
		appPage.setFocusable(true);
		appPage.setFocusableInTouchMode(true);
		appPage.setVerticalScrollBarEnabled(false);
		appPage.setVerticalSpacing(10);
		appPage.setHorizontalSpacing(10);
		appPage.setPadding(20, 0, 20, 0);
		appPage.setSelector(R.drawable.myapp_item_bg);
		appPage.setAdapter(adapterALL);
		adapterALL.notifyDataSetChanged();
		mScrollLayout.addView(appPage);
		mScrollLayout.requestFocus();
	}

	public AdapterView.OnItemSelectedListener listenerSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Dispatches on the clicked row's "img" tag; position indexes mData directly because the
	 * adapter's count is mData.size().
	 */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			whatname = (String) mData.get(position).get("img");
			whatcontent = (String) mData.get(position).get("info");
			// For a folder, "info" is the path to enter; for the "back/" row it is the parent of
			// mDir, so the same branch also goes up.
			if (whatname.equals("wenjian")) {
				mDir = (String) mData.get(position).get("info");
				mData = getData();
				initData();
			} else if (whatname.equals("tupian")) {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(whatcontent)), "image/*");
				startActivity(intent);
			} else if (whatname.equals("shipin")) {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(whatcontent)), "video/*");
				startActivity(intent);
			} else if (whatname.equals("txt")) {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(whatcontent)), "text/*");
				startActivity(intent);
			} else if (whatname.equals("yinyue")) {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(whatcontent)), "audio/*");
				startActivity(intent);
			} else if (whatname.equals("qita")) {
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(whatcontent)), "*/*");
				startActivity(intent);
			} else if (whatname.equals("apk")) {
				// The package-archive MIME type lets the system offer its installer for the file.
				intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + whatcontent),
						"application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				ShowDebugUtil.ShowDebugToast(AllManageActivity.this, "\u65e0\u6cd5\u6253\u5f00");
			}

		}

	};

	/**
	 * Lists mDir in the order listFiles returns, unsorted. If listFiles returns null (for example,
	 * the path is not a readable directory), the list holds at most the "back/" row. Example: with
	 * start "/mnt/usb" and mDir "/mnt/usb/a", row 0 is "back/" with info "/mnt/usb", followed by
	 * one row per entry.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		File f = new File(mDir);
		File[] files = f.listFiles();
		if (!mDir.equals(mStartDir)) {// 判断是否是最原始文件夹目录
			map = new HashMap<String, Object>();
			map.put("title", "back/");// 到上一级
			map.put("info", f.getParent());// 给上一级的数据
			map.put("img", "wenjian");// 图标为文件夹图标
			list.add(map);
		}
		if (files != null) {
			for (int i = 0; i< files.length; i++) {
				map = new HashMap<String, Object>();
				map.put("title", files[i].getName());
				map.put("info", files[i].getPath());
				// Directories are checked first, then extensions in this order, and the first
				// match wins. endsWith is case-sensitive, so "PHOTO.JPG" falls through to "qita".
				if (files[i].isDirectory()) {
					map.put("img", "wenjian");
				} else if (files[i].getName().endsWith(".jpg")
						|| files[i].getName().endsWith(".png")
						|| files[i].getName().endsWith(".jpeg")
						|| files[i].getName().endsWith(".gif")
						|| files[i].getName().endsWith(".bmp")) {
					map.put("img", "tupian");
				} else if (files[i].getName().endsWith(".mp4")
						|| files[i].getName().endsWith(".3gp")
						|| files[i].getName().endsWith(".avi")
						|| files[i].getName().endsWith(".wmv")
						|| files[i].getName().endsWith(".flv")
						|| files[i].getName().endsWith(".f4v")
						|| files[i].getName().endsWith(".mpg")
						|| files[i].getName().endsWith(".rm")
						|| files[i].getName().endsWith(".mov")
						|| files[i].getName().endsWith(".vod")
						|| files[i].getName().endsWith(".m4v")
						|| files[i].getName().endsWith(".mpeg")
						|| files[i].getName().endsWith(".m2ts")) {
					map.put("img", "shipin");
				} else if (files[i].getName().endsWith(".mp3")
						|| files[i].getName().endsWith(".ogm")
						|| files[i].getName().endsWith(".wma")
						|| files[i].getName().endsWith(".wav")
						|| files[i].getName().endsWith(".midi")
						|| files[i].getName().endsWith(".wave")
						|| files[i].getName().endsWith(".mp2")
						|| files[i].getName().endsWith(".mpc")
						|| files[i].getName().endsWith(".ogg")
						|| files[i].getName().endsWith(".ape")
						|| files[i].getName().endsWith(".m4a")) {
					map.put("img", "yinyue");
				} else if (files[i].getName().endsWith(".txt")) {
					map.put("img", "txt");
				} else if (files[i].getName().endsWith(".apk")) {
					map.put("img", "apk");
				} else {
					map.put("img", "qita");
				}
				list.add(map);
			}
			return list;
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the default handling (which finishes the
		// activity) runs only through the explicit finish() call.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whereDir = mDir;
			// This is a suffix match, not equality. If mDir is not below mStartDir, going up
			// repeats until the path ends with it.
			if (mDir.endsWith(mStartDir)) {
				finish();
			} else {
				// Drops the last path segment. For example, "/mnt/usb/photos" gives lastName
				// "photos" and mDir "/mnt/usb".
				lastName = whereDir.substring(whereDir.lastIndexOf("/") + 1);// 第二级目录字段
				mDir = whereDir.substring(0,
						whereDir.length() - lastName.length() - 1);// 上一级目录
				// After mDir has moved up, the list and grid are rebuilt for the parent directory.
				mData = getData();// 获取上一级目录所有文件以及文件夹
				initData();
			}
		} else {
			// Every key other than back gets the default handling.
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * urls, bm, appInfo, pm and info are scratch fields overwritten by each getView call; no cell
	 * keeps them.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String urls;
		private Bitmap bm = null;
		private ApplicationInfo appInfo;
		private PackageManager pm;
		private PackageInfo info;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads mData at call time; initData creates a new adapter after each replacement of
			// mData.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Only newly inflated cells look up their child views; recycled cells reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled cell still holds the picture of the row it showed last.
			holder.img.setImageDrawable(null);
			holder.img.setBackgroundDrawable(null);

			String classname = (String) mData.get(position).get("img");

			// Each tag that getData produces ends with only its own name, so exactly one branch
			// matches.
			if (classname.endsWith("wenjian")) {

				holder.img.setBackgroundResource(R.drawable.file_icon);
			} else if (classname.endsWith("tupian")) {

				BitmapFactory.Options op = new BitmapFactory.Options();
				// The decoder rounds the sample factor down to a power of two, so 10 acts as 8: a
				// 4000x3000 photo decodes at 500x375, which keeps grid memory small.
				op.inSampleSize = 10;
				op.inJustDecodeBounds = false;
				urls = (String) mData.get(position).get("info");
				// decodeFile returns null for files it cannot decode; those rows fall back to the
				// picture icon.
				bm = BitmapFactory.decodeFile(urls, op);
				if (bm != null) {
					holder.img.setImageBitmap(bm);
				} else {
					holder.img.setBackgroundResource(R.drawable.pic_ico);
				}

			} else if (classname.endsWith("shipin")) {

				urls = (String) mData.get(position).get("info");
				bm = ThumbnailUtils.createVideoThumbnail(urls,
						android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
				// Scales the video frame to 100x100; OPTIONS_RECYCLE_INPUT frees the larger source
				// bitmap.
				bm = ThumbnailUtils
						.extractThumbnail(bm, 100, 100,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				if (bm != null) {
					holder.img.setImageBitmap(bm);
				} else {
					holder.img.setBackgroundResource(R.drawable.video_file);
				}

			} else if (classname.endsWith("txt")) {
				holder.img.setBackgroundResource(R.drawable.tex_ico);
			} else if (classname.endsWith("yinyue")) {
				holder.img.setBackgroundResource(R.drawable.music_ico);
			} else if (classname.endsWith("qita")) {
				holder.img.setBackgroundResource(R.drawable.other_ico);
			} else if (classname.endsWith("apk")) {
				urls = (String) mData.get(position).get("info");
				pm = getPackageManager();
				info = pm.getPackageArchiveInfo(urls,
						PackageManager.GET_ACTIVITIES);
				if (info != null) {
					appInfo = info.applicationInfo;
					// Pointing both source paths at the archive file lets loadIcon read the icon
					// from the package that is not installed.
					appInfo.sourceDir = urls;
					appInfo.publicSourceDir = urls;
					holder.img.setBackgroundDrawable(appInfo.loadIcon(pm));
				} else {
					holder.img.setBackgroundResource(R.drawable.app_ico);
				}
			}

			// Title and full path are set on every call, since a recycled cell still shows the
			// previous row's text.
			holder.title.setText((String) mData.get(position).get("title"));

			holder.info.setText((String) mData.get(position).get("info"));
			return convertView;
		}
	}

	/**
	 * Caches the three child views of one cell; it is stored as the cell's tag.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
	}
}
