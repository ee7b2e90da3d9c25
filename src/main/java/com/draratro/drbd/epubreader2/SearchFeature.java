/*
 * Runs an IEpubView2 search that can be resumed. search stores the keyword, context lengths,
 * result limit and start CFI, then next runs the view's search from the stored position. Each
 * progress result moves the start CFI to that result's end, so a later next continues after the
 * last result found. View events and the call* methods are forwarded to the callback together with
 * this feature.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;

/**
 * <p>Search feature</p>
 */
class SearchFeature implements ISearchFeature {
    /**
     * Kept between calls so next can repeat the query; startCfiString also advances with each
     * result.
     */
    private String keyword;
    private int nBeforeText;
    private int nAfterText;
    private int nMaxResults;
    private String startCfiString;
    @NonNull private IEpubView2 mEpubView;
    @NonNull private ICallback mCallback;

    private SearchFeature(@NonNull final ICallback callback, final IEpubView2 targetView) {
        mCallback = callback;
        mEpubView = targetView;
    }

    /**
     * <p>create a new instance</p>
     * @param callback instance of {@link com.draratro.drbd.epubreader2.ISearchFeature.ICallback}
     * @param targetView instance of {@link com.draratro.drbd.epubreader2.IEpubView2}
     * @return a new instance
     */
    public static ISearchFeature newInstance(@NonNull final ICallback callback, final IEpubView2 targetView) {
        return new SearchFeature(callback, targetView);
    }

    @Override
    public void callOnCompleted(int code) {
        mCallback.onCompleted(this, code);
    }

    @Override
    public void callOnInitialized() {
        mCallback.onInitialized(this);
    }

    @Override
    public void callOnProgress(IEpubSearchResult result) {
        mCallback.onProgress(this, result);
    }

    @Override
    public void callOnTerminated() {
        mCallback.onTerminated(this);
    }

    @Override
    public void cancelSearch() {
        mEpubView.cancelSearch();
    }

    @Override
    public int next() {
        Logger.debug("Search startCFI:[%s]", startCfiString);
        int result = mEpubView.search(keyword, nBeforeText, nAfterText, nMaxResults, startCfiString, new IEpubView2.ISearchCallback() {
            @Override
            public void onCompleted() {
                // Completion reported by the view always reaches the callback with code 0.
                callOnCompleted(0);
            }

            @Override
            public void onProgress(IEpubSearchResult result) {
                // A null result is still forwarded but leaves the start position unchanged.
                if (result != null) {
                    startCfiString = result.getEndCfiString();
                }
                callOnProgress(result);
            }
        });
        // Codes 0 and 1 pass through unchanged; any other value, for example -1, is returned as 2.
        if (result == 0) {
            return 0;
        } else if (result == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int search(@NonNull final String keywordText, final int numberOfLettersBefore, final int numberOfLettersAfter, final int maxResults, @Nullable final String fromLocation) {
        // All parameters are stored before searching; a null fromLocation reaches the view as a
        // null start CFI.
        keyword = keywordText;
        nBeforeText = numberOfLettersBefore;
        nAfterText = numberOfLettersAfter;
        nMaxResults = maxResults;
        startCfiString = fromLocation;
        return next();
    }
}
