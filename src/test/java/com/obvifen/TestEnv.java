package com.obvifen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.stubserver.AdReportStub;
import com.obvifen.stubserver.StubServer;
import com.obvifen.x3dgame.X3DGameActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests and the host example: starts the stand-in servers on localhost, points the
 * SDK's URL fields at them, clears the SDK's process-wide state between tests, and launches the
 * activity the way Android does.
 */
public class TestEnv {

    /** Starts the stand-in servers once and points every SDK URL at them. */
    public static StubServer start() {
        StubServer server = StubServer.get();
        // --- commonsdk (common server) ---
        com.obvifen.stubserver.CommonServerStub.install(server);
        // Every QdConfig URL, main and backup, to its path on this server, without the query that
        // each BinderLayer's initAll appends.
        for (Field f : com.obvifen.commonsdk.configure.QdConfig.class.getFields()) {
            if (f.getName().matches(".*Url(_backup)?")) {
                try {
                    String url = ((String) f.get(null)).split("\\?")[0];
                    f.set(null, server.url(url.replaceFirst("^https?://[^/]+", "")));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // --- plugins (ad report) ---
        com.obvifen.stubserver.AdReportStub.install(server);
        // --- login SDK and platform (login server, cashier) ---
        com.obvifen.stubserver.LoginServerStub.install(server);
        com.obvifen.stubserver.CashierStub.install(server);
        cn.obvifen.sdk.login.utils.HttpReq.LoginUrl = server.url(com.obvifen.stubserver.LoginServerStub.LOGIN);
        cn.obvifen.sdk.login.utils.HttpReq.RealUrl = server.url(com.obvifen.stubserver.LoginServerStub.REAL);
        cn.obvifen.sdk.login.utils.HttpReq.SwitchUrl = server.url(com.obvifen.stubserver.LoginServerStub.SWITCH);
        cn.obvifen.sdk.login.utils.HttpReq.AntiUrl = server.url(com.obvifen.stubserver.LoginServerStub.ANTI);
        com.obvifen.platinfo.api.ComSDKPlatform.CashierUrl = server.url(com.obvifen.stubserver.CashierStub.PAY);
        return server;
    }

    /** Clears the static state that the SDK keeps for the life of the process. */
    public static void reset() {
        UnityPlayer.messages.clear();
        // --- x3dgame / base_lib ---
        com.obvifen.x3dgame.PlatformInterfaceDelegation.exit_flag = false;
        setStatic(X3DGameActivity.class, "sNotchLengthFloat", 0f);
        setStatic(X3DGameActivity.class, "batteryReceiver", null);
        // --- commonsdk ---
        com.obvifen.commonsdk.QdLooper.stopAllLooper();
        com.obvifen.commonsdk.log.ObvifenLoggerHelper.Destroy();
        Object[] binderStatics = {"isLogoutSuccess", false, "open_pview", "close", "web_type", "", "MessageNum", 1,
                "jsonLoginDataToCP", null, "SdkCodeFlag", "", "Sditchid", "0", "NoCom", false, "isAnti", "1",
                "uidS", "", "isSendAppList", "1", "phoneNum", "", "openreal", "", "isAntiGift", "",
                "real_board", "1", "isInitSuccess", false, "openPayLimit", false};
        for (int i = 0; i < binderStatics.length; i += 2) {
            setStatic(com.obvifen.commonsdk.BinderLayer.class, (String) binderStatics[i], binderStatics[i + 1]);
        }
        for (String f : new String[]{"AppId", "AppKey", "UID"}) {
            setStatic(com.obvifen.commonsdk.ComSDKAbstract.class, f, null);
        }
        setStatic(com.obvifen.commonsdk.QdPlatInfo.class, "instance", null);
        setStatic(com.obvifen.commonsdk.util.QdDeviceInfo.class, "instance", null);
        setStatic(com.obvifen.commonsdk.configure.QdConfig.class, "values", new java.util.HashMap<String, String>());
        setStatic(com.obvifen.stubserver.CommonServerStub.class, "paid",
                new java.util.concurrent.ConcurrentHashMap<String, String>());
        setStatic(com.obvifen.stubserver.CommonServerStub.class, "seen",
                java.util.concurrent.ConcurrentHashMap.newKeySet());
        StubServer.get().requests.removeIf(r -> r.path.startsWith("/comsdk/"));
        // --- plugins ---
        setStatic(com.obvifen.commonsdk.QdPluginsManager.class, "instance", null);
        setStatic(com.obvifen.plugin.TouTiao.QdPlugin.class, "mContext", null);
        for (String f : new String[]{"mContext", "mBinder", "webusSDK", "checkWebusStatusResultBundle",
                "gameId", "gameKey", "platformId", "ditchId"}) {
            setStatic(com.obvifen.plugin.Webus.QdPlugin.class, f, null);
        }
        StubServer.get().requests.removeIf(r -> r.path.equals(com.obvifen.stubserver.AdReportStub.PATH));
        // --- login SDK and platform ---
        // (ComSDKAbstract's AppId, AppKey and UID are cleared in the commonsdk block above.)
        setStatic(cn.obvifen.sdk.QdSdkManager.class, "instance", null);
        setStatic(cn.obvifen.sdk.entity.ObvifenBaseInfo.class, "instance", null);
        setStatic(cn.obvifen.sdk.common.utils.LoginSwitchManage.class, "instance", null);
        setStatic(cn.obvifen.sdk.login.view.RealViewMust.class, "callback", null);
        setStatic(cn.obvifen.sdk.login.view.RealViewMust.class, "mContext", null);
        StubServer.get().requests.removeIf(r -> r.path.startsWith("/login/") || r.path.startsWith("/cashier/"));
    }

    public static X3DGameActivity launch() {
        reset();
        StubServer server = start();
        // Bugly's crash report server, and TouTiao's report URL once the plugin is loaded.
        CrashReport.setServerUrl(server.url("/bugly"));
        X3DGameActivity activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        try {
            Field plugins = QdPluginsManager.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            Object touTiao = ((Map<?, ?>) plugins.get(QdPluginsManager.getInstance())).get("TouTiao");
            if (touTiao != null) {
                Field reportUrl = touTiao.getClass().getDeclaredField("reportUrl");
                reportUrl.setAccessible(true);
                reportUrl.set(touTiao, server.url(AdReportStub.PATH));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return activity;
    }

    /** The game's SDK init (type 1), waiting for its answer (100) so that none arrives later. */
    public static void init(X3DGameActivity activity) {
        activity.CallPlatformFunc("DoCallFunc", "{\"type\":1,\"appid\":\"1001\",\"appkey\":\"key1001\"}", "");
        idleUntil(() -> !sdkResults(100).isEmpty());
    }

    /** Sets a static field by name, whatever its access. */
    public static void setStatic(Class<?> cls, String field, Object value) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(cls.getName() + "." + field, e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The payloads of every message sent to the game under this name, oldest first. */
    public static List<String> messages(String name) {
        List<String> out = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(name)) {
                    out.add(m[2]);
                }
            }
        }
        return out;
    }

    /** The SDK results of this type that reached the game, as sent by the destination callback. */
    public static List<JSONObject> sdkResults(int type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String m : messages("SdkCallback")) {
            try {
                JSONObject json = new JSONObject(m);
                if (json.getInt("type") == type) {
                    out.add(json);
                }
            } catch (Exception e) {
                throw new AssertionError(m, e);
            }
        }
        return out;
    }
}
