/*
 * Checks coolNumberFormat: counts under 1000 stay as plain digits, 1000 becomes 1K, 1530000 shows
 * one decimal as 1.5M, and Long.MAX_VALUE gives 9.2E.
 */
package com.dornemex.dynamic.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdapterWallpaperRecentTest {
    @Test
    public void coolNumberFormatKeepsSmallCountsAndAbbreviatesLargeOnes() {
        assertEquals("999", AdapterWallpaperRecent.coolNumberFormat(999));
        assertEquals("1K", AdapterWallpaperRecent.coolNumberFormat(1000));
        assertEquals("1.5M", AdapterWallpaperRecent.coolNumberFormat(1530000));
        assertEquals("9.2E", AdapterWallpaperRecent.coolNumberFormat(Long.MAX_VALUE));
    }
}
