package com.draratro.drbd.epubreader2.taparea;

import androidx.annotation.Nullable;

/**
 * Link to a non-linear item of the book (shown over the page).
 */
public interface IEpubTapAreaNonLinearLink extends IEpubTapArea {
    @Nullable
    String getHref();
}
