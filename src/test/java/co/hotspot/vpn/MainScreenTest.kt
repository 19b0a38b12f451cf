/*
 * Robolectric tests of NewActivity and the screens it starts. Each test gets a freshly set-up
 * activity and the main looper's shadow, and time is advanced by hand with idle and idleFor.
 * Started screens are taken from the shadow's intent queue and built with open, which also checks
 * their class. The drawer animation is stepped by pumpDrawer, and billing is driven by calling the
 * purchase listener directly.
 */
package co.hotspot.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.navigation.NavigationView
import com.wireguard.android.activity.*
import com.wireguard.android.backend.Tunnel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val looper = shadowOf(Looper.getMainLooper())
    private val activity = Robolectric.buildActivity(NewActivity::class.java).setup().get()
    private val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)

    /**
     * open checks that the intent targets the expected class before building it. By default it
     * takes the next plain startActivity intent; starts made for a result pass their own intent.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = shadowOf(activity).nextStartedActivity): T {
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Calls computeScroll and advances 16 ms a hundred times, about 1.6 s of frames, so the drawer
     * settles fully open or shut.
     */
    private fun pumpDrawer() = repeat(100) { drawer.computeScroll(); looper.idleFor(Duration.ofMillis(16)) }

    @Test
    fun splashOpensMainAfterItsDelayUnlessLeft() {
        // A splash screen left with Back and then destroyed must not open the main screen, even
        // after its delay has passed.
        val left = Robolectric.buildActivity(FlashActivity::class.java).setup()
        left.get().onBackPressed()
        left.pause().stop().destroy()
        looper.idleFor(Duration.ofMillis(2400))
        assertNull(shadowOf(left.get()).peekNextStartedActivity())
        val splash = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        // At 2300 ms nothing has started yet. After 100 ms more, 2400 ms in total, NewActivity
        // must have started and the splash must be finishing.
        looper.idleFor(Duration.ofMillis(2300))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(NewActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun pickedLocationShowsOnTheButtonAndIsSaved() {
        // The location button starts the picker for a result. The picker is built from that same
        // request so its extras match.
        activity.findViewById<View>(R.id.locationBtn).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val picker = open(LocationActivity::class.java, request)
        val list = picker.findViewById<ListView>(R.id.listView)
        // Position 13 must be "DE" in the list the main screen sends, because the picker returns
        // servers.get(13) as current.
        list.performItemClick(null, 13, 0)
        assertEquals("DE", shadowOf(picker).resultIntent.getStringExtra("current"))
        // The picker's result is delivered by hand. The main screen must then show Germany and the
        // de flag, and save "DE" as current.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("Germany", activity.findViewById<Button>(R.id.locationBtn).text)
        assertEquals(R.drawable.de, shadowOf(activity.findViewById<ImageView>(R.id.flagView).drawable).createdFromResId)
        assertEquals("DE", activity.getSharedPreferences("xxoo", Context.MODE_PRIVATE).getString("current", null))
    }

    @Test
    fun sideMenuOpensEachScreenAndBackClosesThenExits() {
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // For each menu item the drawer must open, then close, and its screen must start.
        mapOf(R.id.nav_account to AccountActivity::class.java, R.id.nav_feedback to FeedbackActivity::class.java,
            R.id.nav_about to AboutActivity::class.java, R.id.nav_help to HelpDetailActivity::class.java).forEach { (item, screen) ->
            activity.findViewById<View>(R.id.menu_btn).performClick()
            pumpDrawer()
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))
            menu.performIdentifierAction(item, 0)
            pumpDrawer()
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        activity.findViewById<View>(R.id.menu_btn).performClick()
        pumpDrawer()
        // The first Back only closes the open drawer and does not finish the activity.
        activity.onBackPressed()
        pumpDrawer()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || activity.isFinishing)
        // This Back only arms the exit prompt. The 2100 ms wait lets it lapse, so the next Back
        // prompts again instead of exiting.
        activity.onBackPressed()
        Thread.sleep(2100)
        activity.onBackPressed()
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // A second Back soon after the prompt finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thirdDisconnectAsksForALikeAndYesRates() {
        // Three UP-then-DOWN cycles fed straight into the state listener must make the third
        // disconnect start LikeActivity for a result.
        repeat(3) {
            activity.onStateChange(Tunnel.State.UP)
            activity.onStateChange(Tunnel.State.DOWN)
        }
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val like = open(LikeActivity::class.java, request)
        like.findViewById<View>(R.id.yes_btn).performClick()
        // LikeActivity's result is passed back, and answering yes must open a VIEW intent on the
        // store page for the app's own id.
        shadowOf(activity).receiveResult(request, shadowOf(like).resultCode, shadowOf(like).resultIntent)
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertTrue(market.dataString!!.endsWith("details?id=co.hotspot.vpn"))
    }

    @Test
    fun purchaseMakesProAndHidesBarAndBanner() {
        // Builds a purchase from raw JSON with the given purchaseState. It is already
        // acknowledged, so no acknowledgement call is made, and the empty signature is never
        // examined by onPurchasesUpdated.
        fun purchase(state: Int) = Purchase("{\"productId\":\"premium_monthly\",\"purchaseToken\":\"t\",\"purchaseState\":$state,\"acknowledged\":true}", "")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // State 4 must leave the user free, and state 0 must make the user pro.
        MyBillingImpl.billingHelper().onPurchasesUpdated(ok, mutableListOf(purchase(4)))
        assertFalse(activity.isPro)
        MyBillingImpl.billingHelper().onPurchasesUpdated(ok, mutableListOf(purchase(0)))
        assertTrue(activity.isPro)
        // updateLayout is called by hand to apply the pro state, after which the bottom bar and
        // the ad must be INVISIBLE.
        activity.updateLayout()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.bottomBar).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun subscribeWithoutAStoreSaysUnavailableAndStaysFree() {
        // Runs queued startup work before the upgrade button is clicked.
        looper.idle()
        activity.findViewById<View>(R.id.upgradeBtn).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val trial = open(TrialActivity::class.java, request)
        // Without a store the billing client is not ready, so subscribe must stop with its toast.
        trial.findViewById<View>(R.id.subscribeBtn).performClick()
        looper.idle()
        assertEquals("Billing is unavailable", ShadowToast.getTextOfLatestToast())
        // A cancelled result must leave the user free, with the bottom bar and the ad still
        // VISIBLE.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isPro)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomBar).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView).visibility)
    }
}
