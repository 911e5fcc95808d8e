/*
 * Covers the main screen's two lists with the config server running. One test checks home rows and
 * how they open. Another follows a favourite from the detail screen's heart into the favourites
 * fragment and back out. The last checks how often list opens trigger an interstitial request.
 * Rows are opened by clicking the first child of each row view. Favourites refresh only when
 * MainActivity resumes, so the tests pause and resume it after each change on a detail screen.
 */
package com.dornemex.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.dynamic.activity.ActivityWallpaperDetail;
import com.dornemex.dynamic.activity.ActivityWallpaperDetailOnline;
import com.dornemex.dynamic.database.WallpaperDatabaseHelper;
import com.dornemex.dynamic.model.ItemWallpaperFavourite;
import com.dornemex.dynamic.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Clicks the row's first child rather than the row itself, so it expects every row view to be
     * a ViewGroup whose first child takes the click.
     */
    public static void clickRow(RecyclerView list, int position) {
        Harness.click(((ViewGroup) list.getChildAt(position)).getChildAt(0));
    }

    @Test
    public void homeListShowsEveryRowAndOpensItsDetail() throws Exception {
        Harness.startConfigServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        String[] titles = {"Sky", "Forest", "Sunset"};
        int[] colours = {0x4FC3F7, 0x43A047, 0xFF7043};
        // All three rows of the asset are laid out at once, so getChildAt can reach each by
        // position.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_cat)).getText().toString());
            int row = i;
            // Titles are set at bind time, but images load later, so each row's centre colour is
            // awaited separately.
            assertTrue(titles[i], Harness.idleUntil(
                    () -> Harness.centerColor(list.getChildAt(row).findViewById(R.id.item)) == colours[row]));
        }

        // Row 0 opens the bundled detail screen, which receives the row's file name as
        // FOLDER_NAME.
        clickRow(list, 0);
        Intent bundled = Harness.nextStarted(main);
        assertEquals(ActivityWallpaperDetail.class.getName(), bundled.getComponent().getClassName());
        assertEquals("sky.png", bundled.getStringExtra("FOLDER_NAME"));

        // Row 2 opens the online detail screen. Its rows go through the static
        // Constant.arrayListDetail rather than the intent, and that list holds only the clicked
        // row.
        clickRow(list, 2);
        Intent online = Harness.nextStarted(main);
        assertEquals(ActivityWallpaperDetailOnline.class.getName(), online.getComponent().getClassName());
        assertEquals(1, Constant.arrayListDetail.size());
        assertEquals("Sunset", Constant.arrayListDetail.get(0).home_title);
    }

    @Test
    public void heartOnTheDetailListsAndUnlistsTheFavourite() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView favourites = (RecyclerView) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.favourites).getView();
        // The favourites fragment's view is the RecyclerView itself, and its list starts empty
        // here.
        assertEquals(0, favourites.getAdapter().getItemCount());

        ActivityWallpaperDetail detail = Robolectric.buildActivity(ActivityWallpaperDetail.class,
                new Intent().putExtra("FOLDER_NAME", "sky.png")).setup().get();
        ImageView heart = detail.findViewById(R.id.menuHome);
        // The heart's icon tells the state. ic_favorite means the name is not stored, and
        // ic_favorite_fill means it is.
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        Harness.click(heart);
        assertEquals(R.drawable.ic_favorite_fill, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The fragment reloads only in onResume, so MainActivity is paused and resumed to pick up
        // the row just added.
        main.pause().resume();
        Harness.idleUntil(() -> favourites.getChildCount() == 1);
        assertEquals(1, favourites.getAdapter().getItemCount());
        Harness.click(((ViewGroup) favourites.getChildAt(0)).getChildAt(0));
        Intent opened = Harness.nextStarted(main.get());
        assertEquals(ActivityWallpaperDetail.class.getName(), opened.getComponent().getClassName());
        // A favourite opens the same bundled detail screen with its stored name as FOLDER_NAME.
        assertEquals("sky.png", opened.getStringExtra("FOLDER_NAME"));

        ActivityWallpaperDetail again = Robolectric.buildActivity(ActivityWallpaperDetail.class, opened).setup().get();
        ImageView heartAgain = again.findViewById(R.id.menuHome);
        assertEquals(R.drawable.ic_favorite_fill, shadowOf(heartAgain.getDrawable()).getCreatedFromResId());
        Harness.click(heartAgain);
        assertEquals(R.drawable.ic_favorite, shadowOf(heartAgain.getDrawable()).getCreatedFromResId());
        // Removing the favourite deletes the database row at once, before any screen reloads.
        assertEquals(0, again.wallpaperDatabaseHelper.getFavRow("sky.png").size());
        main.pause().resume();
        // After the resume the adapter count is 0, so the removed favourite no longer shows.
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    @Test
    public void everyThirdOpenFromEitherListAsksForAnAd() throws Exception {
        // The favourite is stored before MainActivity is built, so the fragment's first onResume
        // already lists it.
        new WallpaperDatabaseHelper(RuntimeEnvironment.getApplication()).AddtoFavorite(new ItemWallpaperFavourite("sky.png"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.recyclerView);
        RecyclerView favourites = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.favourites).getView();
        for (RecyclerView list : new RecyclerView[]{home, favourites}) {
            // The baseline is taken again for each list, so the check works whether or not the two
            // lists share one counter.
            long asks = Harness.adAsks();
            for (int open = 1; open <= 3; open++) {
                clickRow(list, 0);
                Harness.nextStarted(main);
                // open / 3 is 0 for opens 1 and 2 and 1 for open 3. Only the third open of each
                // list may add an ad request.
                assertEquals(asks + open / 3, Harness.adAsks());
            }
        }
    }
}
