/*
 * Applies one of four system font families, chosen by index, to a text view. The index wraps
 * modulo 4, so 5 selects sans-serif-light; a negative index gives a negative remainder and throws.
 */
package com.wireguard.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
    private static final String[] FAMILIES = {"sans-serif", "sans-serif-light", "sans-serif-medium", "sans-serif-condensed"};

    /** Sets the typeface chosen by index from the system families. */
    public static void setCMTFonts(Context context, TextView textView, int index) {
        textView.setTypeface(Typeface.create(FAMILIES[index % FAMILIES.length], Typeface.NORMAL));
    }
}
