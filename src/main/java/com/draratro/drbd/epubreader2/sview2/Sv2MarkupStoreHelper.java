/*
 * Gives a package's markup store a per-page bookmark flag while passing every other
 * IEpubMarkupStore call straight through to that store. Both isMarked and mark start from
 * bookmarksOf, which finds the bookmarks whose normalized start CFI matches the page's step.
 * Nothing here saves the store; writing the changes is left to saveStore.
 */
package com.draratro.drbd.epubreader2.sview2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.IEpubMarkup;
import com.draratro.drbd.epubreader2.IEpubMarkupStore;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.MarkupFactory;

import java.util.ArrayList;
import java.util.List;

import app.media.EpubCfi;

/**
 * Gives a package's markup store the per-page flag of ISv2MarkupStore. A page is marked when the
 * store holds a bookmark whose start CFI names the page's spine item; marking adds such a bookmark
 * ("epubcfi(step)") and unmarking deletes every one of them.
 */
public class Sv2MarkupStoreHelper implements ISv2MarkupStore {
    @NonNull
    private final IEpubMarkupStore mStore;

    private Sv2MarkupStoreHelper(@NonNull IEpubMarkupStore store) {
        mStore = store;
    }

    public static ISv2MarkupStore newInstance(@NonNull IEpubPackage epubPackage) {
        return new Sv2MarkupStoreHelper(epubPackage.getMarkupStore());
    }

    @NonNull
    private List<IEpubMarkup> bookmarksOf(@NonNull ISv2PageData pageData) {
        List<IEpubMarkup> found = new ArrayList<>();
        String step = pageData.getCfiStep();
        List<IEpubMarkup> markups = mStore.getMarkups();
        if (step == null || markups == null) {
            return found;
        }
        for (IEpubMarkup markup : markups) {
            if (markup instanceof IEpubBookmark && step.equalsIgnoreCase(EpubCfi.normalize(markup.getStartCfi()))) {
                found.add(markup);
            }
        }
        return found;
    }

    @Override
    public boolean isMarked(@NonNull ISv2PageData pageData) {
        return !bookmarksOf(pageData).isEmpty();
    }

    @Override
    public void mark(@NonNull ISv2PageData pageData, boolean mark) {
        // current is a separate list, so deleting from the store inside the loop below does not
        // change the list being walked.
        List<IEpubMarkup> current = bookmarksOf(pageData);
        if (mark) {
            // A page that is already marked gets no second bookmark, so marking twice adds only
            // one.
            if (current.isEmpty() && pageData.getCfiStep() != null) {
                // The bookmark's CFI is built from the step, and it carries the 1-based page
                // number.
                mStore.addMarkup(MarkupFactory.createBookmark(EpubCfi.toCfi(pageData.getCfiStep()), null, pageData.getPageNumber()));
            }
        } else {
            // Every matching bookmark is removed, including duplicates added through addMarkup.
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
