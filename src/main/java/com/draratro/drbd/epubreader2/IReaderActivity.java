package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media2.IAudioSpec;
import com.draratro.drbd.epubreader2.media2.ISoundProxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Reader activity used in the Reader Core component should implement this interface.
 */
public interface IReaderActivity {
    /**
     * Defined 'from' status's for jumpTo
     * <p>Note: Please do not re-order the values in the list below. Existing status values should not be changed.</p>
     */
    @IntDef({kFromMain, kFromToc, kFromNonLinear})
    @Retention(RetentionPolicy.SOURCE)
    @interface JumpFrom {}
    /** Original reader activity */
    int kFromMain = 0;
    /** TOC activity */
    int kFromToc = 1;
    /** Non linear link intercept activity */
    int kFromNonLinear = 2;

    /**
     * Page turn results
     */
    @IntDef({kPageTurnCancel, kPageTurnDone, kPageTurnNoNextPage, kPageTurnNoPrevPage, kPageTurnResetZoom})
    @Retention(RetentionPolicy.SOURCE)
    @interface PageTurnResult {}
    /** Page turn canceled */
    int kPageTurnCancel = 0;
    /** Page turn done */
    int kPageTurnDone = 1;
    /** No next page */
    int kPageTurnNoNextPage = 2;
    /** No prev page */
    int kPageTurnNoPrevPage = 3;
    /** Page turn canceled because it was not zoomed 1.0 */
    int kPageTurnResetZoom = 4;

    /**
     * Selection Event that are passed up to onSelectionEvent
     *
     * Original documents in {@link IXvSelectionListener}
     */
    @IntDef({kSelectionShown, kSelectionCleared, kSelectionDragStarted, kSelectionDragStopped,
            kInsertionShown, kInsertionMoved, kInsertionTapped, kInsertionCleared, kInsertionDragStarted})
    @Retention(RetentionPolicy.SOURCE)
    @interface SelectionEvent {}
    /**
     * These selection values are taken from IXvSelectionListener rather than written out, so
     * renumbering an event there renumbers it here as well.
     */
    int kSelectionShown = IXvSelectionListener.kSelectionShown;
    int kSelectionCleared = IXvSelectionListener.kSelectionCleared;
    int kSelectionDragStarted = IXvSelectionListener.kSelectionDragStarted;
    int kSelectionDragStopped = IXvSelectionListener.kSelectionDragStopped;

    /**
     * The insertion events continue from 4 through 8 in IXvSelectionListener, so all nine values
     * form a single range with no overlap between the two groups.
     */
    int kInsertionShown = IXvSelectionListener.kInsertionShown;
    int kInsertionMoved = IXvSelectionListener.kInsertionMoved;
    int kInsertionTapped = IXvSelectionListener.kInsertionTapped;
    int kInsertionCleared = IXvSelectionListener.kInsertionCleared;
    int kInsertionDragStarted = IXvSelectionListener.kInsertionDragStarted;

    /**
     * toggleOverlayUx option
     */
    @IntDef({kToggle, kForceClose, kForceOpen})
    @Retention(RetentionPolicy.SOURCE)
    @interface toggleOverlayUxOption {}
    /** original show/hide toggle mode */
    int kToggle = 0;
    /** force close */
    int kForceClose = 1;
    /** force open */
    int kForceOpen = 2;

    /**
     * A null bitmap is allowed here.
     */
    void showLoadingDialog(boolean show, boolean isVisiblePageTurnBtns, @Nullable Bitmap bitmap);

    /*
     * Call back functions
     */
    void showToc(boolean show);
    void showSearchDialog(boolean show);
    void showMarkupList(boolean show);
    void showSettings(boolean show);
    void onSetTotalPageCounts(int pages);
    void onSetBookInfo(IEpubBookInfo info);

    /**
     * Callback during a page turn, passing the IEpubPageInfo structure
     */
    void onSetCurrentPageInfo(@NonNull IEpubPageInfo pageInfo);

    /**
     * Returns the current IEpubPageInfo structure
     * @return IEpubPageInfo structure, or null if it is not setup yet.
     */
    IEpubPageInfo getCurrentPageInfo();

    void onSelectHighlight(float top, float left, @Nullable String color);
    void onSelectionChanged(String word);
    /**
     * type takes one of the SelectionEvent values above. Each one equals the matching
     * IXvSelectionListener value, so listener events can be passed on as they are.
     */
    void onSelectionEvent(int type, float objectBoundsX, float objectBoundsY);
    void onChangeBookmarkState(int pageIndex, boolean set);
    void onDrmError(int result);
    void onPageTurnCompleted(int dir);
    void onInternalLinkTapped(String url, final int depth);
    void onExternalLinkTapped(String url);
    void onNonLinearLinkTapped(String url);
    void showNonLinearLink(boolean show, String url);
    /**
     * option takes a toggleOverlayUxOption value: kToggle (0), kForceClose (1) or kForceOpen (2).
     */
    void onToggleOverlayUx(int option);
    void showOverlayUx(boolean show);
    void onStartAudioPlay(IRdkMediaPlayer mp, boolean scrollTo);
    void onStartAudioPlay(ISoundProxy sp, IAudioSpec spec, boolean scrollTo, long resumeOffset);

    /** Returns an instance of IEpubReader interface for this activity */
    IEpubReader2 getEpubReader2();

    /** Quits the reader activity */
    void quit();

    /** Returns IDebugMonitor for debug mode */
    @Nullable
    IDebugMonitor getDebugMonitor();

    /** Returns an instance of IMessageView interface for this activity */
    @Nullable
    IMessageView getMessageView();
}
