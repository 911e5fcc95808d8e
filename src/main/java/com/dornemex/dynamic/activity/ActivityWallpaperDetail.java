/*
 * Full-screen pager over the image files in one asset folder under SubWallpaper, with buttons to
 * step through them, share the visible page, toggle a favourite entry and open the crop-and-set
 * screen. onCreate derives the folder from the FOLDER_NAME extra and lists its files into
 * str_image. Only if that folder exists does it build the adapter, wire the buttons and show a
 * banner. The next and previous buttons drive paging, keep a 1-based counter pos in step with the
 * pager, and show an interstitial on every twentieth tap. Favourite state goes through
 * WallpaperDatabaseHelper keyed on the untrimmed extra, while asset lookups use the trimmed name.
 */
package com.dornemex.dynamic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dornemex.dynamic.GlideApp;
import com.dornemex.dynamic.R;
import com.dornemex.dynamic.database.WallpaperDatabaseHelper;
import com.dornemex.dynamic.model.ItemWallpaperFavourite;
import com.dornemex.dynamic.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import uc.benkkstudio.abenkgdprlibrary.AbenkAdmob;

public class ActivityWallpaperDetail extends AppCompatActivity {
    SensorManager sensorManager;

    String FOLDER_NAME;
    ViewPager viewPager;

    Handler handler;
    InterstitialAd interstitialAd;
    AbenkAdmob abenkAdmob;
    /**
     * Counts next and previous taps together; it resets to 0 each time it reaches 20 and an
     * interstitial is shown.
     */
    int COUNT = 0;
    String[] str_image;
    int next;
    int pos;
    int position;
    FloatingActionButton menuNext, menuPrev, menuHome, menuSet, menuShare;
    TextView textCount;
    String folder;
    Boolean isDownloadAvailable = false;
    public WallpaperDatabaseHelper wallpaperDatabaseHelper;
    private WallpaperDatabaseHelper.DatabaseManager databaseManager;
    /**
     * Static, so back presses keep counting across every instance of this screen for the life of
     * the process.
     */
    static int BACK_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        abenkAdmob = new AbenkAdmob(this, interstitialAd);
        abenkAdmob.loadInterstitialAd(Constant.admob_interstitial);

        menuNext = findViewById(R.id.menuNext);
        menuPrev = findViewById(R.id.menuPrev);
        menuShare = findViewById(R.id.menuShare);
        menuSet = findViewById(R.id.menuSet);
        textCount = findViewById(R.id.textCount);
        menuHome = findViewById(R.id.menuHome);
        Intent intent = getIntent();

        folder = intent.getStringExtra("FOLDER_NAME");
        // The extra with its last four characters dropped; a ten-character value keeps its first
        // six. The field folder keeps the full value for the favourite lookups.
        FOLDER_NAME = removeLastChar(folder);
        viewPager = findViewById(R.id.image_slider);
        // While a fake drag is open, ViewPager consumes real touch drags without moving, so pages
        // change only through setCurrentItem from the buttons.
        viewPager.beginFakeDrag();
        handler = new Handler();
        // getImage runs before position is assigned, so the pager starts at the field's default of
        // 0 and the counter shows 1/N.
        getImage();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        wallpaperDatabaseHelper = new WallpaperDatabaseHelper(this);
        databaseManager = WallpaperDatabaseHelper.DatabaseManager.INSTANCE;
        databaseManager.init(getApplicationContext());
        position = viewPager.getCurrentItem();
        checkFav();
    }

    private static String removeLastChar(String str) {
        // Needs at least four characters; shorter input throws StringIndexOutOfBoundsException.
        return str.substring(0, str.length() - 4);
    }

    private void getImage() {
        try {
            // Only a folder listed directly under SubWallpaper is opened. Otherwise a message is
            // shown, str_image stays null, and the adapter and buttons are never set up.
            if (Arrays.asList(getAssets().list("SubWallpaper")).contains(FOLDER_NAME)) {
                Log.d("ABENK", "EXIST");
                str_image = getAssets().list("SubWallpaper/" + FOLDER_NAME);

                ImagePagerAdapter adapter = new ImagePagerAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
                initButton();
                // Banner display follows the shared Constant flag and uses the banner id set
                // during startup.
                if (Constant.SHOW_BANNER_DETAIL) {
                    LinearLayout ll_ads = findViewById(R.id.ll_ads);
                    abenkAdmob.showBannerAd(Constant.admob_banner, ll_ads);
                }
            } else {
                Toast.makeText(this, "Folder " + FOLDER_NAME + " tidak ada di assets.", Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void checkFav() {
        // Looked up by the full extra. No rows means not a favourite, so the outline icon shows. A
        // first row whose image url matches shows the filled icon; any other row leaves the icon
        // as it is.
        List<ItemWallpaperFavourite> row = wallpaperDatabaseHelper.getFavRow(folder);
        if (row.size() == 0) {
            menuHome.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
        } else {
            if (row.get(0).getImageUrl().equals(folder)) {
                menuHome.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_fill));
            }
        }
    }

    private void initButton() {
        final int lenght = str_image.length;
        // pos is 1-based for display: position 0 gives pos 1 and the text "1/12" for twelve files.
        pos = position + 1;
        textCount.setText(pos + "/" + lenght);
        menuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pos stops at the file count, and ViewPager clamps setCurrentItem past the last
                // page. Repeated taps on the last page therefore keep both at the end, so 12/12
                // stays 12/12.
                if (pos != str_image.length) {
                    pos++;
                }
                viewPager.setCurrentItem(getItemofviewpager(1), true);
                textCount.setText(pos + "/" + lenght);
                COUNT++;
                // Every twentieth navigation tap, next and previous counted together, shows the
                // interstitial and restarts the count.
                if (COUNT == 20) {
                    COUNT = 0;
                    abenkAdmob.showInterstitialAd();
                }
            }
        });
        menuPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of next: pos stays at 1 and the pager stays on item 0.
                if (pos != 1) {
                    pos--;
                }
                viewPager.setCurrentItem(getItemofviewpager(-1), true);
                textCount.setText(pos + "/" + lenght);
                COUNT++;
                if (COUNT == 20) {
                    COUNT = 0;
                    abenkAdmob.showInterstitialAd();
                }
            }
        });

        menuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharingToSocialMedia();
            }
        });

        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-queried on each tap, so the toggle follows the stored state rather than the
                // icon. It adds the entry when none exists and removes it when the first stored
                // row matches.
                List<ItemWallpaperFavourite> row = wallpaperDatabaseHelper.getFavRow(folder);
                if (row.size() == 0) {
                    addtoFav();
                } else {
                    if (row.get(0).getImageUrl().equals(folder)) {
                        RemoveFav();
                    }
                }
            }
        });

        menuSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the file name and the trimmed folder are passed. TYPE is left out, so
                // ActivitySetWallpaper takes its asset-path branch.
                Log.d("ABENK", str_image[viewPager.getCurrentItem()]);
                Intent intent = new Intent(ActivityWallpaperDetail.this, ActivitySetWallpaper.class);
                intent.putExtra("IMAGE_URL", str_image[viewPager.getCurrentItem()]);
                intent.putExtra("IMAGE_PATH", FOLDER_NAME);
                startActivity(intent);

            }
        });

    }

    public void addtoFav() {

        // Stores the untrimmed extra as the favourite key, the same value that checkFav and the
        // toggle look up.
        wallpaperDatabaseHelper.AddtoFavorite(new ItemWallpaperFavourite(folder));
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
        menuHome.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_fill));
    }

    public void RemoveFav() {
        wallpaperDatabaseHelper.RemoveFav(new ItemWallpaperFavourite(folder));
        Toast.makeText(getApplicationContext(), "Removed from Favorite", Toast.LENGTH_SHORT).show();
        menuHome.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
    }

    private int getItemofviewpager(int offset) {
        // Target index relative to the current page; ViewPager keeps the item it moves to within
        // 0..getCount()-1.
        return viewPager.getCurrentItem() + offset;
    }


    @Override
    public void onBackPressed() {
        // On the 35th press the interstitial is shown instead of leaving and the count restarts,
        // so that press does not close the screen.
        BACK_COUNT++;
        if (BACK_COUNT == 35) {
            abenkAdmob.showInterstitialAd();
            BACK_COUNT = 0;
        } else {
            super.onBackPressed();
        }
    }



    public void SharingToSocialMedia() {

        try {
            // Captures what the pager is currently drawing, that is, the visible page including
            // any placeholder, not the asset file itself.
            viewPager.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(viewPager.getDrawingCache());
            File file = new File(Environment.getExternalStorageDirectory(), "images");
            file.mkdirs();
            // Written to the same images/image.png on external storage each time, so each share
            // replaces the previous file. PNG is lossless, so the quality value of 100 has no
            // effect.
            FileOutputStream outStream = new FileOutputStream(file + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

            outStream.close();
            // The authority must match a FileProvider whose paths cover this file, or
            // getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this, "com.dornemex.dynamic.provider", new File(file + "/image.png"));

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Get this app on https://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivity(shareIntent);
        } catch (IOException e) {
            Log.d("ABENK : ", e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            // One page per file listed by getImage.
            return str_image.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing the view with
            // the key is enough.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            View imageLayout = inflater.inflate(R.layout.view_pager_wallpaper, view, false);
            ImageView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = imageLayout.findViewById(R.id.loading);

            // Loaded from the APK assets through Glide. The placeholder drawable shows while
            // decoding, and the same drawable is used on error.
            GlideApp.with(ActivityWallpaperDetail.this).load("file:///android_asset/SubWallpaper/" + FOLDER_NAME + "/" + str_image[position])
                    .error(R.drawable.ic_placeholder_wallpaper)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false in both callbacks lets Glide still put the error or
                            // loaded drawable into the ImageView; the spinner is hidden either
                            // way.
                            spinner.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
            // Added to the container so the pager can lay it out; destroyItem removes this same
            // view when the page leaves the offscreen range.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}
