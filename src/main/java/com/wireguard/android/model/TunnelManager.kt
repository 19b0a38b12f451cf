/*
 * Loads one tunnel per country code from bundled config assets and switches tunnels through the
 * backend. The tunnels deferred starts at construction on the main dispatcher. It marks tunnels UP
 * that the backend reports as running and restores the last used tunnel from preferences.
 * getTunnels and setTunnelState suspend until their inputs are ready.
 */
package com.wireguard.android.model

import android.content.Context
import com.wireguard.android.Application
import com.wireguard.android.backend.Tunnel
import com.wireguard.android.util.CountryList
import com.wireguard.config.Config
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class TunnelManager(private val context: Context) {
    class TunnelList(tunnels: List<ObservableTunnel>) : ArrayList<ObservableTunnel>(tunnels) {
        /**
         * Looks a tunnel up by name. A name that is not in the list, including "", gives null.
         */
        operator fun get(name: String) = firstOrNull { it.name == name }
    }

    private val prefs = context.getSharedPreferences("xxoo", Context.MODE_PRIVATE)

    var lastUsedTunnel: ObservableTunnel? = null
        /**
         * The setter is private and writes through to preferences, so the last used tunnel
         * survives a restart. A null value removes the key.
         */
        private set(value) {
            field = value
            prefs.edit().putString(KEY_LAST_USED_TUNNEL, value?.name).apply()
        }

    val tunnels = CoroutineScope(Dispatchers.Main.immediate).async {
        // A backend that failed to start, or any error while listing running tunnels, counts as
        // none running, so every tunnel starts DOWN.
        val running = runCatching { Application.get().futureBackend.await().runningTunnelNames }.getOrDefault(emptySet())
        val list = TunnelList(CountryList._country_shortnames.map { name ->
            val config = context.assets.open("$name.conf").use { Config.parse(it) }
            ObservableTunnel(this@TunnelManager, name, config, if (name in running) Tunnel.State.UP else Tunnel.State.DOWN)
        })
        // With no saved preference the lookup uses "", which matches no name and leaves
        // lastUsedTunnel null. The assignment also writes the value back through the setter.
        lastUsedTunnel = list[prefs.getString(KEY_LAST_USED_TUNNEL, null) ?: ""]
        list
    }

    suspend fun getTunnels(): TunnelList = tunnels.await()

    suspend fun setTunnelState(tunnel: ObservableTunnel, state: Tunnel.State): Tunnel.State {
        val backend = Application.get().futureBackend.await()
        // The backend call runs on the IO dispatcher. The state it returns is stored, not the
        // requested one.
        val newState = withContext(Dispatchers.IO) { backend.setState(tunnel, state, tunnel.config) }
        tunnel.state = newState
        // Only a tunnel that actually came up becomes the last used; taking one down keeps the
        // previous choice.
        if (newState == Tunnel.State.UP) lastUsedTunnel = tunnel
        return newState
    }

    companion object {
        private const val KEY_LAST_USED_TUNNEL = "last_used_tunnel"
    }
}
