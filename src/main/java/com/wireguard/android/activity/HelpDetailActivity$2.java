package com.wireguard.android.activity;

import android.content.Intent;
import android.view.View;

public class HelpDetailActivity$2 implements View.OnClickListener {
    public final HelpDetailActivity activity;

    public HelpDetailActivity$2(HelpDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }
}
