/*
 * Holds one spread's page details as package-visible fields that the code building the spread sets
 * directly. Each getter only returns its field, so a value is whatever was last written, and a
 * field left unset keeps the default shown below.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.Nullable;

/**
 * ISpreadPageInfo filled in field by field by the spread that makes it.
 */
class SimpleSpreadPageInfo implements ISpreadPageInfo {
    int bookmarkPosition = 0;
    int pageLocation = 0;
    int viewType = 0;
    /**
     * Returned by getContentDirection().
     */
    int direction = 0;
    /**
     * Backs isFirstPage().
     */
    boolean isFistPage = false;
    boolean isLastPage = false;
    /**
     * The lower and higher page numbers stay -1, and the CFI steps stay null, until the spread
     * sets them.
     */
    int lowerPageNumber = -1;
    @Nullable
    String lowerCfiStep = null;
    int higherPageNumber = -1;
    @Nullable
    String higherCfiStep = null;
    /**
     * False unless the spread sets it.
     */
    boolean hasAudioControl = false;

    @Override
    public int getBookmarkPosition() {
        return bookmarkPosition;
    }

    @Override
    public int getPageLocation() {
        return pageLocation;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public int getContentDirection() {
        return direction;
    }

    @Override
    public boolean isFirstPage() {
        return isFistPage;
    }

    @Override
    public boolean isLastPage() {
        return isLastPage;
    }

    @Override
    public int getLowerPageNumber() {
        return lowerPageNumber;
    }

    @Nullable
    @Override
    public String getLowerCfiStep() {
        return lowerCfiStep;
    }

    @Override
    public int getHigherPageNumber() {
        return higherPageNumber;
    }

    @Nullable
    @Override
    public String getHigherCfiStep() {
        return higherCfiStep;
    }

    @Override
    public boolean hasAudioControl() {
        return hasAudioControl;
    }
}
