/*
 * Tests the Webus plugin through type 1100 commands whose webusAction names the call; answers come
 * back as type 1200 with callback_type set to the action name plus "Result". Commands go through
 * PluginsTest.call, which idles after each one, so answers are counted right after. One test edits
 * the plugin manager's pluginParams by reflection before init to make the checks fail. The chat
 * page is read from the latest dialog's text1 view, which shows the role entered with type 2101
 * until a logout.
 */
package com.obvifen.plugin;

import static com.obvifen.plugin.PluginsTest.call;
import static com.obvifen.plugin.PluginsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.obvifen.TestEnv;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.x3dgame.X3DGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Type 1100 with a webusAction, and the calls that reach the Webus plugin and its SDK. */
@RunWith(RobolectricTestRunner.class)
public class WebusPluginTest {

    /**
     * The action is put into the JSON unescaped, so it must not contain quotes.
     */
    private static void webus(X3DGameActivity a, String action) {
        call(a, "{\"type\":1100,\"webusAction\":\"" + action + "\"}");
    }

    private static String page() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The chat page's text is read from its android.R.id.text1 view.
        return ((TextView) d.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void checksComeBackAs1200AndPreLoginReplaysTheLastGoodStatus() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        TestEnv.init(a);
        // Each check yields one 1200 answer with code 1, in the order sent.
        webus(a, "checkWebusStatus");
        webus(a, "checkSvipStatus");
        webus(a, "checkMessageAmount");
        List<JSONObject> results = TestEnv.sdkResults(1200);
        assertEquals(3, results.size());
        String[] types = {"checkWebusStatusResult", "checkSvipStatusResult", "checkMessageAmountResult"};
        for (int i = 0; i < 3; i++) {
            JSONObject data = results.get(i).getJSONObject("data");
            assertEquals(types[i], data.getString("callback_type"));
            assertEquals(1, data.getInt("code"));
        }

        // OpenLogin adds a fourth 1200, a replay of checkWebusStatusResult, the last check that
        // succeeded.
        a.OpenLogin();
        TestEnv.idle();
        assertEquals(4, TestEnv.sdkResults(1200).size());
        assertEquals("checkWebusStatusResult", TestEnv.sdkResults(1200).get(3).getJSONObject("data").getString("callback_type"));
    }

    @Test
    public void aFailedCheckShowsTheToastAndSendsNothing() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> params = (Map<String, Map<String, String>>)
                field(QdPluginsManager.getInstance(), "pluginParams").get(QdPluginsManager.getInstance());
        // The Webus entry of the manager's live pluginParams map loses gameKey before init, so
        // checkWebusStatus fails: a toast with code 0 is shown and no 1200 is sent.
        params.get("Webus").remove("gameKey");
        TestEnv.init(a);
        webus(a, "checkWebusStatus");
        assertTrue(TestEnv.sdkResults(1200).isEmpty());
        assertEquals("客服插件错误,checkWebusStatusResult code is 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getWebusParamAnswersFromTheParamsAndAnUnknownActionSendsNothing() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        TestEnv.init(a);
        // An unknown action sends nothing, while getWebusParam answers with the gameId and gameKey
        // nested under data.
        webus(a, "noSuchAction");
        assertTrue(TestEnv.sdkResults(1200).isEmpty());

        webus(a, "getWebusParam");
        JSONObject data = TestEnv.sdkResults(1200).get(0).getJSONObject("data");
        assertEquals("getWebusParamResult", data.getString("callback_type"));
        assertEquals("1001", data.getJSONObject("data").getString("gameId"));
        assertEquals("webuskey1001", data.getJSONObject("data").getString("gameKey"));
    }

    @Test
    public void enterServerAndLogoutReachTheWebusSdk() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        TestEnv.init(a);
        // Role data from type 2101 appears on the chat page; the page text is also the assertion
        // message.
        call(a, "{\"type\":2101,\"sid\":\"s7\",\"rid\":\"r9\",\"platformUserId\":\"u42\","
                + "\"roleLevel\":30,\"roleName\":\"剑客\",\"vip\":2}");
        webus(a, "showChatPage");
        assertTrue(page(), page().contains("剑客") && page().contains("s7"));

        // After Logout the page shows that no server has been entered.
        a.Logout("u42");
        TestEnv.idle();
        webus(a, "showChatPage");
        assertEquals("在线客服\n未进入服务器", page());
    }
}
