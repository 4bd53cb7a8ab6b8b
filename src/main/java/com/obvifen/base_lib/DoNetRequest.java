/*
 * Runs each GET on its own thread named "DoGetRequest" and hands the outcome to CallbackToGame on
 * the activity's UI thread, so init must be called with an activity before any request. Only a 200
 * reply counts as success, and its body is read whole.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET for the game on a background thread. The body goes to the game as "OnDoGetRequest",
 * a failure (an error status or an exception) as "OnDoGetRequestFail".
 */
public class DoNetRequest {
    private static final String TAG = "DoNetRequest";
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void DoGetRequest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = "OnDoGetRequest";
                String msg;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows ten seconds to connect and ten for each read; running out of time
                    // throws, and that is reported as a failure.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        msg = readAll(conn.getInputStream());
                    } else {
                        name = "OnDoGetRequestFail";
                        // Example: a 404 reply sends "HTTP 404" under the fail name.
                        msg = "HTTP " + code;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "DoGetRequest " + url, e);
                    name = "OnDoGetRequestFail";
                    msg = String.valueOf(e);
                } finally {
                    // The connection is released on every path, including after an exception.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Copied into final locals so the UI-thread runnable can capture them.
                final String n = name;
                final String m = msg;
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackToGame.send(n, m);
                    }
                });
            }
        }, "DoGetRequest").start();
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Unity3DHelper.copy(in, out);
        in.close();
        // The body is decoded as UTF-8 whatever charset the server named.
        return out.toString("UTF-8");
    }
}
