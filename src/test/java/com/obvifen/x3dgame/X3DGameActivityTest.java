package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvifen.TestEnv;
import com.obvifen.base_lib.ResUtil;
import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.stubserver.CommonServerStub;
import com.obvifen.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Start-up, the exit paths and the server config's switches, through the activity as the game uses it. */
@RunWith(RobolectricTestRunner.class)
public class X3DGameActivityTest {

    @Test
    public void startupTellsTheGameAndShowsTheBackgroundUntilItsTimerRuns() {
        X3DGameActivity a = TestEnv.launch();
        assertEquals(1, TestEnv.messages("OnStart").size());
        assertEquals(1, TestEnv.messages("OnResume").size());
        for (String[] m : UnityPlayer.messages) {
            assertEquals("GameMain", m[0]);
        }

        Dialog background = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof ImageView && ((ImageView) content).getDrawable() != null) {
                background = d;
            }
        }
        assertNotNull(background);
        Dialog shown = background;
        TestEnv.idleUntil(() -> !shown.isShowing());
        TestEnv.idle();
        assertNull(a.getFragmentManager().findFragmentByTag("BackgroundDialog"));
    }

    @Test
    public void backKeyConfirmsUnlessTheScriptTakesTheExit() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        assertFalse(PlatformHelper.isSdkExit());

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals(a.getString(ResUtil.getString(a, "x3dgameactivity_ifsurequit")),
                shadowOf(confirm).getMessage().toString());
        // Its ok sends QuitGame and then calls System.exit, which would end the test JVM: not clicked.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestEnv.idle();
        assertFalse(confirm.isShowing());
        assertTrue(TestEnv.messages("QuitGame").isEmpty());

        assertNull(a.CallPlatformFunc("SetExitFlag", "true", ""));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
        List<String> calls = TestEnv.messages("CallScriptFunc");
        assertEquals(1, calls.size());
        JSONObject call = new JSONObject(calls.get(0));
        assertEquals("exit_game", call.getString("func"));
        assertEquals("", call.getString("param"));
    }

    @Test
    public void lostStatisticsArePostedWhenTheServerConfigOpensThem() throws Exception {
        CommonServerStub.openLostRate = 1;
        try {
            X3DGameActivity a = TestEnv.launch();
            TestEnv.init(a);
            Field rate = BinderLayer.class.getDeclaredField("qdCommonLostStatisticsEnable");
            rate.setAccessible(true);
            TestEnv.idleUntil(() -> {
                try {
                    return rate.getInt(PlatformInterfaceDelegation.getBinder()) == 1;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            a.CallPlatformFunc("DoCallFunc", "{\"type\":1101,\"ac\":\"enter_login\"}", "");
            TestEnv.idleUntil(() -> !StubServer.get().requests("/comsdk/lost").isEmpty());
            JSONObject ditch = StubServer.get().requests("/comsdk/lost").get(0).data().getJSONObject("ditchSdkData");
            assertEquals("enter_login", ditch.getString("ac"));
        } finally {
            CommonServerStub.openLostRate = 0;
        }
    }

    @Test
    public void theNextStartPostsTheLastRunsLogWhenTheServerConfigEnablesIt() {
        CommonServerStub.logcatEnable = true;
        try {
            TestEnv.launch();
            TestEnv.idleUntil(() -> "true".equals(QdConfig.get(QdConfig.Qd_LogCat_Enabled)));
            assertTrue(StubServer.get().requests("/comsdk/logcat").isEmpty());
            TestEnv.launch();
            TestEnv.idleUntil(() -> !StubServer.get().requests("/comsdk/logcat").isEmpty());
            assertTrue(StubServer.get().requests("/comsdk/logcat").get(0).param("last_comsdk.log").contains("initAll"));
        } finally {
            CommonServerStub.logcatEnable = false;
        }
    }
}
