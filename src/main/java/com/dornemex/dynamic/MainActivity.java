/*
 * Loads the home rows from the bundled JSON asset with Gson and shows them in a three-column grid
 * through AdapterWallpaperRecent.
 */
package com.dornemex.dynamic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.dynamic.adapter.AdapterWallpaperRecent;
import com.dornemex.dynamic.model.ModelHome;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/** The home list of assets/home.json above the favourites (the fragment in the layout). */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts as an empty list, so if the asset cannot be read the grid still gets an adapter,
        // with zero rows.
        ArrayList<ModelHome> rows = new ArrayList<>();
        try (Reader reader = new InputStreamReader(getAssets().open("home.json"), "UTF-8")) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ModelHome objects for each array entry.
            rows = new Gson().fromJson(reader, new TypeToken<ArrayList<ModelHome>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new AdapterWallpaperRecent(this, rows));
    }
}
