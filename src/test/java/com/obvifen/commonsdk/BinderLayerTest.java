/*
 * Tests BinderLayer under Robolectric by launching X3DGameActivity, running SDK init, and then
 * reflectively putting FakePlatform into the binder's platformSdk field, so calls bound for the
 * platform are recorded instead of carried out. Tests drive the binder from the game side, through
 * CallPlatformFunc JSON commands, OpenPay and Logout. They drive it from the platform side by
 * firing result codes into the binder's proxy callback. Answers the game receives are read back
 * with TestEnv.sdkResults by type code, and network traffic from StubServer's recorded requests.
 * The order launch, init, then swap matters, because the binder is read from
 * PlatformInterfaceDelegation's static sBinder only after init.
 */
package com.obvifen.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obvifen.TestEnv;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.tip.TipDialog;
import com.obvifen.commonsdk.util.HttpRequestUtil;
import com.obvifen.stubserver.StubServer;
import com.obvifen.x3dgame.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.X3DGameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class BinderLayerTest {
    private X3DGameActivity activity;
    private BinderLayer binder;
    /**
     * JUnit builds a new test instance for every test, so each test starts with an empty calls
     * list and no payParams.
     */
    private final FakePlatform platform = new FakePlatform();

    /** Stands in for the channel platform: records what BinderLayer asks; a logout is reported at once. */
    static class FakePlatform extends ComSDKAbstract {
        /**
         * Entry-point names in call order; tests compare its toString, so "[pay]" means exactly
         * one pay call and nothing else.
         */
        final List<String> calls = new ArrayList<String>();
        Map<String, Object> payParams;

        FakePlatform() {
            super(null, null);
        }

        @Override
        public void doopenPay(Map<String, Object> params, ICommonCallback callback) {
            calls.add("pay");
            payParams = params;
        }

        @Override
        public void dologout(String username, ICommonCallback callback) {
            calls.add("logout");
            // Answers with code 120 and status 0 inside dologout itself, so the binder's logout
            // handling runs before activity.Logout returns, and the test can count 120 answers
            // without idling.
            callback.commonCallFunc(120, 0, "", null);
        }

        @Override
        public void doOpenCommonLogin(ICommonCallback callback) {
            calls.add("login");
        }

        @Override
        public void CheckoutSelect() {
            calls.add("anti");
        }
    }

    /**
     * Pass null as obj to read a static field, as initSdk does for sBinder; private fields are
     * opened with setAccessible.
     */
    private static Object field(Class<?> cls, Object obj, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    /**
     * Goes through the same entry the game uses, with method name "DoCallFunc" and an empty third
     * argument; the return value is the immediate string answer.
     */
    private String call(String json) {
        return activity.CallPlatformFunc("DoCallFunc", json, "");
    }

    @Before
    public void initSdk() throws Exception {
        activity = TestEnv.launch();
        TestEnv.init(activity);
        // The binder is read only after init, so the swap below replaces the platform on the
        // instance the activity actually uses.
        binder = (BinderLayer) field(PlatformInterfaceDelegation.class, null, "sBinder");
        Field f = BinderLayer.class.getDeclaredField("platformSdk");
        f.setAccessible(true);
        f.set(binder, platform);
    }

    /** The platform reports a login (115) with this channel bundle; answers the game's login data. */
    private JSONObject login(String... keyValues) throws Exception {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        // Counting earlier answers first lets a test log in twice and still read the answer to
        // this call, not the earlier one.
        int before = TestEnv.sdkResults(115).size();
        // Status 0 reports a successful platform login; results are read right after with no
        // idling, so only a 115 answer produced during this call is seen, and otherwise null is
        // returned.
        binder.getProxyCallback().commonCallFunc(115, 0, "", bundle);
        List<JSONObject> logins = TestEnv.sdkResults(115);
        return logins.size() > before ? logins.get(before).getJSONObject("data") : null;
    }

    private void pay(int amount) {
        // The amount also forms the game order id, so pay(6) sends "o6", which the pay test later
        // finds as comsdkPayExt1.
        activity.OpenPay(amount, 0, 0, 0, 0, 0, "o" + amount, "钻石", amount + "钻石", "b", 1f, "", "", "", "", "");
    }

    @Test
    public void repeatedInitAnswers100Again() {
        // initSdk already ran init once, so this second init must yield a second 100 answer rather
        // than being dropped.
        call("{\"type\":1,\"appid\":\"1001\",\"appkey\":\"key1001\"}");
        assertEquals(2, TestEnv.sdkResults(100).size());
    }

    @Test
    public void loginIsValidatedByServerAndForceSdkUidSwapsIds() throws Exception {
        // The channel bundle is sent to /comsdk/login under ditchSdkData with game id 1001 in the
        // query; the game then gets the server's common uid as uid, the platform's u1 as sdk_uid,
        // and a token and time, and the common uid is kept in QdConfig.
        JSONObject data = login("uid", "u1");
        StubServer.Request req = StubServer.get().requests("/comsdk/login").get(0);
        assertEquals("u1", req.data().getJSONObject("ditchSdkData").getString("uid"));
        assertTrue(req.query.contains("ng_game_id=1001"));
        String commonUid = data.getString("uid");
        assertNotEquals("u1", commonUid);
        assertEquals("u1", data.getString("sdk_uid"));
        assertFalse(data.getString("comsdk_token").isEmpty());
        assertFalse(data.getString("comsdk_time").isEmpty());
        assertEquals(commonUid, QdConfig.get(QdConfig.Qd_ComSdk_UID));

        ((Properties) field(QdPlatInfo.class, QdPlatInfo.getInstance(), "settings")).setProperty("ForceSDKUID", "true");
        // With ForceSDKUID set to "true" in QdPlatInfo's settings, the same login swaps ids: uid
        // becomes the platform's u1 and the common uid moves to comsdk_uid.
        data = login("uid", "u1");
        assertEquals("u1", data.getString("uid"));
        assertEquals(commonUid, data.getString("comsdk_uid"));
    }

    @Test
    public void withoutForcedValidationPlatformUidReachesGameAsIs() throws Exception {
        ((Properties) field(QdPlatInfo.class, QdPlatInfo.getInstance(), "settings")).setProperty("ForceValidateUserInfo", "false");
        JSONObject data = login("uid", "u5");
        assertEquals("u5", data.getString("uid"));
        assertEquals("u5", ComSDKAbstract.UID);
        assertTrue(StubServer.get().requests("/comsdk/login").isEmpty());
    }

    @Test
    public void rejectedLoginShowsFailureAndNeverReachesGame() throws Exception {
        // A bundle with only plat_user_name is refused: no 115 reaches the game, so login returns
        // null, and a TipDialog shows the failure text instead.
        assertEquals(null, login("plat_user_name", "nobody"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipDialog && dialog.isShowing());
        TextView content = dialog.findViewById(TipDialog.getId(activity, "obvifen_content_tv"));
        assertEquals("登录失败: 登录验证失败", content.getText().toString());
    }

    @Test
    public void sendGetSendsMessageAsQueryOfGet() throws Exception {
        // The message travels as the GET query, and the stub reads its data parameter back as
        // JSON; 5000 is the timeout in milliseconds.
        String answer = HttpRequestUtil.sendGet(StubServer.get().url("/comsdk/phone"), "data={\"phone\":\"138\"}", 5000);
        StubServer.Request req = StubServer.get().requests("/comsdk/phone").get(0);
        assertEquals("GET", req.method);
        assertEquals("138", req.data().getString("phone"));
        assertEquals(0, new JSONObject(answer).getInt("code"));
    }

    @Test
    public void payGetsPayNumberBeforePlatformOpensPay() throws Exception {
        // The binder first asks /comsdk/payno with the game's price in cpData, and only then calls
        // the platform's pay, passing the returned CP order and the game order.
        pay(6);
        JSONObject cp = StubServer.get().requests("/comsdk/payno").get(0).data().getJSONObject("cpData");
        assertEquals("6", cp.getString("price"));
        assertEquals("[pay]", platform.calls.toString());
        assertTrue(((String) platform.payParams.get("comsdkOrder")).startsWith("CP"));
        assertEquals("o6", platform.payParams.get("comsdkPayExt1"));
    }

    @Test
    public void payLimitIsToastUntil4004ThenType4000() throws Exception {
        // 2000 is over the single-pay limit; before any 4004 command the limit only shows a toast
        // and sends no 4000.
        pay(2000);
        TestEnv.idle();
        assertEquals("单笔充值不能超过1000元", ShadowToast.getTextOfLatestToast());
        assertTrue(TestEnv.sdkResults(4000).isEmpty());

        // After type 4004 the same over-limit pay is reported to the game as a 4000 answer with
        // type "1" and the limit text; in both cases the platform's pay is never called.
        call("{\"type\":4004}");
        pay(2000);
        JSONObject limit = TestEnv.sdkResults(4000).get(0).getJSONObject("data");
        assertEquals("单笔充值不能超过1000元", limit.getString("pay_msg"));
        assertEquals("1", limit.getString("type"));
        assertTrue(platform.calls.isEmpty());
    }

    @Test
    public void logoutIsIgnoredAfterLogout() {
        activity.Logout("u");
        // The second Logout comes after the first finished, so the platform sees one logout and
        // the game gets one 120.
        activity.Logout("u");
        assertEquals("[logout]", platform.calls.toString());
        assertEquals(1, TestEnv.sdkResults(120).size());
    }

    @Test
    public void antiAddictionZeroAnswers4002With5001() throws Exception {
        // With anti_addiction "0" in the login bundle, type 4002 is answered from the login data
        // as 5001, with user_type "1", gift_qualification "0" and the bundle's value inside
        // datatocp, without calling the platform's CheckoutSelect.
        login("uid", "u3", "anti_addiction", "0");
        call("{\"type\":4002}");
        JSONObject data = TestEnv.sdkResults(5001).get(0).getJSONObject("data");
        assertEquals("1", data.getString("user_type"));
        assertEquals("0", data.getString("gift_qualification"));
        assertEquals("0", new JSONObject(data.getString("datatocp")).getString("anti_addiction"));
        assertTrue(platform.calls.isEmpty());
    }

    @Test
    public void serverConfigSavesPerformanceUrlAndNextCallIsPosted() {
        String perf = StubServer.get().url("/comsdk/perf");
        // Waits until the server config fetched during init has stored the performance URL, then
        // checks it was also persisted to the QdConfig.STORE preferences.
        TestEnv.idleUntil(() -> perf.equals(QdConfig.get(QdConfig.Qd_Performance_Post_URL)));
        assertEquals(perf, activity.getSharedPreferences(QdConfig.STORE, Context.MODE_PRIVATE)
                .getString(QdConfig.Qd_Performance_Post_URL, null));

        // Type 3000 must then produce a request to that URL whose body names
        // Action_Qd_On_Load_Resource.
        call("{\"type\":3000}");
        TestEnv.idleUntil(() -> {
            for (StubServer.Request r : StubServer.get().requests("/comsdk/perf")) {
                if (r.body.contains("Action_Qd_On_Load_Resource")) {
                    return true;
                }
            }
            return false;
        });
    }
}
