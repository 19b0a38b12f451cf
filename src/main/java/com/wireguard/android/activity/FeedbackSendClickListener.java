/*
 * Handles the feedback send button. It rejects an empty email or note, builds a form-encoded
 * parameter string, shows the indicator and sends the "feedback" request from a new thread through
 * SendRunnable. The runnable passes the reply, or null after an IOException, to FeedbackActivity's
 * handler as message 0, and the handler hides the indicator and reports the outcome.
 */
package com.wireguard.android.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.wireguard.android.util.CommUtils;

import java.io.IOException;

public class FeedbackSendClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FeedbackSendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Fields are checked in order, and only the first empty one is reported and focused; text
        // is not trimmed, so spaces count as input.
        if (TextUtils.isEmpty(activity.emailEdit.getText())) {
            Toast.makeText(activity, "Please input email", Toast.LENGTH_SHORT).show();
            activity.emailEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(activity.noteEdit.getText())) {
            Toast.makeText(activity, "Please input note", Toast.LENGTH_SHORT).show();
            activity.noteEdit.requestFocus();
            return;
        }

        String email = activity.emailEdit.getText().toString();
        String note = activity.noteEdit.getText().toString();

        // Each value is percent-encoded, so it reaches the server whole; for example "a&b" becomes
        // "a%26b".
        String params = String.format("app=hs-android&email=%s&note=%s", Uri.encode(email), Uri.encode(note));
        Log.e("xxoo", "params = " + params);
        activity.showIndicator();
        (new Thread(new SendRunnable(this, params))).start();
    }

    public static class SendRunnable implements Runnable {
        public final FeedbackSendClickListener listener;
        public final String params;

        public SendRunnable(FeedbackSendClickListener listener, String params) {
            this.listener = listener;
            this.params = params;
        }

        @Override
        public void run() {
            String result = null;
            try {
                result = CommUtils.commitData("feedback", params);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The message is sent even when result is null, so the indicator is hidden on failure
            // too.
            FeedbackActivity.MyHandler handler = listener.activity.handler;
            handler.sendMessage(handler.obtainMessage(0, result));
        }
    }
}
