/*
 * Shows the video files found directly inside the folder given in the "path" extra as a
 * five-column grid, and lets the user play one or select several and delete them. A background
 * thread fills listFile and then posts to the main-thread handler, which updates the count and
 * rebuilds the grid through initData. The screen's mode is held in tag, isGouShow and isBack. In
 * normal mode a tap opens the file in a video player. setDou switches to selection mode, where
 * taps toggle the Gou check marks kept in the shared Constants.gouMap. Confirming a deletion calls
 * delete on each checked file, leaves selection mode and rescans the folder.
 */
package com.lorsatro.file.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatro.file.controller.StatusUtil;
import com.lorsatro.file.controller.VideoManageAdapter;
import com.lorsatro.file.entity.Gou;
import com.lorsatro.file.model.Constants;
import com.lorsatro.file.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoManageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, View.OnFocusChangeListener 
{
	/**
	 * Shown while the background scan runs; the handler hides it once the grid is built.
	 */
	ProgressBar gda_loading_pb;
	/**
	 * True in normal mode, where Back closes the screen. setDou clears it in selection mode, so
	 * Back leaves that mode instead.
	 */
	boolean isBack = true;

	private Button delete_video = null;
	private LinearLayout ll_video = null;
	private Button video_cancel;
	private Button video_select_all;
	private Button video_delete_ok;
	private TextView video_title = null;

	/**
	 * Replaced with a new list on every threadData call, then filled by the scan thread before the
	 * handler reads it.
	 */
	private List<File> listFile;
	final boolean DEBUG = false;
	private  GridView appPage;
	/**
	 * Page count computed by initData: the file count divided by APP_PAGE_SIZE, rounded up.
	 */
	private int pageNo;
	private  VideoManageAdapter adapterVideo;
	private ScrollLayout mScrollLayout;
	/**
	 * Click mode: 1 plays the tapped video and 2 toggles its check mark. setDou and deleteChecked
	 * switch it.
	 */
	int tag = 1;
	/**
	 * True while the check marks are shown. setDou flips it, and onItemSelected does nothing while
	 * it is set.
	 */
	private boolean isGouShow = false;
	private boolean isRefresh = false;
	private RelativeLayout lump;
	private TextView num_tv;
	/**
	 * Runs on the main thread after the scan thread posts its message, so listFile is complete and
	 * views may be touched. The message content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			num_tv.setText("\t" + String.valueOf(listFile.size()) + "\t");
			initData(listFile);
			gda_loading_pb.setVisibility(View.GONE);
		}
	};

	private String path = null;
	/**
	 * Highest value passed to adapterVideo.setItem so far by onItemSelected. It only grows until
	 * deleteChecked resets it to 0.
	 */
	private int pages = 0;

	Map<String, Object> mapGou;
	boolean curTag = false;
	/**
	 * A float, so the division in initData is not truncated before Math.ceil.
	 */
	private static final float APP_PAGE_SIZE = 10.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);
		// May be null; the scan is then skipped and an empty grid is shown.
		path = getIntent().getStringExtra("path");
		// Clears selection state left in the shared static list by an earlier screen.
		if (Constants.gouList != null)
			Constants.gouList.clear();
		mapGou = new HashMap<String, Object>();

		initView();

	}

	private void initView() {
		gda_loading_pb = (ProgressBar) findViewById(R.id.gda_loading_pb);
		delete_video = (Button) findViewById(R.id.video_delete);
		delete_video.setClickable(false);
		delete_video.setOnClickListener(this);
		delete_video.setOnFocusChangeListener(this);

		ll_video = (LinearLayout) findViewById(R.id.ll_video);
		video_cancel = (Button) findViewById(R.id.video_cancel);
		video_cancel.setOnClickListener(this);
		video_cancel.setOnFocusChangeListener(this);
		video_select_all = (Button) findViewById(R.id.video_select_all);
		video_select_all.setOnClickListener(this);
		video_select_all.setOnFocusChangeListener(this);
		video_delete_ok = (Button) findViewById(R.id.video_delete_ok);
		video_delete_ok.setOnClickListener(this);
		video_delete_ok.setOnFocusChangeListener(this);
		video_title = (TextView) findViewById(R.id.video_title);
		video_title.setText("< 视频\t|");
		num_tv = (TextView) findViewById(R.id.image_num);

		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		lump = (RelativeLayout) findViewById(R.id.lump);
		threadData();
	}

	/**
	 * Starts a fresh scan whose result the handler shows. It is also called after a deletion to
	 * refresh the grid.
	 */
	private void threadData() {
		listFile = new ArrayList<File>();
		new Thread() {
			@Override
			public void run() {
				if (path != null) {
					File f = new File(path);
					getFileList(f);
				}

				// Sent even when path is null or nothing matched, so the handler still runs and
				// hides the progress bar.
				Message msg = new Message();

				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Rebuilds the grid from list. It drops the old views and check-mark state, creates a new
	 * GridView with a fresh VideoManageAdapter, and starts a new gouMap holding an empty list
	 * under page 0.
	 */
	private void initData(List<File> list) {
		if (Constants.gouList != null) {
			Constants.gouList.clear();
		}
		mScrollLayout.removeAllViews();
		// The lump view is shown only when there are videos. The delete button becomes clickable
		// once a scan finds any.
		if (list != null && list.size() > 0) {
			lump.setVisibility(View.VISIBLE);
			delete_video.setClickable(true);
		} else {
			lump.setVisibility(View.GONE);
		}
		// For example, 23 files give 23 / 10.0 = 2.3, which rounds up to 3; 0 files give 0.
		pageNo = (int) Math.ceil(list.size() / (APP_PAGE_SIZE));
		Log.i("pageNo", "pageNo------>" + pageNo);
		// A new map replaces the static one, so check-mark lists from a previous grid are dropped.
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
		adapterVideo = new VideoManageAdapter(list, this, 0, isRefresh);
		appPage.setAdapter(adapterVideo);
		adapterVideo.notifyDataSetChanged();

		mScrollLayout.addView(appPage);
		mScrollLayout.requestFocus();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// A long press toggles selection mode, as the delete and cancel buttons do. Returning
		// false reports the long press as not consumed.
		setDou();
		return false;
	}

	/**
	 * Adds the non-empty video files found directly inside file to listFile; subfolders are not
	 * searched. It runs on the scan thread.
	 */
	public void getFileList(File file) {

		File[] files = file.listFiles();

		// listFiles returns null for a path that is not a directory or cannot be listed, and the
		// loop then ends at once.
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				if (isVideoFile(f.getPath()) && f.length() > 0) {
					listFile.add(f);
				}
			}

		}

	}

	/**
	 * Matches video suffixes only, ignoring case. The file contents are never checked.
	 */
	public static boolean isVideoFile(String path) {
		// A null path throws NullPointerException. For example, "Clip.MP4" lower-cases to
		// "clip.mp4" and matches, while "clip.mp4.txt" does not.
		return path.toLowerCase().endsWith(".avi")
				|| path.toLowerCase().endsWith(".mp4")
				|| path.toLowerCase().endsWith(".rmvb")
				|| path.toLowerCase().endsWith(".3gp")
				|| path.toLowerCase().endsWith(".wmv")
				|| path.toLowerCase().endsWith(".flv")
				|| path.toLowerCase().endsWith(".f4v")
				|| path.toLowerCase().endsWith(".mpg")
				|| path.toLowerCase().endsWith(".rm")
				|| path.toLowerCase().endsWith(".mkv")
				|| path.toLowerCase().endsWith(".vob")
				|| path.toLowerCase().endsWith(".ts")
				|| path.toLowerCase().endsWith(".m2p")
				|| path.toLowerCase().endsWith(".asf")
				|| path.toLowerCase().endsWith(".mpeg")
				|| path.toLowerCase().endsWith(".m4v")
				|| path.toLowerCase().endsWith(".mov")
				|| path.toLowerCase().endsWith(".tp")
				|| path.toLowerCase().endsWith(".rt")
				|| path.toLowerCase().endsWith(".ram")
				|| path.toLowerCase().endsWith(".vod");
	}

	public AdapterView.OnItemSelectedListener listenerSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			if (!isGouShow) {

				// Counts 1-based positions in blocks of 15. A remainder of 11 to 14 gives the
				// block number plus one, and the end of a block gives the block number. For
				// example, position 11 gives 12 % 15 = 12 > 10, so 0 + 1 = 1. Position 29 gives 30
				// % 15 = 0, so 30 / 15 = 2. Position 5 gives 6, which leaves 0.
				int highPosition = 0;
				int positionto = position + 1;
				int yu = positionto % 15;
				int chu = positionto / 15;

				if (yu == 0) {
					highPosition = chu;
				} else if (yu > 10) {
					highPosition = chu + 1;
				}

				// Only a larger value is passed on, so moving back up the grid never lowers pages.
				if (pages < highPosition) {
					pages = highPosition;
					adapterVideo.setItem(pages);
					adapterVideo.notifyDataSetChanged();
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			@SuppressWarnings("unchecked")
			List<Object> listObj = (List<Object>) view.getTag();
			int page = (Integer) listObj.get(2);
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) listObj.get(1);

			File file = new File(files.get(position).getAbsolutePath());
			if (tag == 1) {

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				startActivity(intent);
			} else if (tag == 2) {

				// Only the list stored under the tapped item's page is touched. Its entry at the
				// same position flips between the gou_se and gou backgrounds, and the position is
				// reported to the adapter either way.
				Set<Integer> keySet = Constants.gouMap.keySet();
				for (Integer key : keySet) {

					if (key == page) {

						List<Gou> list = Constants.gouMap.get(key);

						if (!list.get(position).tagGou) {
							list.get(position).tagGou = true;
							list.get(position).gou
									.setBackgroundResource(R.drawable.gou_se);
							adapterVideo.setPosition(position);
						} else {
							list.get(position).tagGou = false;
							list.get(position).gou
									.setBackgroundResource(R.drawable.gou);
							adapterVideo.setPosition(position);
						}

					}

				}
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In normal mode Back drops the shared check-mark map and closes the screen. In selection
		// mode it only leaves that mode and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBack) {
				if (Constants.gouMap != null)
					Constants.gouMap.clear();
				finish();
				return super.onKeyDown(keyCode, event);
			} else {

				setDou();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Analytics session callbacks, paired with the one in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// Delete and cancel both call setDou, which toggles selection mode.
		switch (view.getId()) {
		case R.id.video_delete:

			setDou();

			break;
		case R.id.video_cancel:

			setDou();
			break;
		case R.id.video_select_all:

			setAllDou();

			break;
		case R.id.video_delete_ok:
			deleteChecked();
			break;

		default:
			break;
		}
	}

	/**
	 * Calls delete on the file of each checked entry across all pages; a failed delete is not
	 * reported. It then calls setDou and rescans, which rebuilds the grid and gouMap.
	 */
	private void deleteChecked() {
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
		setDou();
		threadData();
		// Resets pages so onItemSelected starts again from 0 on the rebuilt grid.
		pages = 0;
		tag = 1;
	}

	/**
	 * Sets the direction of the next select-all press: true checks everything and false clears it.
	 * setDou resets it to true on leaving selection mode.
	 */
	private boolean isAll = true;

	/**
	 * Toggles between checking every entry in every gouMap list and unchecking them all. It keeps
	 * the adapter's position record in step: setPosition for each index when checking,
	 * clearPosition when unchecking.
	 */
	private void setAllDou() {

		if (isAll) {
			Set<Integer> keySet = Constants.gouMap.keySet();
			for (Integer key : keySet) {
				List<Gou> list2 = Constants.gouMap.get(key);
				for (int i = 0; i < list2.size(); i++) {

					list2.get(i).tagGou = true;
					list2.get(i).gou.setBackgroundResource(R.drawable.gou_se);
					adapterVideo.setPosition(i);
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
			adapterVideo.clearPosition();
			isAll = true;
		}
	}

	/**
	 * Toggles selection mode. Entering shows the action bar and every check mark with the gou
	 * background, and makes taps toggle marks. Leaving hides the marks, clears every tagGou flag
	 * and the adapter's positions, and restores normal mode.
	 */
	private void setDou() {
		if (!isGouShow) {
			isBack = false;
			ll_video.setVisibility(View.VISIBLE);
			delete_video.setVisibility(View.GONE);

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
			ll_video.setVisibility(View.GONE);
			delete_video.setVisibility(View.VISIBLE);

			Set<Integer> keySet = Constants.gouMap.keySet();
			for (Integer key : keySet) {
				List<Gou> list = Constants.gouMap.get(key);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).gou.setVisibility(View.INVISIBLE);
					list.get(i).tagGou = false;
				}
			}

			isGouShow = false;
			tag = 1;
			adapterVideo.clearPosition();
		}

	
	}

	@Override
	public void onFocusChange(View view, boolean has) {

		switch (view.getId()) {

		case R.id.video_delete:
			if (has) {
				delete_video.setBackgroundResource(R.drawable.btn_delete_f);
			} else {
				delete_video.setBackgroundResource(R.drawable.btn_delete_bg);
			}

			break;
		case R.id.video_cancel:
			if (has) {
				StatusUtil.btnChangeBackground(video_cancel,
						R.drawable.cancel_f);
			} else {
				StatusUtil.btnChangeBackground(video_cancel,
						R.drawable.cancel_bg);
			}

			break;
		case R.id.video_select_all:
			if (has) {
				StatusUtil.btnChangeBackground(video_select_all,
						R.drawable.select_all_f);
			} else {
				StatusUtil.btnChangeBackground(video_select_all,
						R.drawable.select_all_bg);
			}

			break;
		case R.id.video_delete_ok:
			if (has) {

				StatusUtil.btnChangeBackground(video_delete_ok,
						R.drawable.delete_ok_f);
			} else {
				StatusUtil.btnChangeBackground(video_delete_ok,
						R.drawable.delete_ok_bg);
			}

			break;

		default:
			break;
		}
	}

}
