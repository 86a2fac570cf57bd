/*
 * Shows a two-choice popup for the paths in UsbListener.usbpaths. One image opens
 * InstallPackageManageActivity and the other AllManageActivity, each given those paths under the
 * "key" extra. A cursor image slides under whichever choice has focus, moving by its own width
 * with a 300 ms translate animation.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lorsatro.file.service.UsbListener;
import com.umeng.analytics.MobclickAgent;

public class PopUsb extends Activity implements View.OnClickListener ,View.OnFocusChangeListener{
	
	/**
	 * Points at the most recently created popup; nothing here resets it.
	 */
	public static PopUsb instance = null;
	
	private Intent intent;
	private ImageView cursor,app,all;
	private Animation animation;
	private int distance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_usb);
		instance = this;
		initUi();
	}

	private void initUi() {
		
		cursor = (ImageView) findViewById(R.id.popcursor);
		app = (ImageView) findViewById(R.id.apkusb);
		app.setFocusable(true);
		// Focus is requested before the focus listener is attached below, so the first focus does
		// not animate the cursor.
		app.requestFocus(); 
		app.setFocusableInTouchMode(true); 
		app.setOnClickListener(this);
		app.setOnFocusChangeListener(this);

		all = (ImageView) findViewById(R.id.allusb);
		all.setOnClickListener(this);
		all.setOnFocusChangeListener(this);
		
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
	
	@Override
	public void onFocusChange(View view, boolean has) {
		// Width is read on each focus change, after layout has given the cursor a size. E.g. a 200
		// px cursor slides from 200 to 0 when app gains focus and from 0 to 200 when all does.
		distance = cursor.getWidth();
		switch (view.getId()) {
		case R.id.apkusb:
			if(has){
				displacement(distance,0);
			}
		break;
		case R.id.allusb:
			if(has){
				displacement(0,distance);
			}
		break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apkusb:
			intent = new Intent(PopUsb.this,InstallPackageManageActivity.class);
			intent.putExtra("key", UsbListener.usbpaths);
			startActivity(intent);
		break;
		case R.id.allusb:
			intent = new Intent(PopUsb.this,AllManageActivity.class);
			intent.putExtra("key", UsbListener.usbpaths);
			startActivity(intent);
		break;
		default:
			break;
		}
	}
	
	/**
	 * 位移动画
	 * 
	 * @param fromXDelta  开始的位置
	 * @param toXDelta	结束的位置
	 */
	private void displacement(int fromXDelta, int toXDelta) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		// Keeps the cursor at its end position; without this it would jump back when the animation
		// ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	};
}
