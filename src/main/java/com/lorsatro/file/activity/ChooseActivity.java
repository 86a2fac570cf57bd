/*
 * Lets the user pick between two image buttons, then starts MainActivity with a directory in "key"
 * and back=true. The first button passes on the path this activity received, and the second passes
 * "/mnt". A cursor image slides by its own width to follow focus. The back key needs a second
 * press within three seconds to leave. onResume and onPause report analytics sessions.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorsatro.file.controller.ShowDebugUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ChooseActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private ImageView img_udisk, img_local, cursor;
	private Intent intent = null;
	Context context;
	private Animation animation;
	private Toast mToast;
	private int distance;
	/**
	 * Volatile because the timer thread clears it while the UI thread reads it.
	 */
	private volatile boolean back = false;
	private String keys;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static ChooseActivity openchoose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		context = this;
		openchoose = this;

		// Forwarded unchanged to MainActivity when the first button is clicked.
		keys = getIntent().getStringExtra("key");
		initView();
		myOnClickListener();
		myOnFocusChangeListener();
	}

	private void myOnClickListener() {
		img_udisk.setOnClickListener(this);
		img_local.setOnClickListener(this);
	}

	private void myOnFocusChangeListener() {
		img_udisk.setOnFocusChangeListener(this);
		img_local.setOnFocusChangeListener(this);
	}

	private void initView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		img_udisk = (ImageView) findViewById(R.id.img_udisk);
		img_local = (ImageView) findViewById(R.id.img_local);
		img_udisk.setFocusable(true);
		// The first button starts with focus.
		img_udisk.requestFocus();
		img_udisk.setFocusableInTouchMode(true);
		// Custom-layout toast used as the hint after the first back press.
		mToast = new Toast(ChooseActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.show_toast, null);
		mToast.setView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_udisk:
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("key", keys);
			intent.putExtra("back", true);
			startActivity(intent);
			ShowDebugUtil.ShowDebugToast(context, "U锟斤拷");
			break;
		case R.id.img_local:
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("key", "/mnt");
			intent.putExtra("back", true);
			startActivity(intent);
			ShowDebugUtil.ShowDebugToast(context, "锟斤拷锟斤拷");
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Read on each focus change because the width is only known after layout; before that it
		// is 0 and the cursor does not move.
		distance = cursor.getWidth();
		switch (v.getId()) {
		case R.id.img_udisk:
			if (hasFocus) {
				// An offset of 0 marks the first button and an offset of one cursor width marks
				// the second, so focus moves the cursor between those two positions.
				displacement(distance, 0);
			}
			break;
		case R.id.img_local:
			if (hasFocus) {
				displacement(0, distance);
			}
			break;
		}

	}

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

	private void displacement(int fromXDelta, int toXDelta) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0); // 显示动画
		// Fill-after keeps the cursor at its end offset once the 300 ms slide ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// first press shows a hint; a second press within 3 seconds exits
				if (!back) {
					back = true;
					mToast.show();
					// The back flag resets after 3000 ms, and that reset runs on the timer's own
					// thread. Each first press creates a new Timer, which ends once it has run.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							back = false;
							timer.cancel();
						}
					};
					timer.schedule(task, 3000);
				} else {
					// The second press hides the hint and lets default handling close the
					// activity.
					mToast.cancel();
					ret = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
