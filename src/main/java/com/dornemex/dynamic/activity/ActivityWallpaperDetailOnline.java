/*
 * Shows the wallpapers of one online entry, kept in child_wallpaper of the first element of
 * Constant.arrayListDetail, as full-screen pages of a ViewPager whose images Glide loads from
 * their URLs. onCreate sets the window flags, requests an interstitial, finds the views and then
 * calls getImage, which attaches the pager adapter and wires the buttons through initButton. Next
 * and previous move the pager one page and keep a 1-based counter shown as "pos/total". Set passes
 * the current page's URL to ActivitySetWallpaper. Share saves a snapshot of the pager as a PNG and
 * sends it. Interstitials appear on every 20th next or previous step and on every 35th back press.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dornemex.dynamic.GlideApp;
import com.dornemex.dynamic.R;
import com.dornemex.dynamic.database.WallpaperDatabaseHelper;
import com.dornemex.dynamic.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uc.benkkstudio.abenkgdprlibrary.AbenkAdmob;
import uc.benkkstudio.abenkgdprlibrary.AbenkGDPR;

/**
 * Expects Constant.arrayListDetail to hold at least one entry before it starts, because the pages,
 * the counter label and the set button all read element 0 of that list.
 */
public class ActivityWallpaperDetailOnline extends AppCompatActivity {

    ViewPager viewPager;
    /**
     * pos is the 1-based number in the counter label. initButton runs before onCreate reads
     * position, so pos starts from position's default of 0 and the label begins at 1.
     */
    int next, pos, position;
    Handler handler;
    FloatingActionButton menuNext, menuPrev, menuHome, menuShare, menuSet;
    TextView textCount;

    /**
     * Counts next and previous presses together for this instance only. When it reaches 20 the
     * interstitial is shown and the count resets, so the ad appears on every 20th step.
     */
    int COUNT = 0;
    SensorManager sensorManager;
    public WallpaperDatabaseHelper wallpaperDatabaseHelper;
    InterstitialAd interstitialAd;
    AbenkAdmob abenkAdmob;
    static int BACK_COUNT = 0;
    Boolean isDownloadAvailable = false;
    private WallpaperDatabaseHelper.DatabaseManager databaseManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_detail_online);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        abenkAdmob=new AbenkAdmob(this,interstitialAd);
        // The interstitial is requested here, at the start, so the button handlers and
        // onBackPressed can show it later.
        abenkAdmob.loadInterstitialAd(Constant.admob_interstitial);

        menuNext = findViewById(R.id.menuNext);
        menuPrev = findViewById(R.id.menuPrev);
        menuShare = findViewById(R.id.menuShare);
        menuSet = findViewById(R.id.menuSet);
        textCount = findViewById(R.id.textCount);
        menuHome = findViewById(R.id.menuHome);
        viewPager = findViewById(R.id.image_slider);
        viewPager.beginFakeDrag();


        handler = new Handler();
        // Must come after the findViewById calls above, because getImage attaches the adapter to
        // viewPager and initButton sets listeners on those buttons.
        getImage();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        wallpaperDatabaseHelper = new WallpaperDatabaseHelper(ActivityWallpaperDetailOnline.this);
        databaseManager = WallpaperDatabaseHelper.DatabaseManager.INSTANCE;
        databaseManager.init(getApplicationContext());

        // Read after getImage has set the current item to 0, so this is always 0 here.
        position = viewPager.getCurrentItem();
        checkFav();
    }


    /**
     * Drops the last four characters, so "sky.jpg" becomes "sky". A string shorter than four
     * characters makes substring throw.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 4);
    }

    private void getImage() {
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        initButton();

        // The banner is built only when SHOW_BANNER_DETAIL is on. Its load request is sent before
        // it is added to ll_ads.
        if (Constant.SHOW_BANNER_DETAIL) {
            LinearLayout ll_ads = findViewById(R.id.ll_ads);
            AdView adView = new AdView(ActivityWallpaperDetailOnline.this);
            adView.setAdUnitId(Constant.admob_banner);
            adView.setAdSize(getAdSize());
            adView.loadAd(AbenkGDPR.getAdRequest(ActivityWallpaperDetailOnline.this));
            ll_ads.addView(adView);
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 2.75 gives (int) 392.7, which is 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void initButton() {
        // The total is read once, so the label's denominator stays fixed for the listeners'
        // lifetime.
        final int lenght = Constant.arrayListDetail.get(0).child_wallpaper.size();
        pos = position + 1;
        textCount.setText(pos + "/" + lenght);
        menuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos stops at the total, and the pager clamps the out-of-range target from
                // getItemofviewpager. With 5 wallpapers at 5/5, a press keeps 5/5 and page index
                // 4, yet it still adds to COUNT.
                if (pos != Constant.arrayListDetail.get(0).child_wallpaper.size()) {
                    pos++;
                }
                viewPager.setCurrentItem(getItemofviewpager(1), true);
                textCount.setText(pos + "/" + lenght);
                COUNT++;
                if (COUNT == 20) {
                    COUNT = 0;
                    abenkAdmob.showInterstitialAd();
                }
            }
        });

        menuPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos stops at 1, which matches the pager's clamp at index 0 when the target would
                // be -1.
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
            public void onClick(View v) {
                SharingToSocialMedia();
            }
        });
        menuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        menuSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWallpaperDetailOnline.this, ActivitySetWallpaper.class);
                // The pager's current index picks the URL. IMAGE_PATH carries the literal text
                // FOLDER_NAME, and TYPE carries 1.
                intent.putExtra("IMAGE_URL", Constant.arrayListDetail.get(0).child_wallpaper.get(viewPager.getCurrentItem()));
                intent.putExtra("IMAGE_PATH", "FOLDER_NAME");
                intent.putExtra("TYPE", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the neighbouring index with no bounds check. ViewPager.setCurrentItem clamps it into
     * 0..count-1.
     */
    private int getItemofviewpager(int offset) {
        return viewPager.getCurrentItem() + offset;

    }

    /**
     * Builds one page per URL in child_wallpaper. Each page's root view is also its key object,
     * and both isViewFromObject and destroyItem rely on that.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return Constant.arrayListDetail.get(0).child_wallpaper.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The layout is inflated without attaching it to the parent, because addView below
            // inserts it at index 0.
            View imageLayout = inflater.inflate(R.layout.view_pager_wallpaper, view, false);
            final ImageView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = imageLayout.findViewById(R.id.loading);

            GlideApp.with(ActivityWallpaperDetailOnline.this)
                    .load(Constant.arrayListDetail.get(0).child_wallpaper.get(position))
                    .error(R.drawable.ic_placeholder_wallpaper)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_wallpaper)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still puts the error drawable or
                        // the loaded image into the view. The callbacks only hide the spinner.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onBackPressed() {
        // On the 35th back press, counted over all these screens, the interstitial is shown
        // instead of finishing and the count resets. Every other press leaves the screen.
        BACK_COUNT++;
        if (BACK_COUNT == 35) {
            abenkAdmob.showInterstitialAd();
            BACK_COUNT=0;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shares a picture of what the pager currently draws, not the downloaded file. The drawing
     * cache is copied to a bitmap and written as a lossless PNG to images/image.png under external
     * storage, replacing the previous share. The file is then sent through a FileProvider content
     * URI, together with a store link built from the package name.
     */
    public void SharingToSocialMedia() {
        try {
            viewPager.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(viewPager.getDrawingCache());
            File f = new File(Environment.getExternalStorageDirectory(), "images");
            f.mkdirs();
            FileOutputStream fos = new FileOutputStream(f + "/image.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The authority string must match a FileProvider declared for the app, otherwise
            // getUriForFile throws IllegalArgumentException.
            final Uri contentUri = FileProvider.getUriForFile(this, "com.dornemex.dynamic.provider", new File(f + "/image.png"));
            Intent intentShare = new Intent();
            intentShare.setAction(Intent.ACTION_SEND);
            intentShare.setType("image/*");
            intentShare.putExtra(Intent.EXTRA_TEXT, "Get this app on https://play.google.com/store/apps/details?id=" + getPackageName());
            intentShare.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(intentShare);
        } catch (IOException e) {
            Log.d("DEVLOG : ", e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    public void checkFav() {
    }


}
