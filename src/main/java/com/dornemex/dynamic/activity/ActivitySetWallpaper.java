/*
 * Shows one wallpaper image in a crop view and applies the cropped region as the device wallpaper.
 * onCreate reads the image name, folder and source type from the launching Intent. It loads the
 * bitmap through Picasso into a held Target, which hands it to the crop view, and it starts
 * loading an interstitial ad. Tapping the button runs SetWallpaperTask and, at the same moment,
 * shows the interstitial if one has finished loading. The task shows a blocking progress dialog,
 * reads the crop view's current selection and passes it to WallpaperManager, and the activity
 * closes itself only after the wallpaper is set.
 */
package com.dornemex.dynamic.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dornemex.dynamic.R;
import com.dornemex.dynamic.utils.Constant;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

import uc.benkkstudio.abenkgdprlibrary.AbenkGDPR;

public class ActivitySetWallpaper extends AppCompatActivity {

    private CropImageView mCropImageView;

    FloatingActionButton fab;

    String IMAGE_URL;
    String IMAGE_PATH;
    /**
     * Source selector: 1 means IMAGE_URL is a full address loaded directly. Any other value,
     * including the default 0 when the extra is absent, builds an asset path from IMAGE_PATH and
     * IMAGE_URL.
     */
    int TYPE;
    private InterstitialAd interstitialAd;
    // Picasso holds its Target weakly, so the screen keeps it until the image is loaded.
    private Target target;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);

        loadInterstitialAd();
        final Intent intent = getIntent();
        IMAGE_URL = intent.getStringExtra("IMAGE_URL");
        IMAGE_PATH = intent.getStringExtra("IMAGE_PATH");
        TYPE = intent.getIntExtra("TYPE",0);


        mCropImageView = findViewById(R.id.CropImageView);

        fab = findViewById(R.id.setAsWallpaper);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task argument is never read. The wallpaper step runs in onPostExecute, so it
                // uses whatever crop the user has set at the moment the button is tapped.
                new SetWallpaperTask(ActivitySetWallpaper.this).execute("");
                showInterstitialAd();
            }
        });

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mCropImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        if(TYPE  ==  1){
            Picasso.with(this)
                    .load(IMAGE_URL)
                    .into(target);
        } else {
            Picasso.with(this)
                    .load("file:///android_asset/SubWallpaper/" + IMAGE_PATH + "/" + IMAGE_URL)
                    .into(target);
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Applies the cropped image as wallpaper once the task finishes
    public class SetWallpaperTask extends AsyncTask<String, String, String> {
        Bitmap bmImg = null;
        private Context context;


        private ProgressDialog pDialog;

        public SetWallpaperTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user can't dismiss it while the wallpaper is applied; both
            // exit paths of onPostExecute dismiss it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {

            // No background work is done here: returning at once makes onPostExecute run straight
            // after on the main thread, where the crop view can be read.
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            bmImg = mCropImageView.getCroppedImage();


            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            try {
                myWallpaperManager.setBitmap(bmImg);

            } catch (IOException e) {
                e.printStackTrace();
                pDialog.dismiss();
                Toast.makeText(ActivitySetWallpaper.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            pDialog.dismiss();
            Toast.makeText(ActivitySetWallpaper.this, getResources().getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
            // Reached only on success: the screen closes after the confirmation message.
            finish();
        }
    }
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Constant.admob_interstitial);
        // The first request comes from the consent helper. After each closed ad the listener
        // reloads with a plain AdRequest, so a later tap can have an ad ready.
        interstitialAd.loadAd(AbenkGDPR.getAdRequest(this));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());

            }
        });
    }

    private void showInterstitialAd() {
        // Skipped silently while the ad is still loading, so a tap right after opening sets the
        // wallpaper without any ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
