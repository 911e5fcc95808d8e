/*
 * Shows the stored favourites in a three-column grid. The fragment and its adapter share one list
 * that is refilled in place from the database on every resume. Because of this, a favourite added
 * or removed on another screen appears once this screen resumes.
 */
package com.dornemex.dynamic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.dynamic.R;
import com.dornemex.dynamic.adapter.AdapterWallpaperFavourite;
import com.dornemex.dynamic.database.WallpaperDatabaseHelper;
import com.dornemex.dynamic.model.ItemWallpaperFavourite;

import java.util.ArrayList;
import java.util.List;

/** The favourite wallpapers, reloaded each time the screen comes back. */
public class FragmentWallpaperFavourite extends Fragment {
    /**
     * The adapter holds this same instance, so clearing and refilling it here changes what the
     * adapter shows.
     */
    private final List<ItemWallpaperFavourite> favourites = new ArrayList<>();
    private AdapterWallpaperFavourite adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_wallpaper_favourite, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new AdapterWallpaperFavourite(getActivity(), favourites, this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView always runs before onResume, so the adapter already exists here. The list
        // is cleared first so that each reload replaces the rows rather than adding to them.
        favourites.clear();
        favourites.addAll(new WallpaperDatabaseHelper(getActivity()).getAllFavorite());
        adapter.notifyDataSetChanged();
    }
}
