package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.media2.IAudioSpec;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/**
 * IViewController defines an interface between a Presentation Viewer and a controller of view.
 */
public interface IViewController {
    /** Bookmark side */
    @IntDef({kLowSide, kHighSide})
    @Retention(RetentionPolicy.SOURCE)
    @interface bookmarkSide {}
    /**
     * These are the side values for tapBookmark(int side).
     */
    int kLowSide = 0;
    int kHighSide = 1;

    /** Animation type */
    @IntDef({kAnimationTypeUndef, kAnimationTypeNone, kAnimationTypeSlide, kAnimationTypePeel,
            kAnimationTypeFade, kAnimationTypeForcePeel})
    @Retention(RetentionPolicy.SOURCE)
    @interface AnimationType {}
    /**
     * Undef takes 0, so an int field left at Java's default reads as undefined rather than as None
     * (1).
     */
    int kAnimationTypeUndef = 0;
    int kAnimationTypeNone = 1;
    int kAnimationTypeSlide = 2;
    int kAnimationTypePeel = 3;
    int kAnimationTypeFade = 4;
    int kAnimationTypeForcePeel = 5;

    /** Page Turn result codes */
    @IntDef({kCancel, kDone, kNoNextPage, kNoPrevPage, kResetZoom})
    @Retention(RetentionPolicy.SOURCE)
    @interface PageTurnResult {}
    /** Page turn cancel */
    int kCancel = 0;
    /** Page turn done */
    int kDone = 1;
    /** No next page */
    int kNoNextPage = 2;
    /** No prev page */
    int kNoPrevPage = 3;
    /** Unable to page-turn in non-zoom mode */
    int kResetZoom = 4;

    /** Bookmark position */
    @Retention(RetentionPolicy.SOURCE)
    @interface BookmarkPosition {}

    /** Selection events */
    @IntDef({kSelectionShown, kSelectionCleared, kSelectionDragStarted, kSelectionDragStopped,
            kInsertionShown, kInsertionMoved, kInsertionTapped, kInsertionCleared, kInsertionDragStarted})
    @Retention(RetentionPolicy.SOURCE)
    @interface SelectionEvent {}

    // SelectionUX - Selection
    int kSelectionShown = 0;
    /**
     * These are literals, not references to IXvSelectionListener, which holds the same numbers (0
     * to 8). The two lists must stay equal for a value to mean the same event on both sides.
     */
    int kSelectionCleared = 1;
    int kSelectionDragStarted = 2;
    int kSelectionDragStopped = 3;

    // SelectionUX - Insertion
    int kInsertionShown = 4;
    int kInsertionMoved = 5;
    int kInsertionTapped = 6;
    int kInsertionCleared = 7;
    int kInsertionDragStarted = 8;

    // Keys for media status
    String kMediaPlaying = "playing";
    /**
     * These are the key names used in media status JSON. Renaming a key changes which entry is
     * read or written under it.
     */
    String kMediaPos = "pos";
    String kMediaStatus = "mediaStatus";
    String kMediaHref = "href";
    String kMediaLastOne = "lastPlaying";

    /**
     * Called when the client is resumed
     */
    void onResume();

    /**
     * Called when the client is paused
     */
    void onPause();

    /**
     * Called when the client is stopped
     */
    void onStop();

    /**
     * Called when the client is destroyed to release resources
     */
    void onDestroyView();

    /**
     * Sets animation type for reader
     * @param type [input] kAnimationType*** type
     */
    void setAnimationType(@AnimationType int type);

    /**
     * Called to prepare loading publication
     *
     * @param pkg [input] Reference to EpubPackage to be set
     * @param locator [input]
     */
    void load(IEpubPackage pkg, @Nullable String locator);

    /**
     * Called to reload document data
     */
    void reloadContent();

    /**
     * Whether the history information exist or not.
     *
     * @return true if the history information exist.
     */
    boolean hasHistory();

    /**
     * Returns to the page specified by the URL in the history info.
     */
    void historyBack();

    /**
     * Loads history information.
     *
     * @param histObj history info to be loaded.
     */
    void loadHistoryManager(Serializable histObj);

    /**
     * Saves currently loaded history information.
     *
     * @return current History Manager object in order to save it as serializable.
     */
    Serializable saveHistoryManager();

    /**
     * Jump to internal HREF in a package
     *
     * @param url [input] new href string
     */
    void jumpToUrl(String url);

    /**
     * Jump to page n in the book
     * @param pageNo [input] page number to jump
     */
    void jumpToPage(int pageNo);

    void jumpToCfi(String cfi);

    /**
     * Internal link tapped
     *
     * @param url url to use
     */
    void tapInternalLink(String url);

    /**
     * Non Linear link tapped
     *
     * @param s url to use
     */
    void tapNonLinearLink(String s);

    /**
     * ExternalLink tapped
     *
     * @param url
     */
    void tapExternalLink(String url);

    /**
     * Returns current reading position
     *
     * callback will be called with cfi string and screen capture of current view on completion
     */
    interface ICurrentReadingPositionLambda {
        /**
         * The thumbnail may be null, so callers must handle an absent screen capture.
         */
        void onResult(String locator, @Nullable Bitmap thumbnail);
    }
    /**
     * The callback may be null. When it is given, it receives the locator and thumbnail on
     * completion, separately from the returned string.
     */
    String getCurrentReadingPosition(@Nullable ICurrentReadingPositionLambda callback);

    /**
     * getSelectedText
     */
    interface ISelectedTextLambda {
        /**
         * text may be null.
         */
        void onResult(@Nullable String text);
    }
    /**
     * The callback must not be null. The selected text is delivered through the callback, not
     * returned.
     */
    void getSelectedText(@NonNull ISelectedTextLambda callback);
    void clearSelection();

    /**
     * setBookmark
     */
    void setBookmark(IEpubBookmark ref, boolean commitChange, int areaSize);
    /**
     * tapBookmark
     */
    void tapBookmark(int side);
    /**
     * deleteMarkup
     */
    void deleteMarkup(IEpubMarkup markup);

    /**
     * set and unset highlight
     */
    void setHighlight();
    void unsetHighlight();

    /**
     * initializeSearchOperation / terminateSearchOperation
     */
    void initializeSearchOperation(@NonNull ISearchFeature.ICallback cb);
    void setSearchResult(IEpubSearchResult[] results);
    /**
     * Ends a search begun with initializeSearchOperation. Pass in the ISearchFeature received
     * through that operation's callbacks.
     */
    void terminateSearchOperation(@NonNull ISearchFeature searchAPI);

    /**
     * getSearchKeyword
     */
    void getSearchKeyword(@NonNull ISelectedTextLambda callback);

    /**
     * Set book page to particular value
     */
    void setCurrentPageIndex(int newPage);

    /**
     * Flip pages to next or previous page
     */
    void nextPage();
    void prevPage();

    /**
     * Called to show/Hide jumpEffect
     */
    void setJumpEffect(boolean isJumpEffectEnabled);

    /**
     * Called to begin settings modification.
     *
     * Following processing of settings is done through {@link ISettingsUX} and {@link ISettingsFeature}
     *
     * @return {@code true} when success, {@code false} when failure
     */
    boolean beginSettings(ISettingsUX api);

    /**
     * Gets IEpubPackage object within this object
     * @return IEpubPackage object
     */
    IEpubPackage getEpubPackage();

    /**
     * Method to process media playback
     *
     * @param src URL of media
     * @param isAutoPlay auto play flag
     * @param position playback position
     */
    void playSound(String src, boolean isAutoPlay, int position);

    /**
     * Play sound specified by IAudioSpec object
     * @param spec IAudioSpec object that keeps information about item to render
     */
    void playSound(IAudioSpec spec);

    /**
     * Stop all remaining playing items
     */
    void stopAllSounds();

    /**
     * Accepts null.
     */
    void setOverlayUxView(@Nullable  IEpubOverlayUxView uxView);

    /**
     * Sets DebugMonitor object in order to set debug info to that object
     * @param mgr [input] IDebugMonitor object
     */
    void setDebugMonitor(@Nullable IDebugMonitor mgr);

    /** Triggers DebugMonitor to update info manually */
    void updateDebugMonitor();

    void forceReloadMarkupStore();

    void setLastMediaPlayerStatus(JSONObject object);

    /**
     * Accepts null.
     */
    void setMessageView(@Nullable IMessageView messageView);

    /** Set call back interface */
    void setCallback(ICallback cb);

    /** Interface to notify epub core of some events */
    interface ICallback {
        /* Called to show/Hide loading dialog */
        void onShowLoadingDialog(boolean show, boolean hasNext, @Nullable Bitmap capturedImage);

        /* Called to notify the total number of pages in a book */
        void onSetTotalPageCounts(int total);

        /** Called to set book information in the main activity */
        void onSetBookInfo(IEpubBookInfo bookInfo);

        /** Called at the completion of a page turn */
        void onSetPageChanged(IEpubPageInfo self);

        /** Called to notify selected text */
        void onSelectionChanged(String s);

        /** Called to notify selection related event */
        void onSelectionEvent(int type, float left, float top);

        /** Called to notify page turn completion */
        void onPageTurnCompleted(int res);

        /** Called to notify bookmark state change */
        void onChangeBookmarkState(int type, boolean suppressed);

        /** Called in order to respond to a inner tap(a link in the book) */
        void onInternalLinkTapped(String href);

        /** Called if a link that points to somewhere outside of the book is tapped */
        void onExternalLinkTapped(String url);

        /** Called when a non-linear link is tapped */
        void onNonLinearLinkTapped(String href);

        /** Called to notify the overlay area has been tapped */
        void onOverlayAreaTapped();

        /** Called to notify highlight is hit */
        void onSelectHighlight(float left, float top, String guid);
    }
}
