/*
 * Switches an activity window's translucent system-bar flags. Each flag is added or cleared on its
 * own, so a later call with other values reverses an earlier one.
 */
package com.wireguard.android.activity;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarCompat {
    /** Makes the status and navigation bars translucent or opaque. */
    public static void setTranslucent(Activity activity, boolean status, boolean navigation) {
        Window window = activity.getWindow();
        setFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, status);
        setFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, navigation);
    }

    /**
     * Adding a flag that is already set, or clearing one that is not, changes nothing, so repeated
     * calls are harmless.
     */
    private static void setFlag(Window window, int flag, boolean on) {
        if (on) window.addFlags(flag);
        else window.clearFlags(flag);
    }
}
