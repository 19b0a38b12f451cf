package com.wireguard.android.activity;

import android.view.View;

public class AboutActivity$1 implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutActivity$1(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
