package co.hotspot.vpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.wireguard.android.Application
import com.wireguard.android.activity.NewActivity
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.GoBackendStub
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.util.Utils
import com.wireguard.crypto.Key
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowVpnService
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class TunnelTest {
    private val activity = Robolectric.buildActivity(NewActivity::class.java).setup().get()
    private val backend = runBlocking { Application.get().futureBackend.await() } as GoBackend

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun connectCountsTrafficThenDisconnects() {
        // Robolectric's package carries no signing certificate, so the check leaves connect unwired.
        assertFalse(activity.findViewById<View>(R.id.connect).hasOnClickListeners())
        ShadowVpnService.setPrepareResult(null)
        activity.setTunnelState("NL", true)
        waitFor { visible(R.id.connectedView) }
        Shadow.extract<GoBackendStub>(backend).addTraffic(Key.fromBase64("6HWe5+67HquPNsURPzyhxua7WMH8ksSgx36sPxmHqig="), 1536, 2048)
        waitFor { text(R.id.downValue) == "1.50 KiB" && text(R.id.secondLabel) != "00" }
        assertEquals("2.00 KiB", text(R.id.upValue))
        activity.findViewById<View>(R.id.disconnect).performClick()
        waitFor { visible(R.id.offView) }
        assertEquals(emptySet<String>(), backend.runningTunnelNames)
    }

    @Test
    fun consentParksTheRequestUntilGranted() {
        ShadowVpnService.setPrepareResult(Intent("consent"))
        activity.findViewById<View>(R.id.connectingView).visibility = View.VISIBLE // as the connect tap does
        activity.setTunnelState("NL", true)
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptySet<String>(), backend.runningTunnelNames)
        assertFalse(visible(R.id.connectingView))
        assertTrue(visible(R.id.offView))
        activity.setTunnelState("NL", true)
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitFor { visible(R.id.connectedView) }
        assertEquals(setOf("NL"), backend.runningTunnelNames)
    }

    @Test
    fun backendStateChangeMovesTheViewAndIsAdoptedAtStart() {
        val tunnel = runBlocking { Application.getTunnelManager().getTunnels()["US"]!! }
        backend.setState(tunnel, Tunnel.State.UP, tunnel.config)
        assertTrue(visible(R.id.connectedView))
        val next = Robolectric.buildActivity(NewActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.connectedView).visibility)
        backend.setState(tunnel, Tunnel.State.DOWN, tunnel.config)
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.offView).visibility)
    }

    @Test
    fun formatBytesAtEachUnitBoundary() {
        assertEquals(listOf("1023 B", "1.00 KiB", "1024.00 KiB", "1.00 MiB", "1.00 GiB", "1.00 TiB"),
            listOf(1023L, 1024L, 1048575L, 1L shl 20, 1L shl 30, 1L shl 40).map(activity::formatBytes))
    }

    @Test
    fun signatureCheckComparesTheSerialNumber() {
        val certificate = Base64.getDecoder().decode("MIIBLjCB1qADAgECAgkAggWn1stikKwwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAxMBdDAeFw0yNjEyMTYwODAyMTZaFw0zNjEyMTMwODAyMTZaMAwxCjAIBgNVBAMTAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQbW7277zBSdJxtruv/abUZ7+nB0LDKE3K6UkT1VBCAzbBnW4BwLSKZpPpHG4s6hp8bFeZcVyaFoYgXbpQ6Zp/hoyEwHzAdBgNVHQ4EFgQUjZpynPF5L7pU+7y+aLxV45JJZ4owCgYIKoZIzj0EAwIDRwAwRAIgUPY753edtYGc1/RFsfkdiD3yygyWzEJfXssDfcEv2cUCIC/lK6QYtx/FI8Zn7Pk6n1UfbFPU0IlF+3FpziJxiD2P")
        assertFalse(Utils().parseSignature(certificate, "389902589"))
        assertTrue(Utils().parseSignature(certificate, "9369079140791259308"))
    }
}
