/*
 * A three-button prompt: yes_btn finishes with RESULT_OK, no_btn opens FeedbackActivity, and
 * closebtn finishes with no result set.
 */
package com.wireguard.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.hotspot.vpn.R;

public class LikeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void finish() {
        super.finish();
        // Both exits, close and yes, go through here, so the dropdown and pushdown animations
        // apply to each.
        overridePendingTransition(R.anim.dropdown, R.anim.pushdown);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closebtn) {
            finish();
        } else if (view.getId() == R.id.yes_btn) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (view.getId() == R.id.no_btn) {
            // This screen is not finished here, so it stays beneath FeedbackActivity.
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likeus);
        updateLayout();
        findViewById(R.id.closebtn).setOnClickListener(this);
        findViewById(R.id.yes_btn).setOnClickListener(this);
        findViewById(R.id.no_btn).setOnClickListener(this);
    }
}
