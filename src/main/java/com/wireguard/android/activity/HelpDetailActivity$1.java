package com.wireguard.android.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class HelpDetailActivity$1 extends WebChromeClient {
    public final HelpDetailActivity activity;

    public HelpDetailActivity$1(HelpDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (progress == 100) activity.hideIndicator();
    }
}
