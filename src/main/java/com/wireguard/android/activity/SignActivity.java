/*
 * One screen serves every account form. onCreate takes the title from the mode extra. onClick
 * validates the fields and posts them on a background thread. onAnswer runs back on the UI thread
 * to store or report the outcome. The public edit fields are filled directly by tests, and the
 * spinner shown before the request is hidden when the answer arrives.
 */
package com.wireguard.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.hotspot.vpn.R;

import com.wireguard.android.util.CommUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Signs up (mode 0), signs in (mode 1) or switches user (mode 3) against the account server. */
public class SignActivity extends BaseActivity implements View.OnClickListener {
    public EditText emailEdit;
    public EditText passwordEdit;
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign);
        updateLayout();
        // Mode defaults to 1. Any value other than 0 or 3 is labelled Sign In.
        mode = getIntent().getIntExtra("mode", 1);
        String title = mode == 0 ? "Sign Up" : mode == 3 ? "Switch User" : "Sign In";
        ((TextView) findViewById(R.id.titleLabel)).setText(title);
        ((Button) findViewById(R.id.sendBtn)).setText(title);
        emailEdit = findViewById(R.id.emailEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
        findViewById(R.id.backbtn).setOnClickListener(view -> finish());
        findViewById(R.id.sendBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The empty-field checks return before any network call and move focus to the field at
        // fault.
        if (TextUtils.isEmpty(emailEdit.getText())) {
            Toast.makeText(this, "Please input email", Toast.LENGTH_SHORT).show();
            emailEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            Toast.makeText(this, "Please input password", Toast.LENGTH_SHORT).show();
            passwordEdit.requestFocus();
            return;
        }
        // Email and password are percent-encoded so characters such as & or = cannot split the
        // form; for example, "R&D" becomes "R%26D".
        String args = String.format("email=%s&password=%s&d_id=%s",
                Uri.encode(emailEdit.getText().toString()),
                Uri.encode(passwordEdit.getText().toString()), CommUtils.getDeviceId());
        // Only mode 0 signs up. Switching user (mode 3) posts to sign_in exactly like signing in.
        String action = mode == 0 ? "sign_up" : "sign_in";
        showIndicator();
        // The request runs off the main thread, where Android refuses network access. An
        // IOException leaves result null.
        new Thread(() -> {
            String result = null;
            try {
                result = CommUtils.commitData(action, args);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An effectively final copy is needed for the lambda because result is reassigned
            // above.
            String answer = result;
            runOnUiThread(() -> onAnswer(answer));
        }).start();
    }

    /** Stores the account from a successful answer and returns RESULT_OK; shows the refusal otherwise. */
    private void onAnswer(String result) {
        hideIndicator();
        // This default covers a null result, which is the network failure case.
        String error = "Cannot reach the server";
        try {
            if (result != null) {
                JSONObject json = new JSONObject(result);
                // A "successful" value of 0 means success; any other value falls through to the
                // server's message. A missing "successful" or "user" key throws JSONException and
                // leaves this default error.
                if (json.getInt("successful") == 0) {
                    // Absent optional fields store 0, 0, false and "". is_pro2 is true only when
                    // is_pro is exactly 1.
                    getSharedPreferences("xxoo", MODE_PRIVATE).edit()
                            .putString("user", json.getString("user"))
                            .putInt("devices", json.optInt("devices"))
                            .putLong("due_time", json.optLong("due_time"))
                            .putBoolean("is_pro2", json.optInt("is_pro") == 1)
                            .putString("next_billing_date2", json.optString("next_billing_date"))
                            .apply();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                // A refusal shows the server's message, for example "Wrong password", or "Failed"
                // when the message is absent.
                error = json.optString("message", "Failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }
}
