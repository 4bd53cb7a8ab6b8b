package com.obvifen.base_lib;

import android.util.Log;

/**
 * Delivers messages to the game. The engine side joins itself with setSender; until then a
 * message is only logged.
 */
public class CallbackToGame {
    private static final String TAG = "CallbackToGame";

    public interface Sender {
        void send(String name, String msg);
    }

    private static Sender sSender;

    public static void setSender(Sender sender) {
        sSender = sender;
    }

    public static void send(String name, String msg) {
        Log.i(TAG, "send " + name + ": " + msg);
        if (sSender != null) {
            sSender.send(name, msg);
        }
    }
}
