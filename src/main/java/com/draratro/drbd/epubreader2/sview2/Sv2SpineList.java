/*
 * Adapts the generic spine list for this reader, marking it ready when it is built and mapping
 * neighbouring page ids to positions in the list, with -1 outside it.
 */
package com.draratro.drbd.epubreader2.sview2;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.opf.SpineList;

import org.xmlpull.v1.XmlPullParserException;

public class Sv2SpineList extends SpineList implements ISv2SpineList {

    /**
     * Constructor
     */
    private Sv2SpineList(@NonNull IReaderApplication readerApp, @NonNull IEpubPackage epubPackage, @NonNull String uriString) {
        super(readerApp, epubPackage, uriString);
        // Marked ready as soon as the superclass constructor returns, so callers need no separate
        // readiness step.
        setReady(true);
    }

    /**
     * Alloc instance
     */
    public static ISv2SpineList newInstance(@NonNull IReaderApplication readerApp, @NonNull IEpubPackage epubPackage, @NonNull String uriString)
            throws XmlPullParserException {
        return new Sv2SpineList(readerApp, epubPackage, uriString);
    }

    /**
     * nextPageId
     */
    @Override
    public int nextPageId(int index) {
        // With 5 entries, index 3 gives 4, while index 4 gives 5, which is out of range, so -1.
        int nextInd = index + 1;
        if (nextInd < 0 || nextInd >= size()) {
            nextInd = -1;
        }
        return nextInd;
    }

    /**
     * prevPageId
     */
    @Override
    public int prevPageId(int index) {
        // Index 0 gives -1; with 5 entries, index 7 gives 6, which is out of range, so also -1.
        int prevInd = index - 1;
        if (prevInd < 0 || prevInd >= size()) {
            prevInd = -1;
        }
        return prevInd;
    }

    /**
     * getMaxPageNumber
     */
    @Override
    public int getMaxPageNumber() {
        // This is the number of entries.
        return size();
    }
}
