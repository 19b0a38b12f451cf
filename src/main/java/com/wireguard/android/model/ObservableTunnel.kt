/*
 * Wraps one backend tunnel with its parsed config and last known state. onStateChange, the Tunnel
 * callback, records the state and then notifies the single listener. setStateAsync goes through
 * TunnelManager, which stores the backend's answer without calling the listener.
 */
package com.wireguard.android.model

import com.wireguard.android.Application
import com.wireguard.android.backend.Statistics
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config

class ObservableTunnel(private val manager: TunnelManager, private val tunnelName: String, val config: Config, var state: Tunnel.State) : Tunnel {
    interface OnStateListener {
        fun onStateChange(newState: Tunnel.State)
    }

    var onStateChangeListener: OnStateListener? = null

    override fun getName() = tunnelName

    override fun onStateChange(newState: Tunnel.State) {
        state = newState
        onStateChangeListener?.onStateChange(newState)
    }

    suspend fun setStateAsync(state: Tunnel.State) = manager.setTunnelState(this, state)

    /**
     * Waits for the backend to be ready, and rethrows its construction error if it failed.
     */
    suspend fun getStatisticsAsync(): Statistics = Application.get().futureBackend.await().getStatistics(this)

    override fun toString() = tunnelName
}
