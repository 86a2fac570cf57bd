/*
 * Lists the image files larger than 100 KB found directly inside the directory given in the "path"
 * extra, shows them in a five-column grid, and lets the user check and delete them. A worker
 * thread fills the static listFile, then signals the handler, which builds the grid through
 * initData on the main thread. Selection state lives in the shared Constants.gouMap, keyed by
 * page, whose Gou entries carry a check-mark view and a tagGou flag. setDou, setAllDou, the click
 * listener and deleteChecked read or change it, while tag, isGouShow and isBack record whether the
 * screen is in normal or selection mode.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatro.file.controller.ImageAdapter1;
import com.lorsatro.file.controller.StatusUtil;
import com.lorsatro.file.entity.Gou;
import com.lorsatro.file.model.Constants;
import com.lorsatro.file.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ImageManageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, View.OnFocusChangeListener {
	private static final String ACTION = "com.rooney.imagemana";
	/**
	 * True when the back key should leave the screen; false while selection mode is on, so back
	 * only leaves that mode.
	 */
	private boolean isBack = true;
	private TextView pic_title = null;
	private LinearLayout ll_delete = null;
	private Button img_cancel;
	private Button all_sel;
	private Button delete;
	private Button img_delete;
	final boolean DEBUG = false;
	/**
	 * 1 means a tap opens the image, 2 means a tap toggles its check mark; setDou keeps it in step
	 * with isGouShow.
	 */
	int tag = 1;

	private static final float APP_PAGE_SIZE = 10.0f;

	/**
	 * True while check marks are shown; it also stops listenerSelected from loading more items.
	 */
	private boolean isGouShow = false;
	private int pageNo;
	/**
	 * Highest block number already passed to adapterIMG.setItem; it only grows until deleteChecked
	 * sets it back to 0.
	 */
	private int pages = 0;
	private GridView appPage;
	/**
	 * Written by the scan thread and read by the handler once the message arrives.
	 */
	private static List<File> listFile;
	private ScrollLayout mScrollLayout;
	private TextView num_tv;
	private RelativeLayout lumpIMG;
	private ImageAdapter1 adapterIMG = null;
	private boolean isRefresh = false;
	private String path = null;
	ProgressBar gda_loading_pb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_manage);
		// May be null, in which case the scan is skipped and an empty grid is shown.
		path = this.getIntent().getStringExtra("path");
		// Clears selection left in the shared list before this screen builds its own.
		if (Constants.gouList != null) {
			Constants.gouList.clear();
		}
		initView();
	}

	private void initView() {
		gda_loading_pb = (ProgressBar) findViewById(R.id.gda_loading_pb);
		pic_title = (TextView) findViewById(R.id.pic_title);
		pic_title.setText("< 图片\t|");
		num_tv = (TextView) findViewById(R.id.image_num);
		img_delete = (Button) findViewById(R.id.img_delete);
		// Stays unclickable until initData finds at least one image.
		img_delete.setClickable(false);
		img_delete.setOnClickListener(this);
		img_delete.setOnFocusChangeListener(this);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		img_cancel = (Button) findViewById(R.id.img_cancel);
		img_cancel.setOnFocusChangeListener(this);
		img_cancel.setOnClickListener(this);
		all_sel = (Button) findViewById(R.id.all_sel);
		all_sel.setOnFocusChangeListener(this);
		all_sel.setOnClickListener(this);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnFocusChangeListener(this);
		delete.setOnClickListener(this);
		lumpIMG = (RelativeLayout) findViewById(R.id.lumpIMG);
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutIMG);
		threadData();
	}

	// Scans the directory on a worker thread, then hands over to the handler to build the grid.
	private void threadData() {
		// A fresh list for each scan, so a rescan after deletion does not keep old entries.
		listFile = new ArrayList<File>();
		new Thread() {
			public void run() {
				if (path != null) {
					File f = new File(path);
					getFileList(f);
				}

				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The message carries no data; its arrival is the signal that listFile is
				// complete.
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			num_tv.setText("\t" + String.valueOf(listFile.size()) + "\t");
			initData(listFile);
			gda_loading_pb.setVisibility(View.GONE);
		}
	};

	private void initData(List<File> list) {
		if(Constants.gouList!=null){
			Constants.gouList.clear();
		}
		// Drops the previous grid so a rescan replaces it instead of adding a second page.
		mScrollLayout.removeAllViews();
		if (list != null && list.size() > 0) {
			lumpIMG.setVisibility(View.VISIBLE);
			img_delete.setClickable(true);
		} else {
			lumpIMG.setVisibility(View.GONE);
		}
		// Float division before ceil makes a partial page count: 23 files give 23 / 10.0 = 2.3,
		// rounded up to 3.
		pageNo = (int) Math.ceil((float) list.size() / APP_PAGE_SIZE);
		// A new map with one initially empty list under key 0; the click and selection code looks
		// Gou entries up by page number and position.
		Constants.gouMap = new HashMap<Integer, List<Gou>>();
		appPage = new GridView(this);
		List<Gou> gouList = new ArrayList<Gou>();
		Constants.gouMap.put(0, gouList);
		appPage.setNumColumns(5);
		appPage.setVerticalScrollBarEnabled(false);
		appPage.setOnItemClickListener(listener);
		appPage.setOnItemSelectedListener(listenerSelected);
		appPage.setOnItemLongClickListener(this);
		appPage.setFocusable(true);
		appPage.setFocusableInTouchMode(true);
		appPage.setVerticalScrollBarEnabled(false);
		appPage.setVerticalSpacing(10);
		appPage.setHorizontalSpacing(10);
		appPage.setPadding(20, 0, 20, 0);
		appPage.setSelector(R.drawable.myapp_item_bg);
		adapterIMG = new ImageAdapter1(list, this, 0, isRefresh);
		appPage.setAdapter(adapterIMG);
		adapterIMG.notifyDataSetChanged();
		mScrollLayout.addView(appPage);
		mScrollLayout.requestFocus();
	}

	// Loads further items into the adapter as the selection moves down the grid.
	public AdapterView.OnItemSelectedListener listenerSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			if (!isGouShow) {
				// Works in blocks of 15 items (three rows of five). Once the selection reaches the
				// 11th to 15th item of block n, highPosition becomes n + 1. Position 10 gives
				// positionto 11, yu 11, chu 0, so 1. Position 14 gives 15, yu 0, chu 1, so also 1.
				// Position 5 gives yu 6, so it stays 0.
				int highPosition = 0;
				int positionto = position + 1;
				int yu = positionto % 15;
				int chu = positionto / 15;
				if (yu == 0) {
					highPosition = chu;
				} else {
					if (yu > 10) {
						highPosition = chu + 1;
					}
				}
				// Calls setItem only when a higher block is reached, so moving back up loads
				// nothing.
				if (pages < highPosition) {
					pages = highPosition;
					adapterIMG.setItem(pages);
					adapterIMG.notifyDataSetChanged();
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// Opens the image in normal mode (tag 1), toggles its check mark in selection mode (tag 2).
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Expects each item view's tag to be a list holding the file list at index 1 and the
			// page number at index 2.
			@SuppressWarnings("unchecked")
			List<Object> listObj = (List<Object>) v.getTag();
			int page = (Integer) listObj.get(2);
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) listObj.get(1);
			File file = new File(files.get(position).getAbsolutePath());
			if (tag == 1) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			} else if (tag == 2) {
				Set<Integer> keySet = Constants.gouMap.keySet();
				for (Integer key : keySet) {
					// key is unboxed here, so this compares values, not Integer objects.
					if (key == page) {
						List<Gou> list = Constants.gouMap.get(key);
						if (!list.get(position).tagGou) {
							list.get(position).tagGou = true;
							list.get(position).gou
									.setBackgroundResource(R.drawable.gou_se);
							// Both branches report the position to the adapter after changing the
							// mark.
							adapterIMG.setPosition(position);
						} else {
							list.get(position).tagGou = false;
							list.get(position).gou
									.setBackgroundResource(R.drawable.gou);
							adapterIMG.setPosition(position);
						}
					}
				}
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// A long press toggles selection mode just as the delete button does; returning false
		// leaves the event unconsumed.
		setDou();
		return false;
	}

	// Collects image files larger than 100 KB directly inside the directory.
	private void getFileList(File dir) {
		// listFiles returns null for a directory that cannot be read; the loop condition turns
		// that into an empty result.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			if (f.isFile() && isImageFile(f.getPath())) {
				// Strictly more than 102400 bytes, so a file of exactly 100 KB is left out.
				if (f.length() > 1024 * 100) {
					listFile.add(f);
				}
			}
		}
	}

	// Recursive variant of getFileList.
	private void getFileList2(File dir) {
		// Same filter as getFileList, but descends into every subdirectory.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				if (isImageFile(f.getPath())) {
					if (f.length() > 1024 * 100) {
						listFile.add(f);
					}
				}
			} else if (f.isDirectory()) {
				getFileList2(f);
			}
		}
	}

	public static boolean isImageFile(String path) {
		// Lower-cases before matching, so "A.JPG" counts; only the suffix is checked, not the file
		// content.
		return path.toLowerCase().endsWith(".jpg")
				|| path.toLowerCase().endsWith(".png")
				|| path.toLowerCase().endsWith(".jpeg")
				|| path.toLowerCase().endsWith(".gif")
				|| path.toLowerCase().endsWith(".bmp");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In delete mode the first back press only leaves delete mode and is consumed; the
			// next one leaves the screen.
			if (isBack == true) {
				// Clears the shared selection state before finishing so the next screen starts
				// empty.
				if(Constants.gouMap!=null){
					Constants.gouMap.clear();
				}
				if (adapterIMG != null) {
					adapterIMG.clean();
				}
				finish();
				return super.onKeyDown(keyCode, event);
			} else {
				setDou();
				isBack = true;
				ll_delete.setVisibility(View.GONE);
				img_delete.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	};

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		// Each button swaps to its focused drawable on focus and back to its normal drawable when
		// focus leaves.
		case R.id.img_delete:
			if (hasFocus) {
				StatusUtil.btnChangeBackground(img_delete,
						R.drawable.btn_delete_f);
			} else {
				StatusUtil.btnChangeBackground(img_delete,
						R.drawable.btn_delete_bg);
			}
			break;
		case R.id.img_cancel:
			if (hasFocus) {
				StatusUtil.btnChangeBackground(img_cancel, R.drawable.cancel_f);
			} else {
				StatusUtil.btnChangeBackground(img_cancel, R.drawable.cancel_bg);
			}
			break;
		case R.id.all_sel:
			if (hasFocus) {
				StatusUtil.btnChangeBackground(all_sel, R.drawable.select_all_f);
			} else {
				StatusUtil.btnChangeBackground(all_sel,
						R.drawable.select_all_bg);
			}
			break;
		case R.id.delete:
			if (hasFocus) {
				StatusUtil.btnChangeBackground(delete, R.drawable.delete_ok_f);
			} else {
				StatusUtil.btnChangeBackground(delete, R.drawable.delete_ok_bg);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delete:
			isBack = false;
			ll_delete.setVisibility(View.VISIBLE);
			img_delete.setVisibility(View.GONE);
			setDou();
			break;
		case R.id.img_cancel:
			// Cancel sets isBack and hands over to setDou, which hides the check marks and the
			// button row.
			isBack = true;
			setDou();
			break;
		case R.id.all_sel:
			setAllDou();
			break;
		case R.id.delete:
			deleteChecked();
			break;
		default:
			break;
		}
	}

	// Deletes every checked file and reloads the list.
	private void deleteChecked() {
		// File.delete's result is ignored; the rescan below shows what is actually left on disk.
		Set<Integer> keySet = Constants.gouMap.keySet();
		for (Integer key : keySet) {
			List<Gou> list2 = Constants.gouMap.get(key);
			for (int i = 0; i < list2.size(); i++) {
				if (list2.get(i).tagGou) {
					File file = new File(list2.get(i).path);
					file.delete();
				}
			}
		}
		// Leaves selection mode, then threadData reloads the grid asynchronously. pages and tag
		// are reset so loading and taps start over in normal mode.
		setDou();
		adapterIMG.clean();
		threadData();
		pages = 0;
		tag = 1;
	}

	private boolean isAll = true;

	// Toggles between checking and unchecking all items.
	private void setAllDou() {
		// Each call flips isAll: odd calls check every item, even calls uncheck them all. Leaving
		// selection mode starts the count again.
		if (isAll) {
			Set<Integer> keySet = Constants.gouMap.keySet();
			for (Integer key : keySet) {
				List<Gou> list2 = Constants.gouMap.get(key);
				for (int i = 0; i < list2.size(); i++) {
					// setPosition receives each list's own index i.
					list2.get(i).tagGou = true;
					list2.get(i).gou.setBackgroundResource(R.drawable.gou_se);
					adapterIMG.setPosition(i);
				}
			}
			isAll = false;
		} else {
			Set<Integer> keySet = Constants.gouMap.keySet();
			for (Integer key : keySet) {
				List<Gou> list2 = Constants.gouMap.get(key);
				for (int i = 0; i < list2.size(); i++) {
					list2.get(i).tagGou = false;
					list2.get(i).gou.setBackgroundResource(R.drawable.gou);
				}
			}
			adapterIMG.clearPosition();
			isAll = true;
		}
	}

	// Shows or hides the check marks, switching between selection and normal mode.
	private void setDou() {
		// tag follows isGouShow: it is 2 while check marks show and 1 otherwise. The click
		// listener uses it to choose between opening and toggling; the back key uses isBack.
		if (isGouShow == false) {
			isBack = false;
			ll_delete.setVisibility(View.VISIBLE);
			img_delete.setVisibility(View.GONE);
			// Entering shows every mark as unchecked without clearing tagGou; leaving, below,
			// clears every tagGou so the next entry starts with nothing checked.
			Set<Integer> keySet = Constants.gouMap.keySet();
			for (Integer key : keySet) {
				List<Gou> list = Constants.gouMap.get(key);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).gou.setVisibility(View.VISIBLE);
					list.get(i).gou.setBackgroundResource(R.drawable.gou);
				}
			}
			isGouShow = true;
			tag = 2;
		} else {
			isBack = true;
			isAll = true;
			ll_delete.setVisibility(View.GONE);
			img_delete.setVisibility(View.VISIBLE);
			Set<Integer> keySet = Constants.gouMap.keySet();
			for (Integer key : keySet) {
				List<Gou> list = Constants.gouMap.get(key);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).gou.setVisibility(View.GONE);
					list.get(i).tagGou = false;
				}
			}
			isGouShow = false;
			tag = 1;
			adapterIMG.clearPosition();
		}
	}
}
