/*
 * Home screen with five buttons that open the package, image, music, video and all-files screens,
 * each passed the storage root in "key" (default "/mnt"). A highlight image slides under whichever
 * button has focus; onFocusChange, setRUN and displacement share run, left, toRun and screenWidth
 * to track where the last slide ended. On creation it asks the Umeng update service for a newer
 * version. When one exists and StatusUtil.FLAG is set, it shows a dialog offering a foreground or
 * a background download.
 */
package com.lorsatro.file.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatro.file.controller.ShowDebugUtil;
import com.lorsatro.file.controller.StatusUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	public static final String TAG = "MainActivity";
	private Button apk_manage;
	private Button image_manage;
	private Button music_manage;
	private Button video_Manage;
	private Button all_manage;
	private Intent intent = null;
	private ImageView mainIMG;
	/**
	 * mainIMG width, read on the first focus of apk_manage; -1 until then.
	 */
	private int width = -1;
	/**
	 * X offset, relative to mainIMG's laid-out place, where the last slide ended; the next slide
	 * starts from it.
	 */
	private int run = 0;
	private int left = 0;
	/**
	 * Display width at first, replaced by the overshoot computed in onFocusChange.
	 */
	private int screenWidth = 0;
	/**
	 * True once all_manage has had focus, meaning later slides use the shifted frame; only
	 * apk_manage clears it.
	 */
	private boolean toRun = false;
	private Animation animation;
	private String key = null;
	/**
	 * volatile because the timer thread started in onKeyDown clears it.
	 */
	private volatile boolean back = false;
	private Toast mToast;
	private Context context;
	private  Button  but_sure;
	private  Button but_cancel;
	private LayoutInflater inflater;
	private TextView  updatetitle;
	private TextView  update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_main);
		checkVersion();
		// An intent extra of true makes the first back press exit at once.
		back = this.getIntent().getBooleanExtra("back", false);
		key = this.getIntent().getStringExtra("key");
		if (key == null) {
			key = "/mnt";
		}
		context=this;
		 MyApplication.getinstance().addActivity(this); 
		inflater = LayoutInflater.from(MainActivity.this);
		// initView must run first, since myOnClickListener uses the buttons it looks up.
		initView();
		myOnClickListener();
	}

	private void checkVersion() {
		// Checks on any network and turns off Umeng's own popup, so the listener below shows the
		// app's dialog instead.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				// an update is available
				case UmengUpdateAgent.UPDATE:
					if(StatusUtil.FLAG){
					showUpdateDialog(updateInfo.path, updateInfo.updateLog,
							updateInfo.version);
					}
					break;
				default:
					break;
				}
			}
		});
		// Starts the check; the result comes back through the listener.
		UmengUpdateAgent.update(this);
	}

	private void myOnClickListener() {
		apk_manage.setOnClickListener(this);
		image_manage.setOnClickListener(this);
		music_manage.setOnClickListener(this);
		video_Manage.setOnClickListener(this);
		all_manage.setOnClickListener(this);

		apk_manage.setOnFocusChangeListener(this);
		image_manage.setOnFocusChangeListener(this);
		music_manage.setOnFocusChangeListener(this);
		video_Manage.setOnFocusChangeListener(this);
		all_manage.setOnFocusChangeListener(this);
	}

	private void initView() {
		apk_manage = (Button) findViewById(R.id.apk_manage);
		image_manage = (Button) findViewById(R.id.image_manage);
		music_manage = (Button) findViewById(R.id.music_manage);
		video_Manage = (Button) findViewById(R.id.video_Manage);
		all_manage = (Button) findViewById(R.id.all_manage);
		mainIMG = (ImageView) findViewById(R.id.mainIMG);
		mToast = new Toast(this);
		  // This custom layout is the hint shown on the first back press.
		  View layout = inflater.inflate(R.layout.show_toast, null);
		  mToast.setView(layout);
	}
    /**
     * Ignores every message; it exists only to be passed to StatusUtil.downStore.
     */
    private Handler mhandler=new Handler(){
    public void handleMessage(Message msg) {
    };
};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apk_manage:
			intent = new Intent(MainActivity.this,
					InstallPackageManageActivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
			ShowDebugUtil.ShowDebugToast(context, "apk_manage");
			break;
		case R.id.image_manage:
			intent = new Intent(MainActivity.this, ModularActivity.class);
			// type picks the media kind: 0 for the image button, 1 for music, 2 for video.
			intent.putExtra("type", 0);
			intent.putExtra("key", key);
			startActivity(intent);
			ShowDebugUtil.ShowDebugToast(context, "image_manage");
			break;
		case R.id.music_manage:
			intent = new Intent(MainActivity.this, ModularActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("key", key);
			startActivity(intent);
			ShowDebugUtil.ShowDebugToast(context, "music_manage");
			break;
		case R.id.video_Manage:
			intent = new Intent(MainActivity.this, ModularActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("key", key);
			startActivity(intent);
			ShowDebugUtil.ShowDebugToast(context, "video_Manage");
			break;

		case R.id.all_manage:
			intent = new Intent(MainActivity.this, AllManageActivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
			ShowDebugUtil.ShowDebugToast(context, "all_manage");
			break;
		}
	}
	private void showUpdateDialog(final String downloadUrl,
			final String message, final String version) {
		final Dialog progressDialog = new Dialog(this,
				R.style.translucent);
		RelativeLayout ll = (RelativeLayout) inflater.inflate(
				R.layout.newprogressdialog_layout, null);
		but_cancel = (Button) ll.findViewById(R.id.cencle1);
		but_sure = (Button) ll.findViewById(R.id.submit);
		update = (TextView) ll.findViewById(R.id.updateSM);
		updatetitle = (TextView) ll.findViewById(R.id.updatetitle);
		but_sure.setOnFocusChangeListener(this);
		but_cancel.setOnFocusChangeListener(this);
		// Appends the version to the title text the layout already holds.
		updatetitle.setText(updatetitle.getText()+"—" + version+"版");
		update.setText(message);
		but_sure.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						DownStore.class);
				intent.putExtra("downloadUrl", downloadUrl);
				intent.putExtra("message", "更新");
				intent.putExtra("ids", 1);
				startActivity(intent);
				progressDialog.dismiss();
			}
		});
		but_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button also downloads, through StatusUtil.downStore, and a toast tells the
				// user it runs in the background.
				StatusUtil.downStore(downloadUrl,
						getApplicationContext(), mhandler, 5);
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "进入后台下载", Toast.LENGTH_SHORT)
						.show();
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		progressDialog.setCancelable(false);
		progressDialog.setContentView(ll);

		progressDialog.show();
	}
	
	// Slides the highlight image under the focused button.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.apk_manage:
			left = v.getLeft();
			// First time only: overshoot = width * 5 - (display width - left margin). With width
			// 300, display 1280 and margin 100, that is 1500 - 1180 = 320, how far five image
			// widths run past the visible space.
			if (width < 0) {
				width = mainIMG.getWidth();
				int distance = (int) this
						.getResources()
						.getDimension(R.dimen.activity_main_mainIMG_marginLeft);
				screenWidth = width * 5 - (screenWidth - distance);
			}
			displacement(run, left);
			run = left;
			// Focusing the first button leaves the shifted frame.
			toRun = false;
			break;
		case R.id.image_manage:
			left = v.getLeft();
			setRUN();
			break;
		case R.id.music_manage:
			left = v.getLeft();
			setRUN();
			break;
		case R.id.video_Manage:
			left = v.getLeft();
			setRUN();
			break;
		case R.id.all_manage:
			left = v.getLeft();
			// If already shifted, the start moves into the shifted frame too; the target is always
			// left minus the overshoot.
			if (toRun) {
				run -= screenWidth;
			}
			int to = left - screenWidth;
			displacement(run, to);
			// run stores the unshifted left, and toRun tells later slides to subtract the
			// overshoot again.
			run = left;
			toRun = true;
			break;
		}
	}

	private void setRUN() {
		int to1 = left;
		// While toRun is set, start and target are both moved left by the overshoot, so the middle
		// buttons stay in the shifted frame; otherwise the slide goes from run to left.
		if (left < run && toRun) {
			to1 -= screenWidth;
			run -= screenWidth;
		} else if (toRun) {
			to1 -= screenWidth;
			run -= screenWidth;
		}
		displacement(run, to1);
		run = left;
	}

	// The first back press only shows a hint; a second one within 3 seconds exits.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!back) {
				back = true;
				mToast.show();
				// Timer runs the task on its own thread; after 3000 ms it clears back and cancels
				// the timer.
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						back = false;
						timer.cancel();
					}
				};
				timer.schedule(task, 3000);
				return true;
			}else {
				// A second press within the window hides the hint and lets the default handling
				// close the screen.
				mToast.cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void displacement(int fromXDelta, int toXDelta) {
		// The animation moves only the drawing, not the layout, so offsets are relative to
		// mainIMG's laid-out position. fillAfter keeps the image at the end point after the 300 ms
		// slide.
		animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		mainIMG.startAnimation(animation);
	}

	protected void onResume() {
		// Reports the session start to Umeng analytics; onPause reports its end.
		MobclickAgent.onResume(this);
		super.onResume();
	};

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	};
}
