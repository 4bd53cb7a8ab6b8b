/*
 * Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints each message and keeps it,
 * so that the host example and the tests can see what the game was sent.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {object, method, msg}, oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String object, String method, String msg) {
        System.out.println("UnitySendMessage " + object + "." + method + "(" + msg + ")");
        messages.add(new String[]{object, method, msg});
    }
}
