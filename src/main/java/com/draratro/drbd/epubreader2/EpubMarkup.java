/*
 * Base class holding a markup's start and end CFI, text and page number, all fixed at
 * construction. It also holds a content path that stays null until setContentPath is called.
 * Subclasses supply equality and JSON.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public abstract class  EpubMarkup implements IEpubMarkup {

    public EpubMarkup(@NonNull String startCfi, @Nullable String endCfi, @Nullable String text, int pageNumber) {
        mStartCfi = startCfi;
        mEndCfi = endCfi;
        mText = text;
        mPageNumber = pageNumber;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Markup{%s %s %s %d }", mStartCfi, mEndCfi, mText, mPageNumber);
    }

    @Override
    @Nullable
    public String getContentPath() {
        return contentPath;
    }

    @Override
    @Nullable
    public String getEndCfi() {
        return mEndCfi;
    }

    @Override
    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    @NonNull
    public String getStartCfi() {
        return mStartCfi;
    }

    @Override
    @Nullable
    public String getText() {
        return mText;
    }

    @Override
    public void setContentPath(@NonNull String contentPath) {
        this.contentPath = contentPath;
    }

    private String      mStartCfi;
    /**
     * Null for bookmarks, which pass null here, and set for highlights.
     */
    private String      mEndCfi;
    private String      mText;
    private int         mPageNumber;

    /**
     * The only field with a setter, so the only one that can change after construction.
     */
    private String      contentPath;
}
