/*
 * Robolectric tests of the activity's device, storage, network and location helpers. Each test
 * gets a fresh activity from TestEnv.launch, which clears the SDK's static state, starts the local
 * test servers and runs the activity through setup. Results sent to the game are read back from
 * the recorded Unity messages, and asynchronous work is driven by idling the main looper, through
 * idleUntil for the HTTP case.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.location.*;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.obvifen.TestEnv;
import com.obvifen.stubserver.StubServer;
import com.obvifen.x3dgame.X3DGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndFilesTest {

    @Test
    public void deviceScreenAndBattery() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        // ANDROID_ID is written after launch, so for "a1b2" to come back getOsType must read it
        // when called.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", a.getOsType());
        assertTrue(a.getDeviceModel().endsWith(Build.MODEL));
        assertEquals("35", a.getSdkVersion());
        assertEquals(a.getResources().getDisplayMetrics().densityDpi, a.getDPI());
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, a.getScreenMetricsWidth(), 0);
        // Level 30 of scale 60 is expected as 50, so the level is reported as a percentage: 30 *
        // 100 / 60 = 50.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // level is read.
        TestEnv.idle();
        assertEquals(50, a.GetBatteryLevel());
    }

    @Test
    public void languageIsSavedAndApplied() {
        X3DGameActivity a = TestEnv.launch();
        assertFalse(a.getLocalLanguage().isEmpty());
        a.saveLanguage("zh-CN");
        assertEquals("zh-CN", a.getLocalLanguage());
        // the next start applies the saved language
        X3DGameActivity b = TestEnv.launch();
        // Only the language part "zh" of the saved "zh-CN" is checked, in the configuration of an
        // activity built after the save.
        assertEquals("zh", b.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void assetsExportKeepsExistingFileUnlessOverride() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        String root = a.getSdcardRootPath();
        // The trailing slash lets file names be appended directly, as the paths below do.
        assertTrue(root.endsWith("/"));
        byte[] asset = a.readBytesFromAssets("engineinfo.json");
        assertNull(a.readBytesFromAssets("no_such_asset"));
        File out = new File(root + "engineinfo.json");
        assertTrue(a.exportResourceFile("engineinfo.json", false));
        assertArrayEquals(asset, Files.readAllBytes(out.toPath()));
        // Overwriting the export shows that an export with override false leaves an existing file
        // untouched yet still returns true, while override true rewrites it with the asset bytes.
        Files.write(out.toPath(), "old".getBytes());
        assertTrue(a.exportResourceFile("engineinfo.json", false));
        assertEquals("old", new String(Files.readAllBytes(out.toPath())));
        assertTrue(a.exportResourceFile("engineinfo.json", true));
        assertArrayEquals(asset, Files.readAllBytes(out.toPath()));
        // The second argument is a subfolder under the root, so the copy lands at root +
        // "copy/engineinfo.json".
        assertTrue(a.exportResourceFile2OtherPath("engineinfo.json", "copy", false));
        assertTrue(new File(root + "copy/engineinfo.json").exists());
        // A missing asset gives false even when override is set.
        assertFalse(a.exportResourceFile("no_such_asset", true));
    }

    @Test
    public void zipKeepsRelativePaths() throws Exception {
        X3DGameActivity a = TestEnv.launch();
        File dir = new File(a.getFilesDir(), "logs/sub");
        dir.mkdirs();
        Files.write(new File(dir, "b.txt").toPath(), "b".getBytes());
        Files.write(new File(dir.getParentFile(), "a.txt").toPath(), "a".getBytes());
        File zip = new File(a.getCacheDir(), "logs.zip");
        // The parent logs folder is zipped, so entry names are relative to it: logs/a.txt becomes
        // a.txt and logs/sub/b.txt becomes sub/b.txt, and the exact set shows there are no folder
        // entries.
        a.ZipFolder(dir.getParent(), zip.getPath());
        Set<String> names = new HashSet<>();
        new ZipFile(zip).stream().forEach(e -> names.add(e.getName()));
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "sub/b.txt")), names);
    }

    @Test
    public void getRequestSendsBodyOrFailure() {
        X3DGameActivity a = TestEnv.launch();
        StubServer server = StubServer.get();
        server.route("/base_lib/get", req -> "pong " + req.param("q"));
        // Both requests report on separate message names in an order that is not fixed, so the
        // wait below checks both counts.
        a.DoGetRequest(server.url("/base_lib/get?q=1"));
        a.DoGetRequest(server.url("/base_lib/missing"));
        TestEnv.idleUntil(() -> TestEnv.messages("OnDoGetRequestFail").size() == 1
                && TestEnv.messages("OnDoGetRequest").size() == 1);
        assertEquals("pong 1", TestEnv.messages("OnDoGetRequest").get(0));
        // An unrouted path answers 404, which reaches the game as the text "HTTP 404" on the
        // failure message.
        assertEquals("HTTP 404", TestEnv.messages("OnDoGetRequestFail").get(0));
    }

    @Test
    public void locationFixAndDistance() {
        X3DGameActivity a = TestEnv.launch();
        // The permission is granted before startUpdatingLocation, so the updates start with
        // location access in place.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.startUpdatingLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestEnv.idle();
        // A new fix sets the pending flag, and it stays set until the caller clears it with
        // setPendingUpdate(false).
        assertTrue(a.isPendingUpdate());
        assertEquals(31.5, a.getLatitude(), 1e-9);
        assertEquals(121.25, a.getLongitude(), 1e-9);
        a.setPendingUpdate(false);
        assertFalse(a.isPendingUpdate());
        a.stopUpdatingLocation();
        // one degree of longitude on the equator
        assertEquals(111195, a.calcGPSDistance(0, 0, 0, 1), 1);
    }
}
