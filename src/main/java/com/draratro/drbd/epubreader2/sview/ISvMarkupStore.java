/*
 * Markup store that also keeps a per-spine mark flag, set with mark and read with isMarked. Both
 * require a non-null spine.
 */
package com.draratro.drbd.epubreader2.sview;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubMarkupStore;
import com.draratro.drbd.epubreader2.opf.ISpine;

public interface ISvMarkupStore extends IEpubMarkupStore {
    boolean isMarked(@NonNull ISpine spine);
    void mark(@NonNull ISpine spine, boolean mark);
}
