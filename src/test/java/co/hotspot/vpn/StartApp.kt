package co.hotspot.vpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The README's start: launches the app as Android's launcher does and prints the main screen after the splash. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun launch(intent: Intent): Activity {
        val component = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(component.name) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun start() {
        val splash = launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("co.hotspot.vpn"))
        println("started: ${splash.javaClass.simpleName}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
        val main = launch(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = listOf(R.id.offView to "off", R.id.connectingView to "connecting", R.id.connectedView to "connected")
            .filter { main.findViewById<View>(it.first).visibility == View.VISIBLE }.joinToString { it.second }
        println("main screen: ${main.javaClass.simpleName}, location: ${main.findViewById<Button>(R.id.locationBtn).text}, showing: $shown")
    }
}
