/*
 * Shows a new tunnel state on the main thread, resetting the activity's ticks to zero only when
 * the state is UP.
 */
package com.wireguard.android.activity

import com.wireguard.android.backend.Tunnel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StateChangedTask(private val activity: NewActivity, private val newState: Tunnel.State) {
    suspend fun run() {
        withContext(Dispatchers.Main.immediate) {
            activity.setConnectViewState(newState)

            if (newState === Tunnel.State.UP) {
                activity.ticks = 0
            }

        }
    }
}
