/*
 * Keeps the process-wide backend and tunnel manager. onCreate first publishes the singleton. It
 * then completes futureBackend with a new GoBackend, or with whatever construction threw, so every
 * awaiter resumes either way. The TunnelManager is built after that, and its tunnel loading awaits
 * the same deferred.
 */
package com.wireguard.android

import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.model.TunnelManager
import kotlinx.coroutines.CompletableDeferred

class Application : android.app.Application() {
    val futureBackend = CompletableDeferred<Backend>()
    private lateinit var tunnelManager: TunnelManager

    override fun onCreate() {
        super.onCreate()
        instance = this
        try {
            futureBackend.complete(GoBackend(applicationContext))
        } catch (e: Throwable) {
            futureBackend.completeExceptionally(e)
        }
        tunnelManager = TunnelManager(this)
    }

    companion object {
        /**
         * Because this is lateinit, get and getTunnelManager throw
         * UninitializedPropertyAccessException if they are called before onCreate has run.
         */
        private lateinit var instance: Application

        @JvmStatic
        fun get() = instance

        @JvmStatic
        fun getTunnelManager() = instance.tunnelManager
    }
}
