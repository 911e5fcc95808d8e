/*
 * Startup screen that requires storage permissions, fetches a remote ad configuration, and then
 * either continues to MainActivity or stops at an update prompt. Granting both permissions leads
 * to loadConfig; denying them closes the screen. With a network connection, the JSON response
 * fills the shared ad ids in Constant and runs the consent check before moving on. Without one,
 * the ids are blanked and startup moves on at once. Every route except the update dialog ends in
 * goToMain, which opens MainActivity after a one-second delay and finishes this screen.
 */
package com.dornemex.dynamic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.benkkstudio.bsjson.BSJson;
import com.benkkstudio.bsjson.Interface.BSJsonV2Listener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.dornemex.dynamic.MainActivity;
import com.dornemex.dynamic.R;
import com.dornemex.dynamic.utils.Constant;

import java.util.List;

import uc.benkkstudio.abenkgdprlibrary.AbenkGDPR;

public class ActivitySplash extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before content is set, which is why it precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Status bar colouring needs Lollipop (API 21) or newer; older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                loadConfig();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                finish();
            }
        };
        // loadConfig runs only from the granted callback, so nothing is fetched until both
        // permissions are held.
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Returns true only when an active network exists and reports itself connected. When there is
     * no active network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isConnected(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadConfig() {
        new BSJson.initializing()
                .withSecret("YOUR_BSJSON_SECRET")
                .enableLogging(false);
        if (isConnected(this)) {
            new BSJson.Builder(this).setServer("https://config.example/ads/iklan.json").setMethod(0).setListener(new BSJsonV2Listener() {
                @Override
                public void onLoaded(String response) {

                    try {
                        JsonElement jsonElement = JsonParser.parseString(response);
                        JsonObject object = jsonElement.getAsJsonObject();
                        // Ad ids are applied only when versi_sekarang equals "1.0.0" exactly. Any
                        // other value, higher or lower, shows the update dialog instead, and
                        // Constant is left untouched.
                        if (object.get("versi_sekarang").getAsString().equals("1.0.0")) {
                            Constant.admob_interstitial = object.get("admob_interstitial_ad_id").getAsString();
                            Constant.admob_banner = object.get("admob_banner_ad_id").getAsString();
                            Constant.startapp_id = object.get("startapp_id").getAsString();
                            Constant.enable_open_ads = object.get("enable_open_ads").getAsBoolean();
                            // goToMain runs from the consent callback whatever the result, so
                            // startup proceeds whether or not consent was given.
                            new AbenkGDPR.Builder(ActivitySplash.this)
                                    .addCustomLogTag("ABENK")
                                    .addPrivacyPolicy(getString(R.string.privacy_police))
                                    .addPublisherId(object.get("admob_id").getAsString())
                                    .build().checkConsent(new AbenkGDPR.ConsentCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    goToMain();
                                }
                            });
                        } else {
                            String description = object.get("pesan_update").getAsString();
                            String url = object.get("url_update").getAsString();
                            updateDialog(description, url);

                        }
                    } catch (JsonSyntaxException | IllegalStateException e) {
                        e.printStackTrace();
                        goToMain();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(ActivitySplash.this, error, Toast.LENGTH_SHORT).show();
                    // A load error is shown briefly but does not stop startup.
                    goToMain();
                }
            }).load();
        } else {
            // Offline start: the ids are emptied, while enable_open_ads keeps its previous value.
            Constant.admob_interstitial = "";
            Constant.admob_banner = "";
            Constant.startapp_id = "";
            goToMain();
        }
    }

    private void updateDialog(String pesan, String url) {
        // Non-cancelable, so the user must choose. Update opens url_update in a viewer and closes
        // this screen; No just closes it. Neither choice reaches MainActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySplash.this, R.style.AlertDialogTheme);
        builder.setTitle("Update Tersedia!");
        builder.setMessage(pesan)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    private void goToMain() {
        // The one-second delay keeps the splash visible. Finishing afterwards removes the splash
        // from the back stack, so Back from MainActivity does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
