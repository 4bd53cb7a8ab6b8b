/*
 * Launches the activity, runs init, and checks from the recorded requests that both plugins exist
 * and that the TouTiao plugin's reports have the expected forms. Reports are found by filtering
 * the requests recorded for AdReportStub.PATH on their form "type" parameter. The call, field and
 * reports helpers are shared by WebusPluginTest and ObvifenPlatformTest.
 */
package com.obvifen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvifen.TestEnv;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.stubserver.AdReportStub;
import com.obvifen.stubserver.CommonServerStub;
import com.obvifen.stubserver.StubServer;
import com.obvifen.x3dgame.X3DGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The plugins as SDK init loads them, and the TouTiao plugin's reports to the ad report stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * Idling after the command lets answers posted to the main looper arrive before the caller
     * checks them.
     */
    static void call(X3DGameActivity a, String json) {
        a.CallPlatformFunc("DoCallFunc", json, "");
        TestEnv.idle();
    }

    /**
     * Takes a Class for a static field or an instance for its own class's field; the caller does
     * the get, passing null for a static one.
     */
    static Field field(Object o, String name) throws Exception {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The forms of the reports of this type that reached the ad report stand-in. */
    public static List<Map<String, String>> reports(String type) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        // Requests come in recorded order, so index 0 is the earliest report of the type.
        for (StubServer.Request r : StubServer.get().requests(AdReportStub.PATH)) {
            if (type.equals(r.param("type"))) {
                out.add(r.form());
            }
        }
        return out;
    }

    @Test
    public void initCreatesBothPluginsAndReportsStartApp() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        TestEnv.init(a);
        // After init both plugins are registered and the Webus plugin's static webusSDK is set.
        assertTrue(QdPluginsManager.getInstance().judgeExistPlugin("TouTiao"));
        assertTrue(QdPluginsManager.getInstance().judgeExistPlugin("Webus"));
        assertTrue(field(com.obvifen.plugin.Webus.QdPlugin.class, "webusSDK").get(null) != null);

        List<Map<String, String>> start = reports("START_APP");
        // Init sends exactly one START_APP report, whose data JSON holds the app name, channel and
        // aid.
        assertEquals(1, start.size());
        assertEquals("market_report_sdk_log", start.get(0).get("ac"));
        assertEquals("1", start.get(0).get("channel_id"));
        JSONObject stats = new JSONObject(start.get(0).get("data"));
        assertEquals("x3dgame", stats.getString("app_name"));
        assertEquals("obvifen", stats.getString("channel"));
        assertEquals(100001, stats.getInt("aid"));
    }

    @Test
    public void payChecksTheOrderAndAPaidOrderReportsEventPay() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        TestEnv.init(a);
        // The pay answer 117 carries the TouTiao dsp_type and the money, but no EVENT_PAY is sent
        // while the order is unpaid.
        a.OpenPay(6, 0, 0, 0, 0, 0, "cp-1", "钻石", "60钻石", "", 1f, "", "", "", "", "");
        TestEnv.idleUntil(() -> !TestEnv.sdkResults(117).isEmpty());
        JSONObject order = TestEnv.sdkResults(117).get(0).getJSONObject("data");
        assertEquals("toutiao", order.getString("dsp_type"));
        assertEquals("6", order.getString("money"));
        assertTrue(reports("EVENT_PAY").isEmpty());

        // Once the common server stub has the order paid for 6, EVENT_PAY is reported with the
        // amount and is_paid true under heder_custom.
        CommonServerStub.markPaid(order.getString("order"), "6");
        TestEnv.idleUntil(() -> !reports("EVENT_PAY").isEmpty());

        Map<String, String> pay = reports("EVENT_PAY").get(0);
        JSONObject custom = new JSONObject(pay.get("data")).getJSONObject("heder_custom");
        assertEquals(6, custom.getInt("total_currency_amount"));
        assertTrue(custom.getBoolean("is_paid"));
    }
}
