/*
 * Keeps favourites in one SQLite table of file names, where the id column only fixes the order.
 * Lookup and listing share one private query that maps each row to an ItemWallpaperFavourite.
 * Adding and removing go through a writable database and match on the stored name. The nested
 * DatabaseManager opens the same database at most once per process.
 */
package com.dornemex.dynamic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornemex.dynamic.model.ItemWallpaperFavourite;

import java.util.ArrayList;
import java.util.List;

/** Favourite wallpapers, stored by the file name of their home row. */
public class WallpaperDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wallpaper.db";
    private static final String TABLE_FAVOURITE = "favourite";
    private static final String KEY_IMAGE_URL = "image_url";

    public WallpaperDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id records insertion order, which query uses in its ORDER BY.
        db.execSQL("CREATE TABLE " + TABLE_FAVOURITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_IMAGE_URL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Matches the name exactly. An empty list means the name is not a favourite.
     */
    public List<ItemWallpaperFavourite> getFavRow(String name) {
        return query(KEY_IMAGE_URL + " = ?", new String[]{name});
    }

    public List<ItemWallpaperFavourite> getAllFavorite() {
        return query(null, null);
    }

    /**
     * A null selection and null args return every row. Rows come back oldest first, and the cursor
     * is closed by the try block.
     */
    private List<ItemWallpaperFavourite> query(String selection, String[] args) {
        List<ItemWallpaperFavourite> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[]{KEY_IMAGE_URL},
                selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(new ItemWallpaperFavourite(cursor.getString(0)));
            }
        }
        return list;
    }

    /**
     * Nothing checks for an existing row, so adding the same name twice stores two rows.
     */
    public void AddtoFavorite(ItemWallpaperFavourite item) {
        ContentValues values = new ContentValues();
        values.put(KEY_IMAGE_URL, item.getImageUrl());
        getWritableDatabase().insert(TABLE_FAVOURITE, null, values);
    }

    /**
     * Deletes every row holding that name, so duplicates are removed together.
     */
    public void RemoveFav(ItemWallpaperFavourite item) {
        getWritableDatabase().delete(TABLE_FAVOURITE, KEY_IMAGE_URL + " = ?", new String[]{item.getImageUrl()});
    }

    /** Opens the app's database once for the whole process. */
    public enum DatabaseManager {
        INSTANCE;
        private SQLiteDatabase database;

        /**
         * The method is synchronized and checks for null first, so only the first call opens the
         * database. Contexts passed in later calls are ignored.
         */
        public synchronized void init(Context context) {
            if (database == null) {
                database = new WallpaperDatabaseHelper(context).getWritableDatabase();
            }
        }
    }
}
