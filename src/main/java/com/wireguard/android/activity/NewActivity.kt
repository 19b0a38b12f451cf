/*
 * Runs the main VPN screen. The connect and disconnect buttons start or stop a tunnel named after
 * the chosen location, and the screen switches between off, connecting and connected panels as
 * tunnel states arrive. A one-second timer advances the connection clock and refreshes the
 * transfer totals. Tunnel work runs in helper tasks on lifecycleScope, and each task is given the
 * activity itself, so the pending request, the running tunnel and the tick count are internal
 * fields. Pro status comes from two flags in the "xxoo" preferences, and updateLayout reapplies it
 * after billing history, the upgrade screen or the account screen return.
 */
package com.wireguard.android.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope

import co.hotspot.vpn.R

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.navigation.NavigationView
import com.wireguard.android.Application
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.model.ObservableTunnel
import com.wireguard.android.util.CountryList
import com.wireguard.android.util.Utils
import com.wireguard.android.widget.SideBar
import com.wireguard.crypto.Key

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Timer

import kotlin.concurrent.fixedRateTimer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewActivity : BaseActivity(), ObservableTunnel.OnStateListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * A request waits here while the system VPN consent screen is open.
     * permissionActivityResultLauncher reads the pair and clears it.
     */
    internal var pendingTunnel: ObservableTunnel? = null
    internal var pendingTunnelUp: Boolean? = null

    /**
     * Every launcher is a field initializer because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    internal val permissionActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val tunnel = pendingTunnel
        val up = pendingTunnelUp
        // The tunnel change runs only when the user granted the VPN consent and a request is still
        // pending; a refusal shows the state the tunnel kept. The pending pair is cleared either
        // way so a later result cannot reuse it.
        if (result.resultCode == RESULT_OK && tunnel != null && up != null)
            setTunnelStateWithPermissionsResult(tunnel, up)
        else if (tunnel != null)
            setConnectViewState(tunnel.state)
        pendingTunnel = null
        pendingTunnelUp = null
    }

    private val locationActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val location = result.data?.getStringExtra("current")
        // The location changes only on RESULT_OK with a "current" extra. It is saved under the
        // same key that onCreate reads back.
        if (result.resultCode == RESULT_OK && location != null) {
            currentLocation = location
            getSharedPreferences("xxoo", MODE_PRIVATE).edit().putString("current", currentLocation).apply()
            setLocationValue()
        }
    }

    private val upgradeActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The layout is refreshed whatever result code the upgrade screen returns.
        updateLayout()
    }

    private val accountActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK)
            updateLayout()
    }

    private val likeActivityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK)
            // rateUs opens the store only when the like screen returns RESULT_OK.
            rateUs()
    }

    /**
     * This is the tunnel whose clock and statistics are shown. The disconnect button also uses its
     * name before currentLocation.
     */
    internal var tunnelRunning: ObservableTunnel? = null
    private var offView : RelativeLayout? = null
    private var connectedView : RelativeLayout? = null
    private var connectingView : RelativeLayout? = null
    private var upValue : TextView? = null
    private var downValue : TextView? = null
    private var minuteLabel : TextView? = null
    private var secondLabel : TextView? = null
    private lateinit var timer : Timer
    /**
     * Counts the seconds the shown tunnel has been UP. The timer resets it to 0 on any tick where
     * tunnelRunning is null or not UP.
     */
    internal var ticks = 0
    /**
     * Counts how many times setConnectViewState has seen UP. On disconnect, this count chooses
     * between the like screen and an interstitial ad.
     */
    private var _start_times = 0
    /**
     * Holds a country code that names both the tunnel to start and the flag drawable. It falls
     * back to "NL".
     */
    private var currentLocation : String? = "NL"
    /**
     * Stores the time of the last back press that showed the exit toast.
     */
    private var lastTime : Long = 0
    private var mAdView : AdView? = null
    internal var mInterstitialAd: InterstitialAd? = null
    private val INTERSTITIAL_ID_W = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    // Receives the subscription history once the billing service is connected
    private val subsListener = object : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(
            billingResult: BillingResult,
            purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?
        ) {
            Log.v("xxoo", "subscription history = $purchaseHistoryRecordList")
            // The refresh is posted to the UI thread because updateLayout changes view visibility.
            runOnUiThread { updateLayout() }
        }
    }

    override fun onBackPressed() {
        val drawer_layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            val currentTime = System.currentTimeMillis()
            // Two presses within 2 s exit. For example, a press at 10000 ms shows the toast, and a
            // press at 11500 ms exits (gap 1500). A press at 12500 ms instead shows the toast
            // again and restarts the window.
            if (currentTime - lastTime < 2000L) {
                super.onBackPressed()
            } else {
                lastTime = currentTime
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        if (Utils.utils == null) {
            Utils.utils = Utils()
        }
        // Any exception while reading the first package signature counts as false. Only a result
        // of exactly true gives the connect button a listener.
        val isSignatureValid: Boolean? = Utils.utils?.let { utils ->
            try {
                utils.parseSignature(packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray(), "389902589")
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        offView = findViewById(R.id.offView)
        connectedView = findViewById(R.id.connectedView)
        connectingView = findViewById(R.id.connectingView)
        upValue = findViewById(R.id.upValue)
        downValue = findViewById(R.id.downValue)
        minuteLabel = findViewById(R.id.minuteLabel)
        secondLabel = findViewById(R.id.secondLabel)
        setCMTFonts(findViewById(R.id.vpnoff), 0)
        setCMTFonts(findViewById(R.id.vpnon), 0)
        setCMTFonts(findViewById(R.id.hint1), 0)
        setCMTFonts(findViewById(R.id.hint2), 0)
        setCMTFonts(findViewById(R.id.hint3), 0)
        setCMTFonts(findViewById(R.id.connectingLabel), 3)
        setCMTFonts(findViewById(R.id.minuteLabel), 2)
        setCMTFonts(findViewById(R.id.secondLabel), 2)
        setCMTFonts(findViewById(R.id.timeLabel), 3)
        setCMTFonts(findViewById(R.id.uploadTitleLabel), 2)
        setCMTFonts(findViewById(R.id.downloadTitleLabel), 2)
        setCMTFonts(findViewById(R.id.upValue), 2)
        setCMTFonts(findViewById(R.id.downValue), 2)

        // side bar
        val navigationView = findViewById<SideBar>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val headerView = navigationView.getHeaderView(0)
        val signInLabel = headerView.findViewById<TextView>(R.id.signInLabel)
        val userInfo = headerView.findViewById<RelativeLayout>(R.id.userInfo)
        val userName = headerView.findViewById<TextView>(R.id.userName)
        setCMTFonts(signInLabel, 2)
        setCMTFonts(headerView.findViewById(R.id.appName), 2)
        setCMTFonts(userName, 0)
        // The screen starts in the DOWN state. Because _start_times is still 0, no ad or like
        // screen is triggered.
        setConnectViewState(Tunnel.State.DOWN)
        if (isSignatureValid == true)
            // If the signature check did not return true, the connect button has no listener and
            // does nothing.
            findViewById<View>(R.id.connect).setOnClickListener {
                val location = currentLocation ?: return@setOnClickListener
                showConnectingView(true)
                setTunnelState(location, true)
            }
        findViewById<View>(R.id.disconnect).setOnClickListener {
            // The running tunnel's name is preferred. If the user picked "US" while an "NL" tunnel
            // was up, this still stops "NL".
            val location = tunnelRunning?.name ?: currentLocation ?: return@setOnClickListener
            showConnectingView(false)
            setTunnelState(location, false)
        }
        findViewById<Button>(R.id.locationBtn).setOnClickListener { showLocationView() }
        findViewById<Button>(R.id.upgradeBtn).setOnClickListener { showUpgrade() }
        findViewById<Button>(R.id.menu_btn).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }
        findViewById<Button>(R.id.help_btn).setOnClickListener { rateUs() }
        val selectedTunnel = Application.getTunnelManager().lastUsedTunnel
        if (selectedTunnel != null) {
            Log.i("xxoo", "last used tunnel = $selectedTunnel")
        }
        // Adopts a tunnel that was already UP before this activity was created and listens to
        // every tunnel's state.
        lifecycleScope.launch { TunnelStatusLogger(this@NewActivity).run() }
        // The timer must start here because onDestroy cancels the lateinit timer unconditionally.
        startTimer()
        val prefs = getSharedPreferences("xxoo", MODE_PRIVATE)
        currentLocation = prefs.getString("current", "NL")
        setLocationValue()
        val billingHelper = MyBillingImpl.billingHelper()
        val billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(billingHelper).build()
        // The helper is both the purchase listener and the holder of this client, so it gets the
        // client before the connection starts.
        billingHelper.billingClient = billingClient
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d("xxoo", "onBillingSetupFinished()")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                    // Subscription history is queried only when setup reports OK. A disconnect is
                    // only logged.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, subsListener)
            }

            override fun onBillingServiceDisconnected() {
                Log.i("xxoo", "onBillingServiceDisconnected()")
            }
        })
        if (prefs.getBoolean("is_pro2", false))
            // The expiry check runs on Dispatchers.Default. A parseable date earlier than now
            // removes is_pro2. A missing or unparseable date, the latter only logged, leaves the
            // flag as it is.
            lifecycleScope.launch(Dispatchers.Default) {
                val date = prefs.getString("next_billing_date2", null)
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                Log.v("xxoo", "next_billing_date = $date")
                if (date != null) {
                    try {
                        val next = format.parse(date)
                        val now = Calendar.getInstance().time
                        if (next != null && next.before(now))
                            prefs.edit().remove("is_pro2").apply()
                    } catch (ex: ParseException) {
                        ex.printStackTrace()
                    }
                }
                // ProCheckTask runs after the expiry check in the same coroutine, so it sees any
                // removal already applied.
                ProCheckTask(prefs).run()
            }
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView?.loadAd(adRequest)
        mAdView?.adListener = BannerAdListener()
        // One interstitial is created and loaded here. Its listener receives the activity.
        mInterstitialAd = InterstitialAd(this).apply { adUnitId = INTERSTITIAL_ID_W }
        mInterstitialAd?.loadAd(AdRequest.Builder().build())
        mInterstitialAd?.adListener = InterstitialReloadListener(this)
        // updateLayout runs last, after the views, location and ads are set up, so the pro state
        // can hide or reset them.
        updateLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer was created with isDaemon false, so its thread keeps ticking until it is
        // cancelled here.
        timer.cancel()
        Log.d("xxoo", "timer cancels")
    }

    override fun onStateChange(newState: Tunnel.State) {
        // Each state change is handled in a coroutine tied to this activity's lifecycle.
        lifecycleScope.launch { StateChangedTask(this@NewActivity, newState).run() }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_account -> accountActivityResultLauncher.launch(Intent(this, AccountActivity::class.java))
            R.id.nav_feedback -> startActivity(Intent(this, FeedbackActivity::class.java))
            R.id.nav_about -> startActivity(Intent(this, AboutActivity::class.java))
            // The help screen receives the item's title and the help text as extras.
            R.id.nav_help -> startActivity(Intent(this, HelpDetailActivity::class.java)
                .putExtra("title", item.title.toString()).putExtra("content", getString(R.string.help_text)))
        }
        // The drawer closes for every item, including unknown ids, and true marks the selection as
        // handled.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onSelectedTunnelChanged(oldTunnel: ObservableTunnel?, newTunnel: ObservableTunnel?) {
    }

    // Ticks once a second: advances the connection clock and refreshes the statistics
    private fun startTimer() {
        // The timer thread is not the main thread, so each tick launches on lifecycleScope, which
        // uses the main dispatcher, before touching views. For example, ticks = 125 shows "02"
        // minutes and "05" seconds.
        timer = fixedRateTimer("", false, 0L, 1000L) {
            lifecycleScope.launch {
                if (tunnelRunning?.state == Tunnel.State.UP) {
                    ticks++
                    minuteLabel?.text = String.format(Locale.US, "%02d", ticks / 60)
                    secondLabel?.text = String.format(Locale.US, "%02d", ticks % 60)
                } else {
                    ticks = 0
                }
                // Runs on every tick, even when the tunnel is down. updateStats returns early in
                // that case.
                updateStats()
            }
        }
    }

    /**
     * Hides both the off and connected panels until setConnectViewState receives a state. With
     * repeatCount 1, the rotation plays twice.
     */
    private fun showConnectingView(connecting: Boolean) {
        offView?.visibility = View.INVISIBLE
        connectedView?.visibility = View.INVISIBLE
        connectingView?.visibility = View.VISIBLE
        val connectingLabel = findViewById<TextView>(R.id.connectingLabel)
        val rotateView = findViewById<ImageView>(R.id.rotateView)
        val rotation = AnimationUtils.loadAnimation(this@NewActivity, R.anim.rotate_clock)
        rotation.interpolator = AccelerateDecelerateInterpolator()
        rotation.repeatCount = 1
        connectingLabel.text = if (connecting) "CONNECTING.." else "STOPPING.."
        rotateView.animation = rotation
    }

    private fun showLocationView() {
        val intent = Intent(this, LocationActivity::class.java)
        // The location screen gets a fixed list of server codes, with the current code marked as
        // selected.
        intent.putExtra("servers", arrayListOf("NL", "US", "AE", "KR", "IE", "GB", "HK", "JP", "AU", "FR", "SE", "BR", "CA", "DE", "IN", "SG"))
        intent.putExtra("current", currentLocation)
        locationActivityResultLauncher.launch(intent)
        // Called right after launching so the custom enter and exit animations replace the default
        // transition.
        overridePendingTransition(R.anim.dropdown, R.anim.pushdown)
    }

    private fun showUpgrade() {
        val intent = Intent(this, TrialActivity::class.java)
        upgradeActivityResultLauncher.launch(intent)
    }

    /**
     * Any state other than UP or DOWN only hides the connecting panel. For a non-pro user, DOWN
     * after the 3rd, 6th and so on UP opens LikeActivity. DOWN after the 1st, 2nd, 4th and so on
     * UP tries an interstitial. _start_times grows on every UP call, including repeated ones.
     */
    fun setConnectViewState (state : Tunnel.State) {
        connectingView?.visibility = View.INVISIBLE
        if (state == Tunnel.State.UP) {
            offView?.visibility = View.INVISIBLE
            connectedView?.visibility = View.VISIBLE
            _start_times++
        } else if (state == Tunnel.State.DOWN) {
            offView?.visibility = View.VISIBLE
            connectedView?.visibility = View.INVISIBLE
            if (!isPro && _start_times > 0) {
                if (_start_times % 3 == 0 && !isPro) {
                    val intent = Intent(this, LikeActivity::class.java)
                    likeActivityResultLauncher.launch(intent)
                } else
                    showInterstitial()
            }
        }
    }

    /**
     * Set location attribute
     */
    fun setLocationValue() {
        if (currentLocation == null) {
            return
        }
        // The drawable is looked up by the lowercased code, for example "NL" becomes "nl". A
        // missing drawable returns 0, and the button and flag stay unchanged.
        var res: Int = resources.getIdentifier(
                currentLocation!!.lowercase(Locale.ROOT), "drawable", packageName)
        if (res <= 0) {
            return
        }
        // binarySearch gives correct results only if _country_shortnames is sorted. Its index is
        // then used in _countries, so the two lists must line up. A miss returns a negative value,
        // and the raw code is shown.
        val pos: Int = CountryList._country_shortnames.binarySearch(currentLocation)
        var localizedName: String? = currentLocation
        if (pos >= 0 && pos < CountryList._countries.size)
            localizedName = CountryList._countries[pos]
        if (localizedName != null) {
            val flagView = findViewById<ImageView>(R.id.flagView)
            val locationText = findViewById<Button>(R.id.locationBtn)
            locationText.text = localizedName
            flagView.setImageResource(res)
        }
    }

    fun setTunnelState(tunnelName: String, up: Boolean) {
        Log.i("xxoo", "set tunnel state for $tunnelName")
        // A null prepare intent means VPN consent is already granted; otherwise the request is
        // parked and the system consent screen launched.
        lifecycleScope.launch { SetTunnelStateTask(this@NewActivity, tunnelName, up).run() }
    }

    internal fun setTunnelStateWithPermissionsResult(tunnel: ObservableTunnel, up: Boolean) {
        // The view follows the tunnel's state listener; a failure shows its error toast.
        lifecycleScope.launch { SetTunnelStateResultTask(this@NewActivity, tunnel, up).run() }
    }

    fun rateUs() {
        val appPackageName = packageName
        val manager = applicationContext.packageManager
        val uri = Uri.parse("market://details?id=$appPackageName")
        val it = Intent(Intent.ACTION_VIEW).setData(uri)
        val cn = it.resolveActivity(manager)
        Log.d("xxoo", "ComponentName = $cn")
        startActivity(
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    if (cn != null) "market://details?id=$appPackageName"
                    else "https://play.google.com/store/apps/details?id=$appPackageName"
                )
            )
        )
    }

    /**
     * Refreshes the transfer statistics of the running tunnel.
     */
    suspend fun updateStats() {
        // Returns without fetching when no tunnel is shown or it is not UP.
        if (tunnelRunning == null)
            return
        if (tunnelRunning!!.state != Tunnel.State.UP)
            return
        val statistics = tunnelRunning!!.getStatisticsAsync()
        // Transfer totals are read for one fixed peer public key in the tunnel's statistics.
        val key = Key.fromBase64("6HWe5+67HquPNsURPzyhxua7WMH8ksSgx36sPxmHqig=")
        val rx = statistics?.peer(key)?.rxBytes
        val tx = statistics?.peer(key)?.txBytes
        Log.i("xxoo", getString(R.string.transfer_rx_tx, formatBytes(rx!!),
            formatBytes(tx!!)))
        // The statistics call may leave this coroutine off the main thread, so the labels are set
        // on the main dispatcher.
        withContext(Dispatchers.Main.immediate) {
            upValue?.text = formatBytes(tx)
            downValue?.text = formatBytes(rx)
        }
    }

    /**
     * Uses binary units. For example, 1536 bytes gives 1.5 KiB, and 5,242,880 bytes gives 5.0 MiB.
     * The number is formatted by the matching string resource.
     */
    fun formatBytes(bytes: Long): String {
        return if (bytes < 1024)
            getString(R.string.transfer_bytes, bytes)
        else if (bytes < 1_048_576)
            getString(R.string.transfer_kibibytes, bytes / 1024.0)
        else if (bytes < 1_073_741_824)
            getString(R.string.transfer_mibibytes, bytes / 1_048_576.0)
        else if (bytes < 1_099_511_627_776L)
            getString(R.string.transfer_gibibytes, bytes / 1.073741824e9)
        else
            getString(R.string.transfer_tibibytes, bytes / 1.073741824e9 / 1024.0)
    }

    /**
     * Pro status is read fresh on each access. Either flag makes the user pro.
     */
    val isPro : Boolean get() {
        val prefs = getSharedPreferences("xxoo", MODE_PRIVATE)
        return prefs.getBoolean("is_pro", false) || prefs.getBoolean("is_pro2", false)
    }

    override fun updateLayout() {
        super.updateLayout()
        run {
            val bottomBar = findViewById<RelativeLayout>(R.id.bottomBar)
            // The bottom bar shows only for non-pro users.
            bottomBar.visibility = if (isPro) View.INVISIBLE else View.VISIBLE
        }
        if (!isPro) {
            // For non-pro users, every updateLayout call puts the location back to "NL" and saves
            // it, replacing any earlier choice.
            currentLocation = "NL"
            getSharedPreferences("xxoo", MODE_PRIVATE).edit().putString("current", currentLocation).apply()
            setLocationValue()
            mAdView?.visibility = View.VISIBLE
        } else {
            mAdView?.visibility = View.INVISIBLE
        }
    }

    fun showInterstitial() {
        // Pro users never see the interstitial. For others, it shows only once loaded, and
        // otherwise the call does nothing.
        if (isPro)
            return
        if (mInterstitialAd!!.isLoaded)
            mInterstitialAd?.show()
    }
}
