/*
 * Calls the platform functions that X3DGameActivity registers through CallPlatformFunc, the same
 * string entry point the game uses, on an activity from TestEnv.launch. Each test checks the
 * returned string and, where the function acts on the window or the game, its effect: window
 * brightness, messages sent to the game under "CallScriptFunc", or the latest alert dialog.
 * TestEnv.idle runs the main looper after calls whose effect is posted rather than applied at
 * once.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.graphics.Insets;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.obvifen.TestEnv;
import com.obvifen.base_lib.ResUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/** The platform functions that X3DGameActivity.onCreate registers, called as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class PlatformFuncTest {

    /**
     * Idling before the read lets a posted window change land; otherwise the old brightness would
     * be read.
     */
    private static float brightness(X3DGameActivity a, String func) {
        a.CallPlatformFunc(func, "", "");
        TestEnv.idle();
        return a.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void lightFollowsTheDefaultAndBadJsonKeepsIt() {
        X3DGameActivity a = TestEnv.launch();
        // With no default set, SetLight gives 0.5 × 0.3 = 0.15; after a default of 200 it gives
        // 200 / 255 × 0.3 ≈ 0.235.
        assertEquals(0.5f * 0.3f, brightness(a, "SetLight"), 1e-6);
        assertEquals("yes", a.CallPlatformFunc("SetDefaultLigt", "{\"defaultl\":200}", ""));
        assertEquals(200 / 255f * 0.3f, brightness(a, "SetLight"), 1e-6);
        // Unparseable JSON still answers "yes" but leaves the default at 200, as the next check
        // shows.
        assertEquals("yes", a.CallPlatformFunc("SetDefaultLigt", "{defaultl:", ""));
        assertEquals(200 / 255f * 0.3f, brightness(a, "SetLight"), 1e-6);
        // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, which hands brightness back
        // to the system setting.
        assertEquals(-1f, brightness(a, "ResetLight"), 0);
    }

    @Test
    public void deviceQueriesAnswer() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "pkg.name/.Cls");
        // Only the package part before the slash of "pkg.name/.Cls" is expected.
        assertEquals("pkg.name", a.CallPlatformFunc("GetInputMethod", "", ""));
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertTrue(version != null && !version.isEmpty());
        assertEquals(version, a.CallPlatformFunc("GetVersion", "", ""));
        // 0.0 here because TestEnv.reset zeroed sNotchLengthFloat and this window got no cutout.
        assertEquals("0.0", a.CallPlatformFunc("GetNotchLength", "", ""));
        // In landscape the notch is on a side: the device gives the insets before the first layout.
        X3DGameActivity notched = Robolectric.buildActivity(X3DGameActivity.class).create().get();
        notched.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(87, 0, 0, 0), null, null, null, null)).build());
        assertEquals("87.0", notched.CallPlatformFunc("GetNotchLength", "", ""));
        assertEquals("false", a.CallPlatformFunc("PushServiceIsWork", "", ""));
        // An unregistered name reaches PlatformInterfaceManager's null answer.
        assertNull(a.CallPlatformFunc("NoSuchFunc", "", ""));
    }

    @Test
    public void checkIllegalAppReportsARunningProcessAndWarns() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = "com.cheat.speeder:remote";
        shadowOf(a.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));

        // The argument names no running process, so nothing is reported and no dialog appears.
        assertNull(a.CallPlatformFunc("CheckIllegalApp", "com.other.tool", ""));
        assertTrue(TestEnv.messages("CallScriptFunc").isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Names are split on '#'; "cheat.speeder" occurs within "com.cheat.speeder:remote", so one
        // CatchIllegalApp call carries it and a warning shows.
        assertNull(a.CallPlatformFunc("CheckIllegalApp", "com.other.tool#cheat.speeder", ""));
        List<String> calls = TestEnv.messages("CallScriptFunc");
        assertEquals(1, calls.size());
        JSONObject call = new JSONObject(calls.get(0));
        assertEquals("CatchIllegalApp", call.getString("func"));
        assertEquals("cheat.speeder", call.getString("param"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(a.getString(ResUtil.getString(a, "x3dgameactivity_checkcheat")),
                shadowOf(warning).getMessage().toString());
    }
}
