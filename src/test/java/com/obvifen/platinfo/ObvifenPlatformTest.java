/*
 * Drives the platform's own login, real-name, pay, logout and anti-addiction flows end to end
 * through its real dialogs, with the login, cashier and common servers answered by stubs. No
 * platform is replaced here: tests type into and click views found by ResUtil ids, and read what
 * the game receives via TestEnv.sdkResults. setUp only launches the activity; each test calls
 * init() itself, so stub settings such as setMustReal can be made before it. The shared login
 * field holds the dialog that find and type reach, and is reassigned whenever a test captures a
 * newer dialog.
 */
package com.obvifen.platinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.obvifen.TestEnv;
import com.obvifen.commonsdk.ComSDKAbstract;
import com.obvifen.plugin.PluginsTest;
import com.obvifen.stubserver.CashierStub;
import com.obvifen.stubserver.LoginServerStub;
import com.obvifen.stubserver.StubServer;
import com.obvifen.x3dgame.X3DGameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ObvifenPlatformTest {
    /**
     * Per the real-name tests, the form accepts ADULT_ID as an adult's number and MINOR_ID as a
     * minor's.
     */
    private static final String ADULT_ID = "11010519491231002X";
    private static final String MINOR_ID = "110105201501010017";
    private X3DGameActivity activity;
    /**
     * The dialog that find and type work on; it stays the same object while the login form
     * switches to the real-name form inside it.
     */
    private Dialog login;

    @Before
    public void setUp() {
        activity = TestEnv.launch();
    }

    private void init() {
        TestEnv.init(activity);
    }

    private String call(String json) {
        return activity.CallPlatformFunc("DoCallFunc", json, "");
    }

    private View find(String name) {
        // Returns null when the dialog has no view with that id, which realName waits on and the
        // cancel test asserts.
        return login.findViewById(ResUtil.getId(activity, name));
    }

    private void type(String name, String text) {
        ((EditText) find(name)).setText(text);
    }

    /** Opens the login dialog and signs in with the account. */
    private void signIn(String user, String password) {
        // The dialog is captured only after idling, once OpenLogin has shown it.
        activity.OpenLogin();
        TestEnv.idle();
        login = ShadowDialog.getLatestDialog();
        type("obvifen_login_account", user);
        type("obvifen_login_password", password);
        find("obvifen_login_btn").performClick();
    }

    private JSONObject result(int type) throws Exception {
        // Waits for at least one answer of the type and returns the first one's data, so tests
        // expecting a second answer wait for size 2 themselves.
        TestEnv.idleUntil(() -> !TestEnv.sdkResults(type).isEmpty());
        return TestEnv.sdkResults(type).get(0).getJSONObject("data");
    }

    private void toast(String text) {
        TestEnv.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in as the account without real-name and fills the form that comes up. */
    private void realName(String name, String id) {
        // Per these tests, the login stub sends "newbie" to the real-name form, and "player"
        // straight through.
        signIn("newbie", "pass123");
        // The real-name fields appear in the same dialog after the sign-in answer, so the test
        // polls for them.
        TestEnv.idleUntil(() -> find("obvifen_real_name") != null);
        type("obvifen_real_name", name);
        type("obvifen_real_iden", id);
        find("cc_real_confirm").performClick();
    }

    @Test
    public void loginReachesGameWithCommonUidAndWrongPasswordToasts() throws Exception {
        init();
        // A wrong password only toasts and sends no 115; the dialog stays open, so the password is
        // retyped and the button clicked again in the same dialog.
        signIn("player", "wrong");
        toast("账号或密码错误");
        assertTrue(TestEnv.sdkResults(115).isEmpty());
        type("obvifen_login_password", "pass123");
        find("obvifen_login_btn").performClick();
        // The game gets the stub's 10001 as sdk_uid and the common uid as uid, equal to
        // ComSDKAbstract.UID, and the dialog closes.
        JSONObject data = result(115);
        assertEquals("10001", data.getString("sdk_uid"));
        assertEquals("player", data.getString("plat_user_name"));
        assertNotEquals("10001", data.getString("uid"));
        assertEquals(ComSDKAbstract.UID, data.getString("uid"));
        assertFalse(login.isShowing());
    }

    @Test
    public void realNameFormRejectsBadNameAndIdAndCancelGoesBackToNewLogin() {
        init();
        realName("Zhang", ADULT_ID);
        // A Latin name is refused first, with nine_namenil.
        assertEquals(TipMessSingle.nine_namenil, ShadowToast.getTextOfLatestToast());
        type("obvifen_real_name", "张三");
        // This number differs from ADULT_ID only in its last character and is refused with
        // nine_numbernil; neither refusal reaches the server.
        type("obvifen_real_iden", "110105194912310021");
        find("cc_real_confirm").performClick();
        assertEquals(TipMessSingle.nine_numbernil, ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.get().requests(LoginServerStub.REAL).isEmpty());

        // Cancel toasts nine_cancle, removes the form and returns to a login form with an empty
        // account field.
        find("cancle_new_real_cc").performClick();
        assertEquals(TipMessSingle.nine_cancle, ShadowToast.getTextOfLatestToast());
        assertNull(find("obvifen_real_name"));
        assertEquals("", ((TextView) find("obvifen_login_account")).getText().toString());
    }

    @Test
    public void adultRealNameIsCheckedCommittedThenLogsIn() throws Exception {
        init();
        // An adult's form is sent twice, first with action "check" and then "commit", after which
        // newbie is logged in and nine_success is toasted.
        realName("张三", ADULT_ID);
        assertEquals("newbie", result(115).getString("plat_user_name"));
        assertEquals(TipMessSingle.nine_success, ShadowToast.getTextOfLatestToast());
        assertEquals("check", StubServer.get().requests(LoginServerStub.REAL).get(0).param("action"));
        assertEquals("commit", StubServer.get().requests(LoginServerStub.REAL).get(1).param("action"));
    }

    @Test
    public void minorSeesTeenagerDialogBeforeCommit() throws Exception {
        init();
        realName("李小明", MINOR_ID);
        // For a minor, the flow stops after the check request until the teenager dialog's OK is
        // clicked; only then come the commit and the 115.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TeenagerConfirmDialog);
        assertEquals(1, StubServer.get().requests(LoginServerStub.REAL).size());
        Dialog teen = ShadowDialog.getLatestDialog();
        teen.findViewById(ResUtil.getId(activity, "obvifen_teenager_ok")).performClick();
        assertEquals("newbie", result(115).getString("plat_user_name"));
        assertEquals("commit", StubServer.get().requests(LoginServerStub.REAL).get(1).param("action"));
    }

    @Test
    public void mandatoryRealNameSkipClosesActivity() {
        // With real name made mandatory before init, type 4003 opens the form with the skip button
        // visible, and skipping it finishes the activity.
        LoginServerStub.setMustReal(true);
        init();
        call("{\"type\":4003}");
        TestEnv.idle();
        login = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, find("pass_new_real_cc").getVisibility());
        find("pass_new_real_cc").performClick();
        assertEquals(TipMessSingle.nine_cancle, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutForgetsAccount() throws Exception {
        init();
        signIn("player", "pass123");
        result(115);
        // Type 12 answers "1" while an account is signed in and "0" once the logout's 120 has
        // arrived.
        assertEquals("1", call("{\"type\":12}"));
        activity.Logout("player");
        result(120);
        assertEquals("0", call("{\"type\":12}"));
    }

    @Test
    public void userPanelSwitchIsLogoutThenReplayedOnOpenLogin() throws Exception {
        init();
        // The user panel opens the login dialog titled for switching accounts; signing in there
        // yields only a 120 logout, and the held login is given to the game as 115 on the next
        // OpenLogin.
        activity.OpenUserPanel();
        TestEnv.idle();
        login = ShadowDialog.getLatestDialog();
        assertEquals("切换账号", ((TextView) find("obvifen_login_title")).getText().toString());
        type("obvifen_login_account", "player");
        type("obvifen_login_password", "pass123");
        find("obvifen_login_btn").performClick();
        result(120);
        assertTrue(TestEnv.sdkResults(115).isEmpty());
        activity.OpenLogin();
        assertEquals("10001", result(115).getString("sdk_uid"));
    }

    @Test
    public void payIsReportedNotPaidUnlessTheCashierHasItPaid() throws Exception {
        init();
        // With no order paid at the cashier, the game gets 1001 with a CP order and no 1000.
        activity.OpenPay(6, 0, 0, 0, 0, 0, "T1", "钻石", "60钻石", "", 1f, "", "", "", "", "");
        JSONObject data = result(1001);
        assertTrue(data.getString("order").startsWith("CP"));
        assertTrue(TestEnv.sdkResults(1000).isEmpty());

        // The next order is predicted as the previous number plus one, for example CP41 becoming
        // CP42, and marked paid before the second pay, so that pay is reported as 1000 with that
        // order and price "6".
        String next = "CP" + (Integer.parseInt(data.getString("order").substring(2)) + 1);
        CashierStub.markPaid(next);
        activity.OpenPay(6, 0, 0, 0, 0, 0, "T2", "钻石", "60钻石", "", 1f, "", "", "", "", "");
        JSONObject paid = result(1000);
        assertEquals(next, paid.getString("order"));
        assertEquals("6", paid.getString("price"));
    }

    @Test
    public void firstLoginOfAnAccountIsRegisteredOnce() throws Exception {
        init();
        signIn("player", "pass123");
        result(115);
        // The first login of player sends exactly one REGISTER report, with uid 10001 and
        // register_method "mobile".
        List<Map<String, String>> register = PluginsTest.reports("REGISTER");
        assertEquals(1, register.size());
        assertEquals("10001", register.get(0).get("uid"));
        assertEquals("mobile", new JSONObject(register.get(0).get("data")).getString("register_method"));

        activity.Logout("player");
        result(120);
        signIn("player", "pass123");
        TestEnv.idleUntil(() -> TestEnv.sdkResults(115).size() == 2);
        // Logging out and in again as the same account adds no second REGISTER.
        assertEquals(1, PluginsTest.reports("REGISTER").size());
    }

    @Test
    public void realNameFormOfTheGameCommitsForTheSignedInAccount() throws Exception {
        init();
        signIn("player", "pass123");
        result(115);
        // Type 4003 while signed in opens the form for the current account: the commit carries
        // user "player", and a second 115 follows.
        call("{\"type\":4003}");
        TestEnv.idle();
        login = ShadowDialog.getLatestDialog();
        type("obvifen_real_name", "张三");
        type("obvifen_real_iden", ADULT_ID);
        find("cc_real_confirm").performClick();
        TestEnv.idleUntil(() -> TestEnv.sdkResults(115).size() == 2);
        StubServer.Request commit = StubServer.get().requests(LoginServerStub.REAL).get(1);
        assertEquals("commit", commit.param("action"));
        assertEquals("player", commit.param("user"));
    }

    @Test
    public void antiAddictionStateIsAnsweredAs5001() throws Exception {
        init();
        signIn("player", "pass123");
        result(115);
        call("{\"type\":4002}");
        // For player the 5001 answer has gift_qualification "1", and datatocp carries user_type.
        JSONObject data = result(5001);
        assertEquals("1", data.getString("user_type"));
        assertEquals("1", data.getString("gift_qualification"));
        assertTrue(data.getString("datatocp").contains("user_type"));
    }

    @Test
    public void canSelectServerReturnsParamsAs2001() throws Exception {
        init();
        // The serverId of the 4001 command comes back unchanged in the 2001 answer.
        call("{\"type\":4001,\"serverId\":\"7\"}");
        assertEquals("7", result(2001).getString("serverId"));
    }
}
