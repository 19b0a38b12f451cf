/*
 * Splash screen that plays the splash_anim frame animation and then, through a delayed handler
 * message, replaces itself with NewActivity using a fade transition.
 */
package com.wireguard.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import co.hotspot.vpn.R;

import java.lang.ref.WeakReference;

public class FlashActivity extends Activity {

	public Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash);

		// SystemBarCompat.setTranslucent is called only on releases newer than KitKat.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			SystemBarCompat.setTranslucent(this, false, true);
		}

		ImageView imageView = findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.splash_anim);
		// The cast requires splash_anim to inflate as an AnimationDrawable, and the frames play
		// only after start is called.
		AnimationDrawable anim = (AnimationDrawable)imageView.getDrawable();
		anim.start();

		// After 2400 ms, message 0 makes the handler open NewActivity and finish this one, unless
		// the splash was left first; the handler holds the activity only weakly.
		handler = new MyHandler(this);
		handler.sendMessageDelayed(handler.obtainMessage(0), 2400);
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		super.onDestroy();
	}

	public static class MyHandler extends Handler {
		public WeakReference _activity;

		public MyHandler(Activity activity) {
			_activity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message message) {
			// The weak reference is untyped, so the cast is needed; a collected activity yields
			// null and nothing happens.
			Activity activity = (Activity)_activity.get();
			if (message.what == 0 && activity != null) {
				activity.startActivity(new Intent(activity, NewActivity.class));
				activity.finish();
				// This is called right after startActivity and finish so the fade replaces the
				// default transition.
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}
}
