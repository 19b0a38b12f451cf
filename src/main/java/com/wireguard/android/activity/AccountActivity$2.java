package com.wireguard.android.activity;

import android.content.DialogInterface;
import android.net.Uri;

import com.wireguard.android.util.CommUtils;

import java.io.IOException;

public class AccountActivity$2 implements DialogInterface.OnClickListener {
    public final AccountActivity activity;

    public AccountActivity$2(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String user = activity.getSharedPreferences("xxoo", 0).getString("user", "");
        String args = String.format("email=%s&d_id=%s", Uri.encode(user), CommUtils.getDeviceId());
        activity.showIndicator();
        new Thread(() -> {
            String result = null;
            try {
                result = CommUtils.commitData("sign_out", args);
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(0, result));
        }).start();
    }
}
