/*
 * Process-wide mutable values shared across screens: ad ids and flags that the splash sets or
 * clears, and the rows handed to the online detail screen.
 */
package com.dornemex.dynamic.utils;

import com.dornemex.dynamic.model.ModelHome;

import java.util.ArrayList;

public class Constant {
    public static String admob_interstitial = "";
    public static String admob_banner = "";
    public static String startapp_id = "";
    public static boolean enable_open_ads = false;
    public static boolean SHOW_BANNER_DETAIL = true;
    public static ArrayList<ModelHome> arrayListDetail = new ArrayList<>();
}
