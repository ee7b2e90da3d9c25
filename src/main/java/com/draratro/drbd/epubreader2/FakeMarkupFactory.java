/*
 * Builds bookmark and highlight markups from CFI strings alone, passing null and 0 for the
 * remaining constructor arguments.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;

public class FakeMarkupFactory {

    public static IEpubBookmark createBookmark(@NonNull String pageCfi) {
        return new EpubBookmark(pageCfi, null, 0);
    }

    public static IEpubHighlight createHighlight(@NonNull String startCfi, @NonNull String endCfi) {
        return new EpubHighlight(startCfi, endCfi, null, 0);
    }
}
