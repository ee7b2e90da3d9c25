/*
 * Computes the page number and first/last state for a continuously scrolled image strip. The
 * values come from the scroll position held by the shared Sv2WebtoonUniqueDataBridge singleton,
 * while the bookmark and CFI data come from the vertical variant.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.Sv2WebtoonUniqueDataBridge;

/**
 * EpubPageInfoForWebtoon
 *  Webtoon用に、いくつかのメソッドだけ上書きする。
 */
class EpubPageInfoForWebtoon extends EpubPageInfoForOmfVertical {
    private Sv2WebtoonUniqueDataBridge wdb = Sv2WebtoonUniqueDataBridge.getInstance();

    public EpubPageInfoForWebtoon(@NonNull final ISv2PageData lowerPage) {
        super(lowerPage);
    }

    @Override
    public int getCurrentPageNumber() {
        float pos = wdb.getAbsolutePosition(false);
        float totalLen = wdb.getTotalImageLength();
        float screenHeight = wdb.getScreenHeight(currentPageNumber - 1);

        // Within one screen height plus 1 of the end, the position snaps to the total length so
        // the end of the strip is reported.
        if (pos > totalLen - (screenHeight + 1))
            pos = totalLen;

        // Whole screen heights scrolled plus one; for example, pos 1500 with screen height 1000
        // gives page 2.
        return (int) (pos / screenHeight) + 1;
    }

    @Override
    public boolean isFirstPage() {
        float pos = wdb.getAbsolutePosition(false);

        // Allows a 10-unit tolerance, so any position below 10 counts as the top.
        return pos < 10;
    }

    @Override
    public boolean isLastPage() {
        float pos = wdb.getAbsolutePosition(false) + wdb.getScreenHeight(currentPageNumber - 1);
        float totalLen = wdb.getTotalImageLength();

        // It is the last page when the bottom edge of the screen is within 10 units of the end of
        // the strip.
        return totalLen - pos < 10;
    }
}
