package com.obvifen.x3dgame;

import android.util.Log;

import com.obvifen.base_lib.CallbackToGame;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform functions the game calls by name, and the way back to the game's script.
 */
public class PlatformInterfaceManager {
    private static final String TAG = "PlatformInterfaceManager";
    private static PlatformInterfaceManager sInstance;
    private final Map<String, PlatformInterface> mFuncs = new HashMap<String, PlatformInterface>();

    public static synchronized PlatformInterfaceManager Instance() {
        if (sInstance == null) {
            sInstance = new PlatformInterfaceManager();
        }
        return sInstance;
    }

    /** A later registration under the same name replaces the earlier one. */
    public synchronized void RegistPlatformFunc(String funcName, PlatformInterface func) {
        mFuncs.put(funcName, func);
    }

    /** The answer of the function registered under funcName; null for an unknown name. */
    public String CallPlatformFunc(String funcName, String jsonData, String extra) {
        PlatformInterface func;
        synchronized (this) {
            func = mFuncs.get(funcName);
        }
        if (func == null) {
            Log.e(TAG, "unknown platform func: " + funcName);
            return null;
        }
        return func.PlatformFunc(jsonData, extra);
    }

    /** Calls funcName of the game's script with param: message "CallScriptFunc" {"func","param"}. */
    public void CallScriptFunc(String funcName, String param) {
        try {
            JSONObject json = new JSONObject();
            json.put("func", funcName);
            json.put("param", param);
            CallbackToGame.send("CallScriptFunc", json.toString());
        } catch (JSONException e) {
            Log.e(TAG, "CallScriptFunc " + funcName + ": " + e);
        }
    }
}
