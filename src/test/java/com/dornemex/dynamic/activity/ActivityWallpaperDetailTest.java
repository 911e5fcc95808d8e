/*
 * Robolectric tests that open the wallpaper detail activity on a folder name and check it through
 * its views. They cover the slider's page count and counter at both ends, the toast for a folder
 * not in assets, the intent that sets the shown asset as wallpaper, the PNG that sharing writes,
 * and when interstitial ads are asked for. Each test builds a fresh activity through open, so no
 * state carries over between tests. Native graphics mode lets the drawn slider pixels and the
 * shared bitmap be read back.
 */
package com.dornemex.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dornemex.dynamic.Harness;
import com.dornemex.dynamic.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityWallpaperDetailTest {

    /**
     * Passes the name under FOLDER_NAME and runs setup(), which drives the activity through
     * create, start, resume and visible before the test reads its views.
     */
    private static ActivityWallpaperDetail open(String name) {
        return Robolectric.buildActivity(ActivityWallpaperDetail.class,
                new Intent().putExtra("FOLDER_NAME", name)).setup().get();
    }

    @Test
    public void pagesTheFolderAndCountsWithinItsEnds() throws Exception {
        ActivityWallpaperDetail detail = open("sky.png");
        ViewPager pager = detail.findViewById(R.id.image_slider);
        TextView count = detail.findViewById(R.id.textCount);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", count.getText().toString());
        // Waits until the first image has actually been drawn, judged by the colour at the
        // slider's centre, before paging.
        assertTrue(Harness.idleUntil(() -> Harness.centerColor(pager) == 0x81D4FA));

        Harness.click(detail.findViewById(R.id.menuPrev));
        assertEquals("1/3", count.getText().toString());
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            Harness.click(detail.findViewById(R.id.menuNext));
        }
        assertEquals("3/3", count.getText().toString());
        assertEquals(2, pager.getCurrentItem());
        Harness.click(detail.findViewById(R.id.menuPrev));
        assertEquals("2/3", count.getText().toString());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void unknownFolderIsToasted() {
        open("moon.png");
        assertEquals("Folder moon tidak ada di assets.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setSetsTheShownAssetAsWallpaper() throws Exception {
        ActivityWallpaperDetail detail = open("sky.png");
        Harness.click(detail.findViewById(R.id.menuNext));
        Harness.click(detail.findViewById(R.id.menuSet));
        Intent set = Harness.nextStarted(detail);
        assertEquals("sky2.png", set.getStringExtra("IMAGE_URL"));
        assertEquals("sky", set.getStringExtra("IMAGE_PATH"));

        Bitmap asset = BitmapFactory.decodeStream(detail.getAssets().open("SubWallpaper/sky/sky2.png"));
        Harness.assertSetsWallpaper(set, asset);
    }

    @Test
    public void shareSendsThePageAsPng() throws Exception {
        ActivityWallpaperDetail detail = open("sky.png");
        Intent share = Harness.share(detail);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.dornemex.dynamic.provider", stream.getAuthority());
        File png = new File(Environment.getExternalStorageDirectory(), "images/image.png");
        View pager = detail.findViewById(R.id.image_slider);
        Bitmap shared = BitmapFactory.decodeStream(new FileInputStream(png));
        assertEquals(pager.getWidth(), shared.getWidth());
        assertEquals(pager.getHeight(), shared.getHeight());
    }

    @Test
    public void adsComeOnTheTwentiethPressAndTheThirtyFifthBack() {
        ActivityWallpaperDetail detail = open("sky.png");
        LinearLayout ads = detail.findViewById(R.id.ll_ads);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        for (int i = 1; i < 20; i++) {
            // Odd i clicks Prev and even i clicks Next, so both buttons count toward the twenty
            // presses.
            detail.findViewById(i % 2 == 0 ? R.id.menuNext : R.id.menuPrev).performClick();
        }
        assertEquals(0, Harness.adAsks());
        detail.findViewById(R.id.menuNext).performClick();
        assertEquals(1, Harness.adAsks());

        for (int i = 1; i < 35; i++) {
            detail.onBackPressed();
        }
        assertEquals(1, Harness.adAsks());
        detail.onBackPressed();
        assertEquals(2, Harness.adAsks());
    }
}
