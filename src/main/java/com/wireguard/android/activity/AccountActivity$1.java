package com.wireguard.android.activity;

import android.content.DialogInterface;

public class AccountActivity$1 implements DialogInterface.OnClickListener {
    public final AccountActivity activity;

    public AccountActivity$1(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
