package com.draratro.drbd.epubreader2.taparea;

import androidx.annotation.Nullable;

/**
 * Link to another place in the book.
 */
public interface IEpubTapAreaInternalLink extends IEpubTapArea {
    @Nullable
    String getHref();
}
