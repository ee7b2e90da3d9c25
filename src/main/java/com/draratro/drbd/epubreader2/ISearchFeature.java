package com.draratro.drbd.epubreader2;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Search starts with IViewController.initializeSearchOperation and an ICallback. Call search and
 * next only after onInitialized, using the ISearchFeature it hands back, which may be null. Hits
 * arrive through onProgress, and onCompleted reports a SearchStatus value. The callOn* methods
 * raise those same callback notifications. terminateSearchOperation takes this object back when
 * the search is done.
 */
public interface ISearchFeature {

    /**
     * Starts search from the beginning of search range. Must call initializeSearchOperation() first.
     * @param text search string
     * @param startPageNo [input] Start page number
     * @param endPageNo [input] End page number
     * @param direction [input] Reserved
     * @param opts [input] Search options (JSON string)
     * @return error code
     */
    int search(@NonNull String text, int startPageNo, int endPageNo, int direction, @Nullable String opts);

    /**
     * Searches the next item.
     * @return error code.
     */
    int next();

    /**
     * Cancels the current search
     */
    void cancelSearch();

    /**
     * Called at the completion of reader application side initialization
     *
     */
    void callOnInitialized();

    /**
     * Called to notify progressive update of result
     *
     * @param item search result
     */
    void callOnProgress(IEpubSearchResult item);

    /**
     * Called at the completion of search operation
     *
     * @param status result of search operation
     */
    void callOnCompleted(int status);

    /**
     * Called at the termination of search operation
     */
    void callOnTerminated();

    /**
     * Callback functions for text searching
     */
    interface ICallback {
        /**
         * Called at the end of initialization sequence
         *
         * <p>
         *     Once initialization is completed, {@link ISearchFeature#search search} and
         *     {@link ISearchFeature#next next} can be used.
         * </p>
         *
         * @param self search API object to call search methods
         */
        void onInitialized(@Nullable ISearchFeature self);
        /**
         * Called during search operation
         *
         * @param self search API object to call search methods
         * @param item search result for each hit
         */
        void onProgress(@NonNull ISearchFeature self, @NonNull IEpubSearchResult item);
        /**
         * Notifies completion of search operation.
         *
         * @param self search API object to call search methods
         * @param status returns error code
         */
        void onCompleted(@NonNull ISearchFeature self, @SearchStatus int status);
        /**
         * Notifies termination of search operation.
         *
         * @param self search API object to call search methods
         */
        void onTerminated(@Nullable ISearchFeature self);
    }

    /**
     * Search status to notify
     */
    @IntDef({kNoError, kSearchInProgress, kInvalidOperation})
    @Retention(RetentionPolicy.SOURCE)
    @interface SearchStatus {}
    /** Search status: No Error */
    int kNoError = 0;
    /** Search status: Search in progress */
    int kSearchInProgress = 1;
    /** Search status: invalid operation */
    int kInvalidOperation = 2;
}
