/*
 * Holds one favourite's stored name. It stays fixed after construction.
 */
package com.dornemex.dynamic.model;

public class ItemWallpaperFavourite {
    private final String imageUrl;

    public ItemWallpaperFavourite(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
