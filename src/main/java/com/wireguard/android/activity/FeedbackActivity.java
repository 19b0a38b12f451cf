package com.wireguard.android.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import co.hotspot.vpn.R;

import com.google.zxing.client.android.R$id;
import com.wireguard.android.model.ObservableTunnel;

/**
 * Collects an email and a note; FeedbackSendClickListener checks them and sends them on a
 * background thread.
 */
public class FeedbackActivity extends BaseActivity {

    public FeedbackActivity$MyHandler handler;
    public EditText emailEdit;
    public EditText noteEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);
        updateLayout();

        // The handler is created before the send listener is attached, so it exists before any
        // send can start.
        handler = new FeedbackActivity$MyHandler(this);

        findViewById(R.id.backbtn).setOnClickListener(new FeedbackActivity$1(this));
        R$id.setCMTFonts(this, (TextView)findViewById(R.id.titleLabel), 2);
        R$id.setCMTFonts(this, (TextView)findViewById(R.id.sendBtn), 2);

        R$id.setCMTFonts(this, (TextView)findViewById(R.id.hintLabel), 0);

        // Public because FeedbackSendClickListener reads these fields directly.
        emailEdit = findViewById(R.id.emailEdit);
        noteEdit = findViewById(R.id.noteEdit);

        findViewById(R.id.sendBtn).setOnClickListener(new FeedbackSendClickListener(this));
    }

    @Override
    public void onDestroy() {
        // Clears queued messages so none are handled once the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSelectedTunnelChanged(ObservableTunnel oldTunnel, ObservableTunnel newTunnel) {
    }
}
