/*
 * Shows the account's plan, device count, email and days left, all read from the "xxoo" shared
 * preferences, and offers sign in, switch user, sign up and sign out. Sign-in and sign-up open
 * SignActivity for a result, and a RESULT_OK reply is passed to this screen's caller before the
 * labels are redrawn. Sign-out asks for confirmation and sends the request on a background thread,
 * and MyHandler takes the reply on the main thread and clears the stored user on success. onClick
 * picks its action from the labels updateControls sets, so both must use the same strings.
 */
package com.wireguard.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.hotspot.vpn.R;

import com.wireguard.android.model.ObservableTunnel;
import com.wireguard.android.util.CommUtils;
import com.wireguard.android.util.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onActivityResult matches this request code to recognise replies from SignActivity.
	 */
	static final int LOGIN_REQUEST = 4;
	public MyHandler handler;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backbtn) {
			finish();
		} else if (v.getId() == R.id.signInButton) {
			Intent intent = new Intent(this, SignActivity.class);
			// The label decides the mode: "Sign In" sends 1, and "Switch User", the only other
			// label updateControls sets, sends 3.
			intent.putExtra("mode", ((Button) v).getText().equals("Sign In") ? 1 : 3);
			startActivityForResult(intent, LOGIN_REQUEST);
		} else if (v.getId() == R.id.signUpButton) {
			if (((Button) v).getText().equals("Sign Out")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Confirmation");
				builder.setMessage("Do you want to sign out from this device?");
				// The positive button is labelled "No" and only dismisses; the negative button,
				// labelled "Yes", performs the sign-out.
				builder.setPositiveButton("No", new DismissClickListener());
				builder.setNegativeButton("Yes", new SignOutClickListener(this));
				builder.create().show();
			} else {
				Intent intent = new Intent(this, SignActivity.class);
				intent.putExtra("mode", 0);
				startActivityForResult(intent, LOGIN_REQUEST);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
			// Passes RESULT_OK on to whichever activity started this one for a result.
			setResult(RESULT_OK);
			updateControls();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		updateLayout();

		FontUtils.setCMTFonts(this, findViewById(R.id.titleLabel), 3);
		FontUtils.setCMTFonts(this, findViewById(R.id.signInButton), 3);
		FontUtils.setCMTFonts(this, findViewById(R.id.signUpButton), 3);
		FontUtils.setCMTFonts(this, findViewById(R.id.title1), 2);
		FontUtils.setCMTFonts(this, findViewById(R.id.title2), 2);
		FontUtils.setCMTFonts(this, findViewById(R.id.title3), 2);
		FontUtils.setCMTFonts(this, findViewById(R.id.title4), 2);

		findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.signInButton).setOnClickListener(this);
		findViewById(R.id.signUpButton).setOnClickListener(this);

		updateControls();

        // This is set last in onCreate but is still ready in time, because SignOutClickListener
        // reads the field only after a dialog click, which comes after onCreate returns.
        handler = new MyHandler(this);
	}

	@Override
	public void onDestroy() {
        // Drops a pending sign-out reply so it is not handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onSelectedTunnelChanged(ObservableTunnel oldTunnel, ObservableTunnel newTunnel) {
	}

	public void updateControls() {
		Button signInButton = findViewById(R.id.signInButton);
		Button signUpButton = findViewById(R.id.signUpButton);

		SharedPreferences prefs = getSharedPreferences("xxoo", MODE_PRIVATE);
		String user = prefs.getString("user", null);
		// Either flag counts as premium.
		boolean isPro = prefs.getBoolean("is_pro", false) || prefs.getBoolean("is_pro2", false);
		int devices = prefs.getInt("devices", 0);

		long dueTime = prefs.getLong("due_time", 0);

		TextView value1 = findViewById(R.id.value1);
		TextView value2 = findViewById(R.id.value2);
		TextView value3 = findViewById(R.id.value3);
		TextView value4 = findViewById(R.id.value4);

		value1.setText(isPro?"Premium":"Free");
		// For example, devices = 3 shows "3/5 devices".
		value2.setText(devices+"/5" + " devices");
		// Days left are truncated: 36 hours gives "1 days". A missing due_time reads as 0, which
		// makes rem negative, so the label is "0 days".
		long rem = dueTime - (new Date()).getTime();
		// rem is in milliseconds
		value4.setText(rem>0?(String.valueOf(rem/DateUtils.DAY_IN_MILLIS) + " days"):"0 days");

        // A blank or whitespace-only stored user counts as signed out.
        if (user != null && !user.trim().equals("")) {
			signInButton.setText("Switch User");
			signUpButton.setText("Sign Out");
			value3.setText(user);
        } else {
			signInButton.setText("Sign In");
			signUpButton.setText("Sign Up");
			value3.setText("-");
        }
	}

	public static class DismissClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	public static class SignOutClickListener implements DialogInterface.OnClickListener {
		public final AccountActivity activity;

		public SignOutClickListener(AccountActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String user = activity.getSharedPreferences("xxoo", MODE_PRIVATE).getString("user", "");
			String args = String.format("email=%s&d_id=%s", Uri.encode(user), CommUtils.getDeviceId());
			activity.showIndicator();
			// The network call runs off the main thread. A failed call leaves result null, but the
			// message is still sent so the indicator gets hidden.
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

	public static class MyHandler extends Handler {
		public WeakReference<AccountActivity> _activity;

		public MyHandler(AccountActivity activity) {
			_activity = new WeakReference<>(activity);
		}

		/** Message 0 carries the sign_out answer, or null when the server could not be reached. */
		@Override
		public void handleMessage(Message message) {
			AccountActivity activity = _activity.get();
			// Ignores other message codes and any reply that arrives after the activity was
			// collected.
			if (message.what != 0 || activity == null) return;
			activity.hideIndicator();
			String error = "Sign out failed";
			try {
				if (message.obj != null) {
					JSONObject json = new JSONObject((String) message.obj);
					// A "successful" value of 0 is treated as success; removing "user" then makes
					// updateControls show "Sign In" and "Sign Up" again.
					if (json.getInt("successful") == 0) {
						activity.getSharedPreferences("xxoo", MODE_PRIVATE).edit().remove("user").apply();
						activity.updateControls();
						activity.setResult(AccountActivity.RESULT_OK);
						return;
					}
					// On failure the server's "message" is shown if present; a null reply or
					// unparsable JSON keeps "Sign out failed".
					error = json.optString("message", error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
		}
	}
}
