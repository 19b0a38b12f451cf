/*
 * Collects an email and a note. FeedbackSendClickListener checks them and sends them on a
 * background thread, and the server's reply comes back through MyHandler on the main thread. The
 * handler hides the loading indicator, then either thanks the user and closes the screen on
 * success or shows a failure toast and leaves the form for another try. The listener classes reach
 * the edit fields and the handler through the activity reference.
 */
package com.wireguard.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.hotspot.vpn.R;

import com.wireguard.android.model.ObservableTunnel;
import com.wireguard.android.util.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class FeedbackActivity extends BaseActivity {

    public MyHandler handler;
    public EditText emailEdit;
    public EditText noteEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);
        updateLayout();

        // The handler is created before the send button is wired, so a click always finds a
        // handler to report to.
        handler = new MyHandler(this);

        findViewById(R.id.backbtn).setOnClickListener(new BackClickListener(this));
        FontUtils.setCMTFonts(this, findViewById(R.id.titleLabel), 2);
        FontUtils.setCMTFonts(this, findViewById(R.id.sendBtn), 2);

        FontUtils.setCMTFonts(this, findViewById(R.id.hintLabel), 0);

        emailEdit = findViewById(R.id.emailEdit);
        noteEdit = findViewById(R.id.noteEdit);

        findViewById(R.id.sendBtn).setOnClickListener(new FeedbackSendClickListener(this));
    }

    @Override
    public void onDestroy() {
        // Removes pending replies so none is handled once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSelectedTunnelChanged(ObservableTunnel oldTunnel, ObservableTunnel newTunnel) {
    }

    public static class BackClickListener implements View.OnClickListener {
        public final FeedbackActivity activity;

        public BackClickListener(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    public static class MyHandler extends Handler {
        public WeakReference<FeedbackActivity> _activity;

        public MyHandler(FeedbackActivity activity) {
            _activity = new WeakReference<>(activity);
        }

        /** Message 0 carries the feedback answer, or null when the server could not be reached. */
        @Override
        public void handleMessage(Message message) {
            FeedbackActivity activity = _activity.get();
            // Drops other message codes and any reply that arrives after the activity has been
            // collected.
            if (message.what != 0 || activity == null) return;
            activity.hideIndicator();
            boolean sent = false;
            try {
                // Success needs a non-null reply whose "successful" field is 0. A missing field or
                // malformed JSON throws JSONException and leaves sent false.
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
}
