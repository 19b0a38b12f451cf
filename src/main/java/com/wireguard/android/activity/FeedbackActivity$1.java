package com.wireguard.android.activity;

import android.view.View;

public class FeedbackActivity$1 implements View.OnClickListener {
    public final FeedbackActivity activity;

    public FeedbackActivity$1(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
