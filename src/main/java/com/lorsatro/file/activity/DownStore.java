/*
 * Shows download progress for the URL in the "downloadUrl" extra. init passes the URL, this
 * activity, mhandler and the "ids" value to StatusUtil.downStore. mhandler reads "count" and "ids"
 * from each message bundle and skips messages whose id differs. It moves the percent text and bar,
 * and closes the screen when the count reaches 100. The backstage button also finishes the screen.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatro.file.controller.StatusUtil;
import com.umeng.analytics.MobclickAgent;

public class DownStore extends Activity implements View.OnFocusChangeListener,
		View.OnClickListener {

	private RelativeLayout down;
	private ImageView lldown;
	private Button backstage;
	private TextView speed;
	private String downloadUrl;
	private String message;
	private float percentWidth = 0;
	/**
	 * Last percent shown; the next update animates from here.
	 */
	private int lastCount = 0;
	/**
	 * Defaults to 0 when the "ids" extra is missing; only messages carrying the same id are shown.
	 */
	private int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_store);
		Intent intent = getIntent();
		downloadUrl = intent.getStringExtra("downloadUrl");
		message = intent.getStringExtra("message");
		id = intent.getIntExtra("ids", 0);

		init();
	}

	private void init() {
		lldown = (ImageView) findViewById(R.id.lldown);
		down = (RelativeLayout) findViewById(R.id.down);
		backstage = (Button) findViewById(R.id.backstage);
		speed = (TextView) findViewById(R.id.speed);
		backstage.setOnClickListener(this);
		backstage.setOnFocusChangeListener(this);
		backstage.requestFocus();

		// width of one percent of the progress bar
		percentWidth = getResources().getDimension(
				R.dimen.activity_down_store_store_down_width) / 100;
		// Started only after percentWidth is set, because the handler multiplies by it.
		StatusUtil.downStore(downloadUrl, this, mhandler, id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backstage:
			Toast.makeText(getApplicationContext(), "进入后台下载",
					Toast.LENGTH_SHORT).show();
			// Finishing only closes this screen; nothing here calls StatusUtil to stop the
			// download.
			finish();
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bundle holds the count as a long, which is narrowed to int.
			int count = (int) msg.getData().getLong("count");
			int ids = msg.getData().getInt("ids");
			if (ids == id) {

				// Exactly 100 closes the screen. Any other value moves the text and bar from the
				// last percent (lastCount) to the new one with zero duration, so they jump rather
				// than glide.
				if (count != 100) {
					speed.setText(count + "%");
					// Example: with a 300 px bar dimension, percentWidth is 3, so going from 20%
					// to 45% shifts both views from 60 px to 135 px.
					animation(speed, lastCount * percentWidth, count * percentWidth, 0);
					animation(down, lastCount * percentWidth, count * percentWidth, 0);
					lastCount = count;
				} else {
					Toast.makeText(getApplicationContext(), "下载完成",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	};

	public void animation(View view, float fromXDelta, float toXDelta, int duration) {
		TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		ta.setDuration(duration);
		// Fill-after keeps the view at the new offset until the next update replaces the
		// animation.
		ta.setFillAfter(true);
		view.startAnimation(ta);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/** 进入后台 ，回调 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
