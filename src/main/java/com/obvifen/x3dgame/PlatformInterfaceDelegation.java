/*
 * Builds the process-wide BinderLayer and wires the game's named calls to it. Init stores the
 * binder in sBinder, where PlatformHelper.call and the registered functions find it, and gives it
 * a callback that turns each SDK result into JSON and sends it to the game through CallbackToGame.
 * Init then registers nine functions with PlatformInterfaceManager: two generic request routes
 * that strip "type" from the JSON and pass the rest as params, three setters for extra maps and
 * the version, three feature queries, and SetExitFlag. Calling Init again replaces sBinder and
 * registers the functions again under the same names, replacing the earlier ones.
 */
package com.obvifen.x3dgame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.base_lib.CallbackToGame;
import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ICommonCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Makes the one BinderLayer, whose results go to the game as "SdkCallback"
 * {"type","status","des","data":{bundle}}, and registers the platform functions by which the game
 * reaches the rest of it.
 */
public class PlatformInterfaceDelegation {
    private static final String TAG = "PlatformInterfaceDelegation";

    /** Set by the script (SetExitFlag): the back key then calls the script's exit_game. */
    public static boolean exit_flag = false;

    /**
     * Written only by Init and null until then, which is what makes PlatformHelper.call drop
     * requests; the registered functions read it without a null check and are registered in Init
     * only after it is set.
     */
    private static BinderLayer sBinder;

    static BinderLayer getBinder() {
        return sBinder;
    }

    public static void Init(Activity activity) {
        sBinder = new BinderLayer(activity, new ICommonCallback() {
            @Override
            public void commonCallFunc(int type, int status, String des, Bundle bundle) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", type);
                    json.put("status", status);
                    // des defaults to empty text because org.json's put with a null value removes
                    // the key instead of storing it; e.g. type 1, status 0, des null and a null
                    // bundle send {"type":1,"status":0,"des":"","data":{}}.
                    json.put("des", des == null ? "" : des);
                    json.put("data", toJson(bundle));
                    CallbackToGame.send("SdkCallback", json.toString());
                } catch (JSONException e) {
                    // put rejects non-finite doubles, so a NaN or infinite value in the bundle
                    // drops the whole result with only this log line.
                    Log.e(TAG, "SdkCallback " + type + ": " + e);
                }
            }
        });

        PlatformInterfaceManager manager = PlatformInterfaceManager.Instance();
        // jsonData {"type":N, ...params}: doCallFunc(N, ret, params, null), answers ret[1].
        manager.RegistPlatformFunc("DoCallFunc", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                JSONObject json = parse(jsonData);
                if (json == null || !json.has("type")) {
                    return null;
                }
                // optInt coerces the value, so text "7" becomes 7 and a non-numeric type becomes
                // 0; a request is sent either way.
                int type = json.optInt("type");
                // Removing "type" keeps it out of the params, e.g. {"type":1,"appid":"1001"} sends
                // type 1 with {appid=1001}.
                json.remove("type");
                // No Runnable is passed; the answer is whatever doCallFunc left in ret[1], or null
                // when it left nothing or no binder exists.
                return PlatformHelper.call(type, PlatformHelper.toMap(json), null)[1];
            }
        });
        // jsonData {"type":N, ...params}: answers doReturnFunc(N, params, extra).
        manager.RegistPlatformFunc("doReturnFunc", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                JSONObject json = parse(jsonData);
                if (json == null || !json.has("type")) {
                    return null;
                }
                int type = json.optInt("type");
                json.remove("type");
                // extra is passed straight from the caller and is not read from the JSON.
                return sBinder.doReturnFunc(type, PlatformHelper.toMap(json), extra);
            }
        });
        // jsonData: a JSON object of strings.
        manager.RegistPlatformFunc("AddPayExtra", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                // Null or malformed JSON reaches the binder as a null map, because parse logs and
                // returns null and toStringMap passes null through.
                sBinder.AddPayExtra(toStringMap(parse(jsonData)));
                return null;
            }
        });
        manager.RegistPlatformFunc("AddLoginSuccessExtra", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                sBinder.AddLoginSuccessExtra(toStringMap(parse(jsonData)));
                return null;
            }
        });
        // jsonData: the version itself.
        manager.RegistPlatformFunc("SetSdkVersion", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                // The raw text is passed on without parsing.
                sBinder.SetSdkVersion(jsonData);
                return null;
            }
        });
        manager.RegistPlatformFunc("isOpenAnti", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                return sBinder.isOpenAnti();
            }
        });
        manager.RegistPlatformFunc("isOpenWebus", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                return sBinder.isOpenWebus();
            }
        });
        manager.RegistPlatformFunc("isOpenSelectBind", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                return sBinder.isOpenSelectBind();
            }
        });
        // jsonData "true" or "false".
        manager.RegistPlatformFunc("SetExitFlag", new PlatformInterface() {
            public String PlatformFunc(String jsonData, String extra) {
                // Anything other than "true" in any case, including null, clears the flag.
                exit_flag = Boolean.parseBoolean(jsonData);
                return null;
            }
        });
    }

    /**
     * Null and unparsable text end at the same log line and both give null; a parse failure is
     * caught and falls through to it.
     */
    private static JSONObject parse(String jsonData) {
        if (jsonData != null) {
            try {
                return new JSONObject(jsonData);
            } catch (JSONException e) {
                // logged below
            }
        }
        Log.e(TAG, "not a JSON object: " + jsonData);
        return null;
    }

    private static Map<String, String> toStringMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text: numbers give their decimal form, nested
            // objects their JSON, and a JSON null the text "null".
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** The bundle's entries; a nested Bundle becomes a nested object, a null bundle {}. */
    static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Nested Bundles recurse; values that JSONObject.wrap cannot convert come back as
                // null, and put with null leaves the key out, so such an entry is missing from
                // data instead of failing the send.
                json.put(key, value instanceof Bundle ? toJson((Bundle) value) : JSONObject.wrap(value));
            }
        }
        return json;
    }
}
