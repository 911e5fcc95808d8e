/*
 * Gson fills these public fields by matching JSON keys to the field names exactly.
 */
package com.dornemex.dynamic.model;

import java.util.List;

/** One row of the home list, read with Gson from assets/home.json. */
public class ModelHome {
    public int type;
    public String home_url;
    public String home_title;
    public List<String> child_wallpaper;
}
