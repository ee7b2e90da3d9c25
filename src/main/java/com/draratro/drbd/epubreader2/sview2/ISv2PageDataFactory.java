package com.draratro.drbd.epubreader2.sview2;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;

/**
 * Makes and keeps the pages of a book, one per spine item.
 */
public interface ISv2PageDataFactory {
    /** Builds the pages (and their spreads) from the spine list; with a null list only the package is set. */
    void setEpubPackage(@NonNull IEpubPackage epubPackage, ISv2SpineList spineList);

    boolean initialized();

    int getMaxPageNumber();

    /** Position of the page whose step the CFI names, -1 when none. */
    int getPageIndexFromCfi(String cfi);

    @Nullable
    ISv2PageData get(int pageIndex);

    @Nullable
    ISv2PageData get(@Nullable Uri uri);

    @Nullable
    ISv2PageData get(@Nullable String cfi);

    void dispose(@Nullable ISv2PageData pageData);

    @Nullable
    ISv2MarkupStore getMarkupStore();

    /** Sum of the bitmap heights of the valid pages. */
    int getTotalViewportHeight();

    void reset();

    void close();
}
