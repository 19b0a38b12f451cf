/*
 * Switches one tunnel up when checked is true and down otherwise, on behalf of the activity. On
 * failure the user sees a long toast from error_up or error_down, the error is logged with its
 * throwable, and the connect view is set back.
 */
package com.wireguard.android.activity

import android.util.Log
import android.widget.Toast

import co.hotspot.vpn.R

import com.wireguard.android.backend.Tunnel
import com.wireguard.android.model.ObservableTunnel
import com.wireguard.android.util.ErrorMessages

import kotlinx.coroutines.CancellationException

class SetTunnelStateResultTask(
    private val activity: NewActivity,
    private val tunnel: ObservableTunnel,
    private val checked: Boolean
) {
    suspend fun run() {
        // Cancellation propagates; any other failure ends in a toast, a log entry and a view reset
        // instead of leaving this method.
        try {
            Log.i("xxoo", "setTunnelStateWithPermissionsResult tunnel=$tunnel, checked=$checked")

            tunnel.setStateAsync(if (checked) Tunnel.State.UP else Tunnel.State.DOWN)

        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (throwable: Throwable) {
            // ErrorMessages maps the throwable to the format argument for the string, which is
            // picked by the requested direction, not by the current state.
            val error = ErrorMessages[throwable]
            val messageResId =
                if (checked) R.string.error_up else R.string.error_down
            val message = activity.getString(messageResId, error)
            val duration = Toast.LENGTH_LONG

            Toast.makeText(
                activity,
                message,
                duration
            ).show()

            Log.e(
                "WireGuard/BaseFragment-xxoo",
                message,
                throwable
            )

            // Show the state the tunnel stayed in.
            activity.setConnectViewState(if (!checked) Tunnel.State.UP else Tunnel.State.DOWN)
        }
    }
}
