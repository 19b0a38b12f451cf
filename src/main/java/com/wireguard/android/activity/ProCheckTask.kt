/*
 * Asks the server through CommUtils.commitData whether this device id is pro, and clears the
 * stored is_pro2 flag when the answer is anything but yes. A null reply, an I/O error and a JSON
 * error are all treated as no.
 */
package com.wireguard.android.activity

import android.content.SharedPreferences
import android.util.Log

import com.wireguard.android.util.CommUtils

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class ProCheckTask(private val prefs: SharedPreferences) {
    fun run() {
        val device_id = CommUtils.getDeviceId()

        val args = String.format("d_id=%s&d_name=%s", device_id, "android")

        var isPro2: Boolean

        try {
            val result = CommUtils.commitData("check_is_pro_2", args)
            if (result != null) {
                val json = JSONObject(result)
                // A yes needs successful to be 0 and is_pro to be 1; a missing key throws
                // JSONException, so it also counts as no.
                isPro2 = json.getInt("successful") == 0 && json.getInt("is_pro") == 1
            } else {
                isPro2 = false
            }
        } catch (ioe: IOException) {
            ioe.printStackTrace()
            isPro2 = false
        } catch (je: JSONException) {
            je.printStackTrace()
            isPro2 = false
        }

        // Only a failed check clears the flag; a successful one leaves it untouched.
        if (!isPro2) {
            prefs.edit().putBoolean("is_pro2", false).apply()
        }

        Log.d("xxoo", "check pro 2 returns $isPro2")
    }
}
