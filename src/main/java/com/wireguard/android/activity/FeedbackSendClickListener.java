package com.wireguard.android.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class FeedbackSendClickListener implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FeedbackSendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String s;
        String s1;
        // Email is checked before note; on empty input focus moves to that field and nothing is
        // sent.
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

        s = activity.emailEdit.getText().toString();
        s1 = activity.noteEdit.getText().toString();

        // Each value is percent-encoded, so it reaches the server whole; for example "a&b" becomes
        // "a%26b".
        s = String.format("app=hs-android&email=%s&note=%s", new Object[] {Uri.encode(s), Uri.encode(s1)});
        Log.e("xxoo", "params = " + s);
        // The indicator is shown before the thread starts; the thread gets the finished parameter
        // string.
        activity.showIndicator();
        (new Thread(new FeedbackActivity$2$1(this, s))).start();
    }
}
