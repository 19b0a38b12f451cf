package com.wireguard.android.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class FeedbackActivity$MyHandler extends Handler {
    public WeakReference<FeedbackActivity> _activity;

    public FeedbackActivity$MyHandler(FeedbackActivity activity) {
        _activity = new WeakReference<>(activity);
    }

    /** Message 0 carries the feedback answer, or null when the server could not be reached. */
    @Override
    public void handleMessage(Message message) {
        FeedbackActivity activity = _activity.get();
        if (message.what != 0 || activity == null) return;
        activity.hideIndicator();
        boolean sent = false;
        try {
            sent = message.obj != null && new JSONObject((String) message.obj).getInt("successful") == 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sent) {
            Toast.makeText(activity, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity, "Sending feedback failed", Toast.LENGTH_SHORT).show();
        }
    }
}
