/*
 * Base for the app's screens. It provides the shared window setup, a centered progress spinner
 * created on demand, font selection, and an empty hook for changes of the selected tunnel.
 */
package com.wireguard.android.activity

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.wireguard.android.model.ObservableTunnel
import com.wireguard.android.util.FontUtils

open class BaseActivity : AppCompatActivity() {
    private var indicator: ProgressBar? = null

    open fun updateLayout() {
        // Leaves the status bar opaque and makes the navigation bar translucent; subclasses may
        // override this.
        SystemBarCompat.setTranslucent(this, false, true)
    }

    fun showIndicator() {
        // The spinner is created and added over the content only on first use. Later calls reuse
        // it, so repeated shows never stack views.
        val view = indicator ?: ProgressBar(this).also {
            indicator = it
            addContentView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        view.visibility = View.VISIBLE
    }

    fun hideIndicator() {
        indicator?.visibility = View.GONE
    }

    fun setCMTFonts(textView: TextView, index: Int) = FontUtils.setCMTFonts(this, textView, index)

    open fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?) {
    }
}
