package com.wireguard.android.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import co.hotspot.vpn.R;

public class FlashActivity extends Activity {

	public Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash);

		// The translucent bar is applied only above KitKat (API 19).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			SystemBarCompat.setTranslucent(this, false, true);
		}

		ImageView imageView = findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.splash_anim);
		AnimationDrawable anim = (AnimationDrawable)imageView.getDrawable();
		anim.start();

		// After 2400 ms, message 0 makes the handler open NewActivity and finish this one, unless
		// the splash was left first; the handler holds the activity only weakly.
		handler = new FlashActivity$MyHandler(this);
		handler.sendMessageDelayed(handler.obtainMessage(0), 2400);
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}
}
