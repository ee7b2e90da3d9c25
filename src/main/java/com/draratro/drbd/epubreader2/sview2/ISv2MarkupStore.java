package com.draratro.drbd.epubreader2.sview2;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubMarkupStore;

/**
 * Adds a per-page bookmark flag to the markup store. isMarked reads the value that mark sets.
 */
public interface ISv2MarkupStore extends IEpubMarkupStore {
    boolean isMarked(@NonNull ISv2PageData pageData);

    void mark(@NonNull ISv2PageData pageData, boolean mark);
}
