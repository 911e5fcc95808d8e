/*
 * Runs the real start-up path under Robolectric with native graphics. The test starts the local
 * config server and grants storage permissions first, then builds the splash and waits for the
 * intent it fires. That intent is then used to build MainActivity. The test asserts that three
 * home rows are drawn, each screen is saved as a PNG, and it passes only when the third row's
 * image has actually been painted.
 */
package com.dornemex.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.dynamic.activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the launcher activity, then the screen it opens, each printed and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void splashOpensMain() throws Exception {
        Harness.startConfigServer();
        // Without these grants the splash finishes and starts nothing, as the splash test's
        // denied-permission case shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Harness.screenshot(splash);
        Intent next = Harness.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the splash fired is passed on, so MainActivity starts exactly as the splash
        // launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // The wait covers both the row count and the third row's centre pixel, because images load
        // after layout.
        assertTrue(Harness.idleUntil(() -> rows.getChildCount() == 3
                && Harness.centerColor(rows.getChildAt(2).findViewById(R.id.item)) == 0xFF7043));
        Harness.screenshot(main);
    }
}
