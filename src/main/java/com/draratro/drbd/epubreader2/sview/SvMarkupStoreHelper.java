/*
 * Adapts a package's IEpubMarkupStore to ISvMarkupStore. The per-spine flag is worked out again on
 * every call by scanning the store's markups, and nothing is cached here. All other markup
 * operations go straight to the wrapped store, so both views always see the same markups.
 */
package com.draratro.drbd.epubreader2.sview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.IEpubMarkup;
import com.draratro.drbd.epubreader2.IEpubMarkupStore;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.MarkupFactory;
import com.draratro.drbd.epubreader2.opf.ISpine;

import java.util.ArrayList;
import java.util.List;

import app.media.EpubCfi;

/**
 * Gives a package's markup store the per-spine flag of ISvMarkupStore. A spine is marked when the
 * store holds a bookmark whose start CFI names the spine; marking adds such a bookmark
 * ("epubcfi(step)") and unmarking deletes every one of them.
 */
public class SvMarkupStoreHelper implements ISvMarkupStore {
    @NonNull
    private final IEpubMarkupStore mStore;

    private SvMarkupStoreHelper(@NonNull IEpubMarkupStore store) {
        mStore = store;
    }

    public static ISvMarkupStore newInstance(@NonNull IEpubPackage epubPackage) {
        return new SvMarkupStoreHelper(epubPackage.getMarkupStore());
    }

    @NonNull
    private List<IEpubMarkup> bookmarksOf(@NonNull ISpine spine) {
        List<IEpubMarkup> found = new ArrayList<>();
        String step = spine.getCfiStep();
        List<IEpubMarkup> markups = mStore.getMarkups();
        if (step == null || markups == null) {
            return found;
        }
        for (IEpubMarkup markup : markups) {
            // String.equalsIgnoreCase returns false for a null argument, so a bookmark whose
            // normalized CFI is null never matches.
            if (markup instanceof IEpubBookmark && step.equalsIgnoreCase(EpubCfi.normalize(markup.getStartCfi()))) {
                found.add(markup);
            }
        }
        return found;
    }

    @Override
    public boolean isMarked(@NonNull ISpine spine) {
        return !bookmarksOf(spine).isEmpty();
    }

    @Override
    public void mark(@NonNull ISpine spine, boolean mark) {
        // Marking adds a bookmark only when none matches yet and the spine has a step, so repeated
        // calls never add a second one. Unmarking removes every match, including duplicates added
        // through addMarkup.
        List<IEpubMarkup> current = bookmarksOf(spine);
        if (mark) {
            if (current.isEmpty() && spine.getCfiStep() != null) {
                // The new bookmark carries the spine's page number. Nothing here calls saveStore,
                // so the caller must save separately.
                mStore.addMarkup(MarkupFactory.createBookmark(EpubCfi.toCfi(spine.getCfiStep()), null, spine.getPageNumber()));
            }
        } else {
            for (IEpubMarkup markup : current) {
                mStore.delMarkup(markup);
            }
        }
    }

    @Override
    public void addMarkup(IEpubMarkup markup) {
        mStore.addMarkup(markup);
    }

    @Override
    public void clearMarkupList() {
        mStore.clearMarkupList();
    }

    @Override
    public void delMarkup(IEpubMarkup markup) {
        mStore.delMarkup(markup);
    }

    @Override
    public void saveStore() {
        mStore.saveStore();
    }

    @Nullable
    @Override
    public List<IEpubMarkup> getMarkups() {
        return mStore.getMarkups();
    }
}
