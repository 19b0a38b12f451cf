package com.wireguard.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import co.hotspot.vpn.R;

import java.lang.ref.WeakReference;

public class FlashActivity$MyHandler extends Handler {
  /**
   * Held weakly so a queued delayed message does not keep a finished activity alive.
   */
  public WeakReference _activity;

  public FlashActivity$MyHandler(Activity activity) {
     _activity = new WeakReference(activity);
  }

  @Override
  public void handleMessage(Message message) {
    Activity activity = (Activity)_activity.get();
    // Other message codes are ignored, and nothing happens if the activity has already been
    // collected.
    if (message.what == 0 && activity != null) {
        activity.startActivity(new Intent(activity, NewActivity.class));
        activity.finish();
        // Called right after finish() so the fade applies to this exit.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
  }
}
