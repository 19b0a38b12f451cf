package com.wireguard.android.activity;

import com.wireguard.android.util.CommUtils;

import java.io.IOException;

public class FeedbackActivity$2$1 implements Runnable {
    public final FeedbackSendClickListener listener;
    public final String params;

    public FeedbackActivity$2$1(FeedbackSendClickListener listener, String params) {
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
        FeedbackActivity$MyHandler handler = listener.activity.handler;
        handler.sendMessage(handler.obtainMessage(0, result));
    }
}
