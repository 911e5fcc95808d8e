/*
 * Binds home entries to grid cells, each showing an image and a title. An entry of type 1 holds a
 * remote URL, and any other type holds an asset file name under MainWallpaper. A tap shows a short
 * toast and, after 500 ms, opens one of two screens. It either opens the asset detail screen with
 * a folder and position, or first puts the entry into Constant.arrayListDetail as its only element
 * and opens the online detail screen. Every third opening shows an interstitial requested when the
 * adapter is built. The class also holds two static helpers that trim a file extension and shorten
 * large counts.
 */
package com.dornemex.dynamic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.InterstitialAd;
import com.dornemex.dynamic.GlideApp;
import com.dornemex.dynamic.R;
import com.dornemex.dynamic.activity.ActivityWallpaperDetail;
import com.dornemex.dynamic.activity.ActivityWallpaperDetailOnline;
import com.dornemex.dynamic.model.ModelHome;
import com.dornemex.dynamic.utils.Constant;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uc.benkkstudio.abenkgdprlibrary.AbenkAdmob;

public class AdapterWallpaperRecent extends RecyclerView.Adapter<AdapterWallpaperRecent.ViewHolder> {

    private ArrayList<ModelHome> arrayList;
    private String[] list;
    private Context context;
    /**
     * Shared by the click handlers of all cells in this adapter, so every third opening from any
     * cell shows the ad.
     */
    int count = 0;
    AbenkAdmob abenkAdmob;
    private InterstitialAd interstitialAd;
    public AdapterWallpaperRecent(Activity context, ArrayList<ModelHome> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Passes null for the ad object and requests the interstitial unit right away, before any
        // tap.
        abenkAdmob = new AbenkAdmob(context, null);
        abenkAdmob.loadInterstitialAd(Constant.admob_interstitial);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_wallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ModelHome modelHome = arrayList.get(position);
        String fileName;
        // The image source tests type == 1, while the click handler tests type == 0. A value other
        // than 0 or 1 therefore loads from assets but opens the online screen.
        if (modelHome.type == 1) {
            fileName = modelHome.home_url;
        } else {
            fileName = "file:///android_asset/MainWallpaper/" + modelHome.home_url;
        }
        GlideApp.with(context).load(fileName)
                .error(R.drawable.ic_placeholder_wallpaper)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_placeholder_wallpaper)
                .into(holder.imageView);

        holder.txt_cat.setText(modelHome.home_title);

        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "asdasd", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (modelHome.type == 0) {
                            Intent intent = new Intent(context, ActivityWallpaperDetail.class);
                            intent.putExtra("FOLDER_NAME", modelHome.home_url);
                            // position is the adapter index captured when this cell was bound.
                            intent.putExtra("POSITION", position);
                            context.startActivity(intent);
                        } else {
                            // A new one-element list replaces the previous contents, because
                            // ActivityWallpaperDetailOnline reads only element 0 and its
                            // child_wallpaper list.
                            Constant.arrayListDetail = new ArrayList<>();
                            Constant.arrayListDetail.add(modelHome);
                            Intent intent = new Intent(context, ActivityWallpaperDetailOnline.class);
                            context.startActivity(intent);
                        }
                        count++;
                        if (count == 3) {
                            count = 0;
                            abenkAdmob.showInterstitialAd();

                        }
                    }
                }, 500);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        private MaterialRippleLayout ripple;
        public TextView tv_ad;
        public TextView txt_cat;
        public ViewHolder(View itemView) {
            super(itemView);
            ripple = itemView.findViewById(R.id.ripple);
            imageView = itemView.findViewById(R.id.item);
            tv_ad = itemView.findViewById(R.id.tv_ad);
            txt_cat = itemView.findViewById(R.id.txt_cat);
        }
    }

    /**
     * Drops the last four characters, so "sky.jpg" becomes "sky". A string shorter than four
     * characters makes substring throw.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 4);
    }

    public static String coolNumberFormat(long count) {

        // Counts under 1000, including zero and negative values, are returned as plain digits.
        if (count < 1000) return "" + count;

        // exp is the whole number of thousand-groups. For 1500, log(1500)/log(1000) is about 1.06,
        // so exp is 1, value is 1.5 and the result is 1.5K. For 2500000, exp is 2 and the result
        // is 2.5M.
        int exp = (int) (Math.log(count) / Math.log(1000));
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        String value = decimalFormat.format(count / Math.pow(1000, exp));
        // exp - 1 indexes into KMBTPE. The largest long is about 9.2 times 10^18, which gives exp
        // 6 at most and so stays within the six letters, ending at E.
        return String.format("%s%c", value, "KMBTPE".charAt(exp - 1));

    }


}
