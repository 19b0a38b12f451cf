/*
 * Robolectric tests of the static pages. Each About row must show its title and open
 * WebViewActivity on a bundled asset page. The help screen must render its content extra as HTML,
 * and its send button must lead to feedback.
 */
package co.hotspot.vpn

import android.content.Intent
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.wireguard.android.activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    @Test
    fun eachAboutRowOpensItsPageWithItsTitle() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val list = about.findViewById<ListView>(R.id.listView)
        listOf("Subscription Info" to "Subscription", "Terms & Conditions" to "Terms", "Privacy Policy" to "Privacy").forEachIndexed { row, (title, file) ->
            assertEquals(title, (list.adapter.getView(row, null, list) as TextView).text)
            list.performItemClick(null, row, 0)
            // The web screen is built from the intent the row started, so the title and url extras
            // checked are the ones the About screen sent.
            val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
            assertEquals("file:///android_asset/$file.htm", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            assertEquals(title, web.findViewById<TextView>(R.id.title).text)
        }
    }

    @Test
    fun helpShowsItsContentWithBreaksAndSendOpensFeedback() {
        fun help(intent: Intent) = Robolectric.buildActivity(HelpDetailActivity::class.java, intent).setup().get()
        val help = help(Intent().putExtra("title", "Help").putExtra("content", "one\ntwo"))
        // Newlines in the content extra must become <br> inside a div in the loaded HTML.
        assertTrue(shadowOf(help.webView).lastLoadData.data.contains("<div>one<br>two</div>"))
        assertEquals("Help", help.findViewById<TextView>(R.id.title).text)
        help.findViewById<TextView>(R.id.sendBtn).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(help).nextStartedActivity.component!!.className)
        // Without a content extra, nothing is loaded at all.
        assertNull(shadowOf(help(Intent()).webView).lastLoadData)
    }
}
