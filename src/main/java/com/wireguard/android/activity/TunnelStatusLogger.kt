/*
 * Logs each known tunnel and its state, and makes the activity each tunnel's state-change
 * listener.
 */
package com.wireguard.android.activity

import android.util.Log

import com.wireguard.android.Application
import com.wireguard.android.backend.Tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TunnelStatusLogger(private val activity: NewActivity) {
    suspend fun run() {
        val tunnels = Application.getTunnelManager().tunnels.await()

        Log.i("xxoo", "tunnels=$tunnels")

        for (tunnel in tunnels) {
            Log.i("xxoo", "tunnel " + tunnel.name + " state = " + tunnel.state)

            tunnel.onStateChangeListener = activity

            // A tunnel that is already UP is shown on the main thread and becomes tunnelRunning;
            // if several are UP, the last one iterated wins.
            if (tunnel.state == Tunnel.State.UP) {
                withContext(Dispatchers.Main.immediate) {
                    activity.setConnectViewState(tunnel.state)

                    activity.tunnelRunning = tunnel
                }
            }
        }
    }
}
