/*
 * Page info built from one ISv2PageData. It copies the page number and direction, and marks first
 * or last page by whether the previous or next page data is null. The lower and higher page fields
 * start at null, zero and false. They are package-visible and not final, so code in the package
 * can set them after construction. The other IEpubPageInfo methods return fixed zero, false or
 * null values.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;

import java.util.List;

abstract class SimpleEpubPageInfo implements IEpubPageInfo {
    int currentPageNumber;
    boolean bFirstPage;
    boolean bLastPage;
    String mLowerCfi;
    int mLowerPageNum;
    boolean mLowerPageHasBookMark;
    String mHigherCfi;
    int mHigherPageNum;
    boolean mHigherPageHasBookMark;
    int mDirection;

    public SimpleEpubPageInfo(@NonNull ISv2PageData pageData) {
        this.currentPageNumber = pageData.getPageNumber();
        // A page without previous data counts as first, and one without next data as last, so a
        // lone page is both.
        this.bFirstPage = pageData.prevPageData() == null;
        this.bLastPage = pageData.nextPageData() == null;
        this.mLowerCfi = null;
        this.mLowerPageNum = 0;
        this.mLowerPageHasBookMark = false;
        this.mHigherCfi = null;
        this.mHigherPageNum = 0;
        this.mHigherPageHasBookMark = false;
        this.mDirection = pageData.getPageDirection();
    }

    /**
     * The index, history, spine and view getters return fixed defaults regardless of the page data
     * given.
     */
    @Override
    public int getEndIndex() {
        return 0;
    }

    @Override
    public int getHistoryLength() {
        return 0;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public String getSpineIdRef() {
        return null;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean hasAudioControl() {
        return false;
    }

    @Override
    public boolean isInitialInfo() {
        return false;
    }

    /**
     * These list getters return null rather than empty lists, so check before iterating.
     */
    @Override
    public List<String> getLowerPageBookmarkCfiList() {
        return null;
    }

    @Override
    public List<String> getHigherPageBookmarkCfiList() {
        return null;
    }

    @Override
    public List<IEpubTapArea> getTapAreas() {
        return null;
    }

    @Override
    public String getNextPageCfi() {
        return null;
    }

    @Override
    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    @Override
    public boolean isFirstPage() {
        return this.bFirstPage;
    }

    @Override
    public boolean isLastPage() {
        return this.bLastPage;
    }

    @Override
    public String getLowerPageTopCfi() {
        return this.mLowerCfi;
    }

    @Override
    public int getLowerPageNum() {
        return this.mLowerPageNum;
    }

    @Override
    public boolean getLowerPageHasBookmark() {
        return this.mLowerPageHasBookMark;
    }

    @Override
    public String getHigherPageTopCfi() {
        return this.mHigherCfi;
    }

    @Override
    public int getHigherPageNum() {
        return this.mHigherPageNum;
    }

    @Override
    public boolean getHigherPageHasBookMark() {
        return this.mHigherPageHasBookMark;
    }

    @Override
    public int getPageDirection() {
        return this.mDirection;
    }

    @Override
    public String getLowerBookmarkText() {
        return null;
    }

    @Override
    public String getHigherBookmarkText() {
        return null;
    }

    /**
     * This does nothing, so the bookmark flags keep their values.
     */
    @Override
    public void updateBookmark(boolean bChecked, boolean isBookmarked) {
    }

    @Override
    public int getErrorCode() {
        return 0;
    }
}
