/*
 * Resolves which tunnel to switch and then either launches the VPN permission prompt or hands off
 * directly to the activity's state change. It waits for the tunnel list and the backend and marks
 * the tunnel as running. Before the prompt, it stores the tunnel and direction as pending.
 */
package com.wireguard.android.activity

import android.net.VpnService
import android.util.Log

import com.wireguard.android.Application
import com.wireguard.android.backend.GoBackend

class SetTunnelStateTask(
    private val activity: NewActivity,
    private val name: String?,
    private val checked: Boolean
) {
    suspend fun run() {
        val tunnels = Application.getTunnelManager().tunnels.await()

        // A null name picks the last used tunnel. An unknown name, or no last tunnel, gives null
        // and ends the task without changes.
        val tunnel = if (name != null) tunnels[name] else Application.getTunnelManager().lastUsedTunnel

        Log.i("xxoo", "set tunnel state tunnel=$tunnel, tunnel up = $checked")

        if (tunnel == null) {
            return
        }

        activity.tunnelRunning = tunnel

        val backend = Application.get().futureBackend.await()

        // Only GoBackend is asked for permission; other backends go straight through.
        val intent = if (backend is GoBackend) VpnService.prepare(activity) else null

        // VPN permission is still missing: remember the request and ask for it first.
        if (intent != null) {
            activity.pendingTunnel = tunnel
            activity.pendingTunnelUp = checked
            activity.permissionActivityResultLauncher.launch(intent, null)
        } else {
            activity.setTunnelStateWithPermissionsResult(tunnel, checked)
        }
    }
}
