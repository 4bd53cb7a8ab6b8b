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
import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvifen.TestEnv;
import com.obvifen.base_lib.ResUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Start-up, the exit paths and the SDK bridge, through the activity as the game uses it. */
@RunWith(RobolectricTestRunner.class)
public class X3DGameActivityTest {

    @Test
    public void startupTellsTheGameAndShowsTheBackgroundForFiveSeconds() {
        long start = System.currentTimeMillis();
        X3DGameActivity a = TestEnv.launch();
        assertEquals(1, TestEnv.messages("OnStart").size());
        assertEquals(1, TestEnv.messages("OnResume").size());
        for (String[] m : UnityPlayer.messages) {
            assertEquals("GameMain", m[0]);
        }

        DialogFragment back = (DialogFragment) a.getFragmentManager().findFragmentByTag("BackgroundDialog");
        Dialog dialog = back.getDialog();
        assertTrue(dialog.isShowing());
        ImageView image = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
        TestEnv.idleUntil(() -> !dialog.isShowing());
        assertTrue(System.currentTimeMillis() - start >= 5000);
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
    public void sdkRequestsReachBinderLayerAndAnswersReachTheGame() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        TestEnv.init(a);
        JSONObject init = TestEnv.sdkResults(100).get(0);
        assertEquals(0, init.getInt("status"));
        assertTrue(init.get("data") instanceof JSONObject);

        // A type that fills ret answers with ret[1]: not signed in yet.
        assertEquals("0", a.CallPlatformFunc("DoCallFunc", "{\"type\":12,\"username\":\"\"}", ""));
        assertNull(a.CallPlatformFunc("DoCallFunc", "not json", ""));

        // The activity's requests go through PlatformHelper: a logout comes back as 120.
        a.Logout("player1");
        TestEnv.idleUntil(() -> !TestEnv.sdkResults(120).isEmpty());
    }
}
