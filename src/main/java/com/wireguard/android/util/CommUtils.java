/*
 * Network helpers for the account screens. getDeviceId supplies the ANDROID_ID sent as d_id, and
 * commitData performs one blocking POST per call, so callers run it off the main thread.
 */
package com.wireguard.android.util;

import android.provider.Settings;

import co.hotspot.vpn.R;

import com.wireguard.android.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CommUtils {
    public static String getDeviceId() {
        return Settings.Secure.getString(Application.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** POSTs the form string args to the server's action and returns the response body. */
    public static String commitData(String action, String args) throws IOException {
        // The action name is appended directly to the configured server URL string, for example
        // "sign_in".
        URL url = new URL(Application.get().getString(R.string.server_url) + action);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Connecting and each read give up after 10000 ms, and the failure surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is sent as UTF-8 exactly as given, so callers must have percent-encoded
                // the values already.
                out.write(args.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws an IOException for an HTTP error status, so only success
            // bodies are returned.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; the > 0 test ends the loop there.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            connection.disconnect();
        }
    }
}
