/*
 * Common contract for bookmarks and highlights. Each has a required start CFI, an optional end
 * CFI, text and content path, a page number, and a JSON form.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface IEpubMarkup {

    /**
     * The page number reported when a markup has no known page.
     */
    int kInvalidPageNumber = -1;

    boolean equals(IEpubMarkup markup);

    @Nullable
    String getContentPath();

    @Nullable
    String getEndCfi();

    int getPageNumber();

    @NonNull
    String getStartCfi();

    @Nullable
    String getText();

    void  setContentPath(@NonNull String contentPath);

    JSONObject toJSONObject();

}
