/*
 * Opens the third home row in the online detail screen, which pages through that row's two image
 * URLs. The test checks the page counter and that paging stops at both ends. It then sets the
 * second image as wallpaper and checks the pixels against the stub file the server returned.
 * Finally it shares the image and checks that a content URI comes from the app's FileProvider.
 */
package com.dornemex.dynamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.dynamic.Harness;
import com.dornemex.dynamic.MainActivity;
import com.dornemex.dynamic.MainActivityTest;
import com.dornemex.dynamic.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityWallpaperDetailOnlineTest {

    @Test
    public void pagesTheRowsUrlsAndSetsAndSharesThem() throws Exception {
        Harness.startConfigServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.clickRow(main.findViewById(R.id.recyclerView), 2);
        ActivityWallpaperDetailOnline online = Robolectric.buildActivity(ActivityWallpaperDetailOnline.class,
                Harness.nextStarted(main)).setup().get();
        ViewPager pager = online.findViewById(R.id.image_slider);
        TextView count = online.findViewById(R.id.textCount);
        // "1/2" shows the 1-based page number over the row's two URLs.
        assertEquals("1/2", count.getText().toString());
        // 0xFFB74D is the centre colour of the first page's image once it loads.
        assertTrue(Harness.idleUntil(() -> Harness.centerColor(pager) == 0xFFB74D));
        assertTrue(((LinearLayout) online.findViewById(R.id.ll_ads)).getChildAt(0) instanceof AdView);

        // Prev on the first page stays on page 1, so paging does not wrap.
        Harness.click(online.findViewById(R.id.menuPrev));
        assertEquals("1/2", count.getText().toString());
        Harness.click(online.findViewById(R.id.menuNext));
        // The second Next changes nothing, because paging stops at the last page, which is pager
        // index 1.
        Harness.click(online.findViewById(R.id.menuNext));
        assertEquals("2/2", count.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        Harness.click(online.findViewById(R.id.menuSet));
        Intent set = Harness.nextStarted(online);
        // TYPE 1 marks an image fetched by URL. The URL passed on is the current page's, served
        // from stubs/server/wallpaper/sunset2.png.
        assertEquals(1, set.getIntExtra("TYPE", 0));
        assertEquals("http://config.example/wallpaper/sunset2.png", set.getStringExtra("IMAGE_URL"));
        // The expected bitmap is decoded from the same stub file, so the wallpaper must match the
        // served image pixel for pixel.
        Harness.assertSetsWallpaper(set,
                BitmapFactory.decodeStream(new FileInputStream("stubs/server/wallpaper/sunset2.png")));

        Intent share = Harness.share(online);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared file is exposed through the app's FileProvider authority rather than as a
        // file path.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .startsWith("content://com.dornemex.dynamic.provider/"));
    }
}
