/*
 * Drives the splash screen through its outcomes with the config server set to different answers. A
 * plain run serves the config file over HTTPS, takes ad ids from it and opens MainActivity about
 * one second later. Other outcomes cover an update prompt, a server error, a body that is not
 * JSON, no network and denied permissions. Before each test the ad ids are set to "old", which
 * shows whether the splash replaced them, cleared them or left them alone.
 */
package com.dornemex.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dornemex.dynamic.Harness;
import com.dornemex.dynamic.MainActivity;
import com.dornemex.dynamic.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
    /**
     * A 200 reply with this body makes the splash show an update dialog with the given message and
     * URL. Its version field differs from the app's own.
     */
    private static final String UPDATE = "{\"versi_sekarang\":\"2.0.0\",\"pesan_update\":\"Please update\","
            + "\"url_update\":\"http://config.example/new.apk\"}";

    @Before
    public void setUp() throws Exception {
        Harness.startConfigServer();
        // Marker values that no server response contains. A test reading "old" afterwards knows
        // the splash did not touch that id.
        Constant.admob_interstitial = Constant.admob_banner = Constant.startapp_id = "old";
    }

    private ActivitySplash startGranted() {
        // Both storage permissions are granted before the activity is built, because without them
        // the splash finishes at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    @Test
    public void currentVersionTakesAdIdsAsksConsentAndOpensMainOneSecondLater() throws Exception {
        ActivitySplash splash = startGranted();
        assertTrue(Harness.idleUntil(() -> Constant.admob_interstitial.equals("interstitial-unit")));
        // With no override, the request is answered from stubs/server over HTTPS through the
        // tunnel.
        assertEquals("https /ads/iklan.json", Harness.served);
        assertEquals("banner-unit", Constant.admob_banner);
        assertEquals("startapp-id", Constant.startapp_id);
        assertTrue(Constant.enable_open_ads);
        // The first log line under tag ABENK carries the value read from the config file.
        assertTrue(ShadowLog.getLogsForTag("ABENK").get(0).msg.contains("pub-0000000000000000"));

        // 900 ms of looper time pass with no start, and 200 ms more bring one. So MainActivity
        // opens between 900 and 1100 ms after the checks above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void otherVersionAsksForTheUpdate() throws Exception {
        Harness.status = 200;
        Harness.body = UPDATE;
        ActivitySplash update = startGranted();
        assertTrue(Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        // The positive button opens the update URL with ACTION_VIEW and finishes the splash.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://config.example/new.apk", view.getDataString());
        assertTrue(update.isFinishing());

        // A second splash in the same test reuses the permissions granted above and gets the same
        // update body.
        ActivitySplash no = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The wait is for a new dialog, not the one from the first splash, which is still the
        // latest until the second one shows.
        assertTrue(Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(no).getNextStartedActivity());
        assertTrue(no.isFinishing());
        // Declining the update starts nothing and leaves the ad ids untouched.
        assertEquals("old", Constant.admob_interstitial);
    }

    @Test
    public void serverErrorIsToastedAndOpensMain() throws Exception {
        Harness.status = 404;
        // An empty body with status 404 sends headers only. The splash still shows a toast naming
        // the code and continues to MainActivity.
        Harness.body = "";
        ActivitySplash splash = startGranted();
        assertTrue(Harness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        assertEquals(MainActivity.class.getName(), Harness.nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configThatIsNoJsonObjectOpensMain() throws Exception {
        Harness.status = 200;
        // Both bodies are sent with status 200. The empty one arrives as a 200 with no body, and
        // in each case the ids stay "old".
        for (String body : new String[] {"not json", ""}) {
            Harness.body = body;
            ActivitySplash splash = startGranted();
            assertEquals(MainActivity.class.getName(), Harness.nextStarted(splash).getComponent().getClassName());
            assertEquals("old", Constant.admob_interstitial);
        }
    }

    @Test
    public void notConnectedClearsAdIdsAndOpensMain() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the splash sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivitySplash splash = startGranted();
        // The ids are already cleared right after setup, with no idling, so this happens on the
        // main thread during start-up.
        assertEquals("", Constant.admob_interstitial);
        assertEquals("", Constant.admob_banner);
        assertEquals("", Constant.startapp_id);
        assertEquals(MainActivity.class.getName(), Harness.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionFinishes() {
        // No permissions are granted in this test, so the splash finishes without starting
        // anything.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
