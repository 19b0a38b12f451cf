/*
 * Shows one page with a title bar. The title text and the URL both come from the starting intent's
 * extras, and the back button only closes the screen.
 */
package com.wireguard.android.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import co.hotspot.vpn.R;

public class WebViewActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        updateLayout();
        findViewById(R.id.back_btn).setOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}
