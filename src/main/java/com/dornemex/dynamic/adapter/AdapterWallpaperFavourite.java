/*
 * Binds favourite wallpaper entries to grid cells, with each image loaded by Glide by its stored
 * name from the MainWallpaper assets folder. A tap waits 500 ms and then opens
 * ActivityWallpaperDetail with the name as FOLDER_NAME. An interstitial is requested once, when
 * the adapter is built, and shown on every third opening, counted across all cells of this
 * adapter.
 */
package com.dornemex.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.InterstitialAd;
import com.dornemex.dynamic.GlideApp;
import com.dornemex.dynamic.R;
import com.dornemex.dynamic.activity.ActivityWallpaperDetail;
import com.dornemex.dynamic.fragment.FragmentWallpaperFavourite;
import com.dornemex.dynamic.model.ItemWallpaperFavourite;
import com.dornemex.dynamic.utils.Constant;

import java.util.List;

import uc.benkkstudio.abenkgdprlibrary.AbenkAdmob;

public class AdapterWallpaperFavourite extends RecyclerView.Adapter<AdapterWallpaperFavourite.ViewHolder> {

    private Context context;
    private List<ItemWallpaperFavourite> arrayPojo;
    private FragmentWallpaperFavourite fragment;
    /**
     * Shared by the click handlers of all cells, so taps on different items add to the same count.
     */
    private int count = 0;
    private InterstitialAd interstitialAd;
    private AbenkAdmob abenkAdmob;

    public AdapterWallpaperFavourite(Context context, List<ItemWallpaperFavourite> arrayPojo, FragmentWallpaperFavourite fragment) {
        this.context = context;
        this.arrayPojo = arrayPojo;
        this.fragment = fragment;
        abenkAdmob = new AbenkAdmob(context, interstitialAd);
        abenkAdmob.loadInterstitialAd(Constant.admob_interstitial);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_wallpaper, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ItemWallpaperFavourite itemWallpaperFavourite = arrayPojo.get(position);
        // The stored name is relative to assets/MainWallpaper, reached through the android_asset
        // file URI. centerCrop fills the cell.
        GlideApp.with(context).load("file:///android_asset/MainWallpaper/" + itemWallpaperFavourite.getImageUrl())
                .error(R.drawable.ic_placeholder_wallpaper)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_placeholder_wallpaper)
                .into(holder.imageView);

        holder.ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handler() binds to the looper of the thread running onClick, the main thread.
                // The activity starts and the count advances only when the runnable fires 500 ms
                // later. For example, the third counted tap starts the activity, raises count to
                // 3, resets it to 0 and shows the ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, ActivityWallpaperDetail.class);
                        intent.putExtra("FOLDER_NAME", itemWallpaperFavourite.getImageUrl());
                        context.startActivity(intent);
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
        return arrayPojo.size();
    }


    /**
     * Holds the views of lsv_item_wallpaper. The ripple layout, not the image, receives the click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private MaterialRippleLayout ripple;
        private ImageView imageView;
        private TextView tv_ad;


        private ViewHolder(View itemView) {
            super(itemView);
            ripple = itemView.findViewById(R.id.ripple);
            imageView = itemView.findViewById(R.id.item);
            tv_ad = itemView.findViewById(R.id.tv_ad);
        }
    }
}
