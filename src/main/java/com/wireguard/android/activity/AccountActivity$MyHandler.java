package com.wireguard.android.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class AccountActivity$MyHandler extends Handler {
    public WeakReference<AccountActivity> _activity;

    public AccountActivity$MyHandler(AccountActivity activity) {
        _activity = new WeakReference<>(activity);
    }

    /** Message 0 carries the sign_out answer, or null when the server could not be reached. */
    @Override
    public void handleMessage(Message message) {
        AccountActivity activity = _activity.get();
        if (message.what != 0 || activity == null) return;
        activity.hideIndicator();
        String error = "Sign out failed";
        try {
            if (message.obj != null) {
                JSONObject json = new JSONObject((String) message.obj);
                if (json.getInt("successful") == 0) {
                    activity.getSharedPreferences("xxoo", 0).edit().remove("user").apply();
                    activity.updateControls();
                    activity.setResult(AccountActivity.RESULT_OK);
                    return;
                }
                error = json.optString("message", error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
    }
}
