/*
 * Stand-in for the VPN device: a Robolectric shadow of the tunnel library's GoBackend, whose wg-go
 * native library and VpnService cannot run on the JVM. Robolectric runs (tests and the README's
 * start) put it in place through robolectric.properties. It keeps each tunnel's state, one tunnel
 * up at a time as the device does, and counts the traffic that a run adds through addTraffic.
 */
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@Implements(GoBackend.class)
public class GoBackendStub {
    private Tunnel current;
    private Config currentConfig;
    private final Map<Key, long[]> traffic = new HashMap<>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected synchronized Set<String> getRunningTunnelNames() {
        Set<String> names = new TreeSet<>();
        if (current != null) names.add(current.getName());
        return names;
    }

    @Implementation
    protected synchronized Tunnel.State getState(Tunnel tunnel) {
        return tunnel == current ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    @Implementation
    protected synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics statistics = new Statistics();
        if (tunnel != current) return statistics;
        for (Peer peer : currentConfig.getPeers()) {
            long[] counts = traffic.getOrDefault(peer.getPublicKey(), new long[2]);
            statistics.add(peer.getPublicKey(), counts[0], counts[1], 0);
        }
        return statistics;
    }

    @Implementation
    protected synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        if (state == Tunnel.State.TOGGLE) state = getState(tunnel) == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        if (state == Tunnel.State.UP) {
            if (current != null && current != tunnel) current.onStateChange(Tunnel.State.DOWN);
            current = tunnel;
            currentConfig = config;
            traffic.clear();
        } else if (tunnel == current) {
            current = null;
        }
        tunnel.onStateChange(state);
        return state;
    }

    /** Counts bytes received and sent through a peer of the running tunnel, as the device would. */
    public synchronized void addTraffic(Key peer, long received, long sent) {
        long[] counts = traffic.computeIfAbsent(peer, key -> new long[2]);
        counts[0] += received;
        counts[1] += sent;
    }
}
