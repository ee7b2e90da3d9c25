/*
 * Shows an EPUB book inside an XWalkView and drives the page script by sending it JavaScript. The
 * script sends results back through the `setResult` bridge, where a parser hands each notification
 * to its listener field. Navigation requests become command objects queued on the command manager.
 * A move command stores itself in mCurrentCommand, and processPageChanged completes it.
 * CaptureScreenSync then waits for both the page-changed notification and a surface-texture
 * update, which SurfaceTextureEventFilter confirms by comparing bitmaps on a single-thread
 * executor, before it captures the page and answers the caller. Settings requests wait in a queue
 * until the script confirms them or a timeout flushes them, and bookmarks and highlights are kept
 * in step between the package's markup store, the page data provider and the script.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.TaskGateJoiningException;
import app.media.BitmapUtils;
import app.media.CounterTaskGate;
import app.media.TaskGate;

import com.draratro.drbd.epubreader2.griffin.GriffinAddBookmarkNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinBookInfoNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinDelBookmarkNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinFinishPageNumCalcNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinInternalLinkTappedNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinNoNextPageNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinNoPrevPageNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinOnAddHighlight;
import com.draratro.drbd.epubreader2.griffin.GriffinOnCompleteSetting;
import com.draratro.drbd.epubreader2.griffin.GriffinOnDeleteHighlight;
import com.draratro.drbd.epubreader2.griffin.GriffinOnSearchComplete;
import com.draratro.drbd.epubreader2.griffin.GriffinOnSearchProgress;
import com.draratro.drbd.epubreader2.griffin.GriffinOnSelectHighlight;
import com.draratro.drbd.epubreader2.griffin.GriffinOverlayAreaTappedNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinPageChanged;
import com.draratro.drbd.epubreader2.griffin.GriffinParser;
import com.draratro.drbd.epubreader2.griffin.GriffinPreloadRangeUpdateNotification;
import com.draratro.drbd.epubreader2.griffin.GriffinScript;
import com.draratro.drbd.epubreader2.griffin.GriffinTurnPageAreaTappedNotification;
import com.draratro.drbd.epubreader2.griffin.IGriffinParser;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.taparea.EpubTapAreaBookmark;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;
import com.draratro.drbd.util.SysUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.chromium.content.browser.RenderCoordinates;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class EpubView extends XWalkView implements IEpubView2, IXvSelectionListener
{
    /**
     * Kept so the background thread in debugCapture can save bitmaps. The constructor reads the
     * application object from it.
     */
    private Context mContext;
    /**
     * Never null after construction: the constructor throws MissingApplicationException unless the
     * application context implements IReaderApplication. It supplies the media player manager and
     * the resource provider, and its ext flags when it is a ReaderApplication.
     */
    @NonNull
    private IReaderApplication mReaderApplication;

    /**
     * Set by load and set back to null by LocalEpubPackageNotificationListener.onClose. Most code
     * checks it for null first: listeners then skip markup-store work, and CmdLoad and CmdMoveTo
     * return without doing anything.
     */
    @Nullable
    private IEpubPackage mEpubPackage;
    /**
     * Runs navigation and script commands in order. A move command is finished only when something
     * calls the manager's onCompleted with the resulting page info.
     */
    @NonNull
    private ICommandManager mCommandManager;

    /**
     * Cache of captured page images and per-page bookmark and highlight state. It is reset on
     * initial page info, before loads and jumps, on a page-management mode change, on destroy and
     * when the package closes.
     */
    @NonNull
    private IPageDataProvider mPageDataProvider;
    /**
     * Start index the current capture sequence expects, set by CaptureScreenSync.startSequence. It
     * is -1 when the caller cannot predict it (load, jumps, plain next and prev). In this class it
     * is read only for log output.
     */
    private int mTargetIndexForCurrentSequence;

    /**
     * Created in the constructor with this view as the parent it posts timeouts and replies on.
     */
    private CaptureScreenSync mCaptureScreenSync;
    /**
     * Static, so it is shared by every EpubView: onResume adds one and onPause subtracts one. On
     * API 24 and later, onStop pauses timers only when the count is zero or below, so stopping one
     * view while another is resumed leaves the timers running.
     */
    private static int mRefCounts;

    /**
     * Built once in the constructor. setResult hands every string from the page script to it.
     */
    private IGriffinParser mGriffinParser;

    /**
     * Registered on each package passed to load; it clears the package reference when that package
     * closes.
     */
    private IEpubPackage.INotificationListener mEpubPackageNotificationListener;

    // JavaScript の戻り値の前後の引用符を外し、エスケープされた引用符を戻す。
    private String cvt(String script)
    {
        // Example: a raw result "{\"id\":1}", including the outer quotes, loses its first and last
        // characters and has each backslash-quote turned into a quote, giving {"id":1}. Only
        // backslash-quote pairs are unescaped; other escapes are left as they are. The trimmed
        // text must be at least two characters long for substring to succeed.
        String s = script.trim();
        String r = s.substring(1, s.length() - 1);
        r = r.replace("\\\"", "\"");
        return r;
    }

    /**
     * Host callback set by setCallback. Most listeners check it for null first, but the no-prev
     * and no-next listeners call it directly, so it must be set before navigation can reach either
     * end of the book.
     */
    private IEpubView2.ICallback mEpubView2Callback;
    /**
     * Assigned by a field initializer, so it already exists when the constructor installs
     * LocalSurfaceTextureListener, which forwards every texture event to it.
     */
    ISurfaceTextureEventFilter mSurfaceTextureEventFilter = new SurfaceTextureEventFilter();

    /**
     * Book info from the last BookInfo notification. While it is null, the bitmap comparator in
     * jump mode treats every frame as unchanged.
     */
    @Nullable
    private IEpubBookInfo mBookInfo;

    /**
     * On a book-info notification, this first sends the package's spine info back to the script as
     * the zip container's item list. It then stores the info for the bitmap comparator and passes
     * it to the host. Without a package or spine info, only the storing and host notification
     * happen.
     */
    GriffinBookInfoNotification.Listener mBookInfoNotificationListener = new GriffinBookInfoNotification.Listener()
    {
        @Override
        public void onReceived(@NonNull final IEpubBookInfo bookInfo)
        {
            Logger.log("onReceived(%s)", bookInfo.toString());

            if (mEpubPackage != null) {
                final JSONObject spineInfo = mEpubPackage.getSpineInfo();
                if (spineInfo != null) {
                    Logger.log("setItemListOfZipContainer");

                    // Posting puts the script on the UI thread's queue, whichever thread delivered
                    // this notification.
                    post(new Runnable() {
                        public void run() {
                            callJs(GriffinScript.setItemListOfZipContainer(spineInfo));
                        }
                    });
                }
            }

            mBookInfo = bookInfo;

            if (mEpubView2Callback != null) {
                mEpubView2Callback.onSetBookInfo(bookInfo);
            }
        }
    };

    /**
     * Page on screen as last accepted by processPageChanged. It is null before the first page
     * arrives and while a jump is running; CmdJump restores the previous value if the jump fails.
     */
    @Nullable
    private IEpubPageInfo mCurrentPageInfo;
    /**
     * Routes a page-changed notification by its error code. Code 0 is a normal change handled by
     * processPageChanged. Codes -1, -2 and -3 end the pending move command and the command manager
     * with that page info. Any other code is thrown as a RuntimeException. When nothing is thrown,
     * the host then gets the page info on the UI thread.
     */
    GriffinPageChanged.Listener mPageChangedListener = new GriffinPageChanged.Listener()
    {
        @Override
        public void onReceived(@NonNull final IEpubPageInfo pageInfo)
        {
            Logger.log("onPageChanged(%s)", pageInfo.toString());
            switch (pageInfo.getErrorCode()) {
            case 0:
                processPageChanged(pageInfo);
                break;
            case -1:
            case -2:
            case -3:
                // The pending command is read and cleared before its onCompleted runs, so the
                // field no longer points at it while it completes.
                if (mCurrentCommand != null) {
                    final ICommandManager.IMoveCommand command = mCurrentCommand;
                    mCurrentCommand = null;
                    command.onCompleted(mCommandManager, pageInfo);
                }
                // The manager is told here as well, whatever the command's own onCompleted does
                // with the error page info.
                mCommandManager.onCompleted(pageInfo);
                break;
            default:
                Logger.log("error at page changed callback errorCode:%d", pageInfo.getErrorCode());
                throw new RuntimeException(String.format(Locale.US, "error at page changed callback errorCode:%d", pageInfo.getErrorCode()));
            }
            if (mEpubView2Callback != null) {
                post(new Runnable() {
                    public void run() {
                        mEpubView2Callback.onPageChanged(pageInfo);
                    }
                });
            }
        }
    };

    /**
     * The script could not turn back. The host is told with edge 0, and the running command is
     * ended with the current page info unchanged.
     */
    private GriffinNoPrevPageNotification.Listener mNoPrevPageNotificationListener = new GriffinNoPrevPageNotification.Listener()
    {
        @Override
        public void onReceived() {
            Logger.log("NoPrevPageNotification()");
            mEpubView2Callback.onNoMorePage(0);
            mCommandManager.onCompleted(mCurrentPageInfo);
        }
    };

    /**
     * The script could not turn forward. The host is told with edge 1, and the running command is
     * ended with the current page info unchanged.
     */
    private GriffinNoNextPageNotification.Listener mNoNextPageNotificationListener = new GriffinNoNextPageNotification.Listener()
    {
        @Override
        public void onReceived() {
            Logger.log("NoNextPageNotification()");
            mEpubView2Callback.onNoMorePage(1);
            mCommandManager.onCompleted(mCurrentPageInfo);
        }
    };

    /**
     * Only areas 0 and 1 are passed on to the host, on the UI thread; any other area value is
     * dropped.
     */
    private GriffinTurnPageAreaTappedNotification.Listener mTurnPageAreaTappedNotificationListener = new GriffinTurnPageAreaTappedNotification.Listener()
    {
        @Override
        public void onReceived(final int area)
        {
            if (mEpubView2Callback != null) {
                post(new Runnable() {
                    public void run() {
                        switch (area) {
                        case 0:
                            mEpubView2Callback.onPageTurnAreaTapped(0);
                            break;
                        case 1:
                            mEpubView2Callback.onPageTurnAreaTapped(1);
                            break;
                        }
                    }
                });
            }
        }
    };

    /**
     * Passed on to the host on the UI thread; nothing is sent when no host callback is set.
     */
    private GriffinOverlayAreaTappedNotification.Listener mOverlayAreaTappedNotificationListener = new GriffinOverlayAreaTappedNotification.Listener()
    {
        @Override
        public void onReceived()
        {
            if (mEpubView2Callback != null) {
                post(new Runnable() {
                    public void run() {
                        mEpubView2Callback.onOverlayAreaTapped();
                    }
                });
            }
        }
    };

    /**
     * Unlike most listeners, this one calls the host on the delivering thread without posting.
     */
    private GriffinPreloadRangeUpdateNotification.Listener mPreloadRangeNotificationListener = new GriffinPreloadRangeUpdateNotification.Listener()
    {
        @Override
        public void onReceive(final IEpubPreloadRangeInfo info)
        {
            Logger.log("onPreloadRangeUpdateNotification(%s)", info.toString());
            if (mEpubView2Callback != null) {
                mEpubView2Callback.onUpdatePreloadRange(info.startIndex(), info.endIndex());
            }
        }
    };

    private GriffinInternalLinkTappedNotification.Listener mInternalLinkTappedNotificationListener = new GriffinInternalLinkTappedNotification.Listener()
    {
        @Override
        public void onReceived(String url, final int index)
        {
            if (mEpubView2Callback != null) {
                post(new Runnable() {
                    public void run() {
                        // index is the link type; an audio link reaches no callback here.
                        switch (index) {
                        case GriffinInternalLinkTappedNotification.kInternalLink:
                            mEpubView2Callback.onInternalLinkTapped(url);
                            break;
                        case GriffinInternalLinkTappedNotification.kExternalLink:
                            mEpubView2Callback.onExternalLinkTapped(url);
                            break;
                        case GriffinInternalLinkTappedNotification.kNonLinearLink:
                            mEpubView2Callback.onNonLinearLinkTapped(url);
                            break;
                        }
                    }
                });
            }
        }
    };


    /**
     * The script confirms a settings request by its id. receiveRequestId then completes that
     * request and every pending request with a lower id.
     */
    private GriffinOnCompleteSetting.Listener mOnCompleteSettingListener = new GriffinOnCompleteSetting.Listener()
    {
        @Override
        public void onReceived(int requestId)
        {
            Logger.log("onCompleteSettingListener(%d)", requestId);
            receiveRequestId(requestId);
        }
    };

    /**
     * The total page count arrives once the script has counted the pages; it is posted to the host
     * on the UI thread.
     */
    private GriffinFinishPageNumCalcNotification.Listener mFinishPageNumCalcNotificationListener = new GriffinFinishPageNumCalcNotification.Listener() {
        @Override
        public void onReceived(final int totalPageCounts) {
            Logger.log("finishPageNumCalcNotification(%d)" , totalPageCounts);
            if (mEpubView2Callback != null) {
                post(new Runnable() {
                    public void run() {
                        mEpubView2Callback.onSetTotalPageCounts(totalPageCounts);
                    }
                });
            }
        }
    };

    /**
     * A bookmark created on the script side goes into both the markup store and the page data
     * provider, so cached pages show its state. It is dropped when no package is loaded.
     */
    private GriffinAddBookmarkNotification.Listener mAddBookmarkNotificationListener = new GriffinAddBookmarkNotification.Listener()
    {
        @Override
        public void onReceived(@NonNull final IEpubBookmark bookmark)
        {
            Logger.log("addBookmarkNotification(%s)", bookmark.toString());
            if (mEpubPackage != null) {
                mEpubPackage.getMarkupStore().addMarkup(bookmark);
                mPageDataProvider.addBookmark(bookmark);
            }
        }
    };

    /**
     * Each removed bookmark is taken out of the store and the provider in list order. deleteMarkup
     * also calls this directly to stand in for the notification.
     */
    private GriffinDelBookmarkNotification.Listener mDelBookmarkNotificationListener = new GriffinDelBookmarkNotification.Listener()
    {
        @Override
        public void onReceived(@NonNull List<IEpubBookmark> bookmarkList)
        {
            Logger.log("delBookmarkNotification {");
            if (mEpubPackage != null) {
                for (IEpubBookmark bookmark: bookmarkList) {
                    Logger.log("bookmark(%s)", bookmark.toString());
                    mEpubPackage.getMarkupStore().delMarkup(bookmark);
                    mPageDataProvider.delBookmark(bookmark);
                }
            }
            Logger.log("} // delBookmarkNotification");
        }
    };

    /**
     * Unlike bookmarks, an added highlight goes only into the markup store; cached page images are
     * not touched here.
     */
    private GriffinOnAddHighlight.Listener mOnAddHighlightListener = new GriffinOnAddHighlight.Listener()
    {
        @Override
        public void onReceived(@NonNull final IEpubHighlight highlight)
        {
            Logger.log("Highlight add[%s]", highlight.toString());
            if (mEpubPackage != null) {
                mEpubPackage.getMarkupStore().addMarkup(highlight);
            }
        }
    };

    /**
     * Handles a highlight deletion reported by the script. It removes the highlight from the store
     * and the provider. For every cached page the provider reports as changed, it visits that
     * page, recaptures its image and returns to where the reader was, then reports
     * onUpdateHighlight to the host.
     */
    public class DeleteHighlightListener implements GriffinOnDeleteHighlight.Listener
    {
        /**
         * Set by deleteMarkup before the delete script runs and never cleared here, so a later
         * deletion reported by the script reuses the last callback.
         */
        @Nullable
        private IEpubView2.IDeleteMarkupLambda mCallback;

        private DeleteHighlightListener()
        {
        }

        /**
         * Posts a CmdMoveTo to targetIndex with capture at the end turned off, then captures
         * explicitly with captureScreenImpl, so the refreshed image is stored in any case. After
         * that it calls the delete callback with the highlight, makes the host refresh its texture
         * and runs callback last.
         */
        private void updatePageImage(final int targetIndex, final IEpubHighlight highlight, final IUpdatePageImageCallback callback)
        {
            mCommandManager.post(new CmdMoveTo(targetIndex, false, new IEpubView2.IPageChangedCallback()
            {
                @Override
                public void onCompleted(IEpubPageInfo pageInfo, boolean bTimeout)
                {
                    captureScreenImpl(pageInfo);
                    if (mCallback != null) {
                        Logger.log("onCompleted %s",  pageInfo.toString());
                        mCallback.onResult(null, highlight);
                    }
                    if (mEpubView2Callback != null) {
                        mEpubView2Callback.forceUpdateTexture();
                    }
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }
            }));
        }

        @Override
        public void onReceived(@NonNull final IEpubHighlight highlight)
        {
            Logger.log("Highlight delete[%s]", highlight.toString());
            if (mEpubPackage != null) {
                mEpubPackage.getMarkupStore().delMarkup(highlight);
                mPageDataProvider.delHighlight(highlight, new IPageDataProvider.IUpdateHighlightCallback() {
                    @Override
                    public void onPageModifiedByUpdateHighlight(IPageData pageData, final IEpubHighlight highlight) {
                        // Start index of the cached page the provider changed; the page is
                        // revisited by this index.
                        final int targetIndex = pageData.getPageInfo().getStartIndex();
                        // Without a current page there is no position to come back to, so the
                        // changed page is left as it is.
                        if (mCurrentPageInfo == null) {
                            return;
                        }
                        if (mEpubView2Callback != null) {
                            mEpubView2Callback.onUpdateHighlightStart(highlight);
                        }

                        // The changed page is on screen, and a move to its own index would finish
                        // without any page turn. So step one page away first (back, unless this is
                        // the first page, else forward), then move back to targetIndex, which
                        // recaptures it.
                        if (mCurrentPageInfo.getStartIndex() == targetIndex) {
                            if (!mCurrentPageInfo.isFirstPage()) {
                                prevPage(new IEpubView2.IPageChangedCallback() {
                                    @Override
                                    public void onCompleted(IEpubPageInfo pageInfo, boolean bTimeout) {
                                        updatePageImage(targetIndex, highlight, new IUpdatePageImageCallback() {
                                            @Override
                                            public void onCompleted() {
                                                if (mEpubView2Callback != null) {
                                                    mEpubView2Callback.onUpdateHighlight(highlight);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                nextPage(new IEpubView2.IPageChangedCallback() {
                                    @Override
                                    public void onCompleted(IEpubPageInfo pageInfo, boolean bTimeout) {
                                        updatePageImage(targetIndex, highlight, new IUpdatePageImageCallback() {
                                            @Override
                                            public void onCompleted() {
                                                if (mEpubView2Callback != null) {
                                                    mEpubView2Callback.onUpdateHighlight(highlight);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            // The changed page is elsewhere: remember the current start index,
                            // visit the changed page to recapture it, then move back to
                            // originalIndex before reporting onUpdateHighlight.
                            final int originalIndex = mCurrentPageInfo.getStartIndex();
                            Logger.log("updateHighlight:originalIndex %d", originalIndex);
                            updatePageImage(targetIndex, highlight, new IUpdatePageImageCallback()
                            {
                                @Override
                                public void onCompleted()
                                {
                                    mCommandManager.post(new CmdMoveTo(originalIndex, false, new IEpubView2.IPageChangedCallback() {
                                        @Override
                                        public void onCompleted(IEpubPageInfo pageInfo, boolean bTimeout) {
                                            if (mEpubView2Callback != null) {
                                                mEpubView2Callback.onUpdateHighlight(highlight);
                                                Logger.log("updateHighlight:updated index %d", mCurrentPageInfo.getStartIndex());
                                            }
                                        }
                                    }));
                                }
                            });
                        }
                    }
                });
            }
        }

        public void setCallback(IEpubView2.IDeleteMarkupLambda callback)
        {
            mCallback = callback;
        }
    }

    private final Object lock = new Object();

    /**
     * One instance registered with the parser in setupGriffinParser; deleteMarkup sets its
     * callback before each highlight deletion.
     */
    private DeleteHighlightListener mOnDeleteHighlightListener = new DeleteHighlightListener();

    /**
     * The selected highlight's position and CSS selector go to the host on the delivering thread,
     * without posting.
     */
    private GriffinOnSelectHighlight.Listener mOnSelectHighlightListener = new GriffinOnSelectHighlight.Listener()
    {
        @Override
        public void onReceived(final int left, final int top, String cssSelector)
        {
            if (mEpubView2Callback != null) {
                mEpubView2Callback.onSelectHighlight(left, top, cssSelector);
            }
        }
    };

    /**
     * Non-null while a search runs. search refuses to start another until onSearchComplete or
     * cancelSearch sets it back to null.
     */
    @Nullable
    private IEpubView2.ISearchCallback mSearchCallback;

    /**
     * Each progress object is wrapped in an EpubSearchResult for the host. Progress that arrives
     * after cancelSearch finds no callback and is dropped.
     */
    private GriffinOnSearchProgress.Listener mOnSearchProgressListener = new GriffinOnSearchProgress.Listener() {
        @Override
        public void onReceived(JSONObject obj) {
            Logger.log("onSearchProgress[%s]" , obj.toString());
            if (mSearchCallback != null) {
                EpubSearchResult r = EpubSearchResult.newInstance(obj);
                mSearchCallback.onProgress(r);
            }
        }
    };

    /**
     * Completion clears the search callback so a new search can start. The completion object is
     * then sent back to the script as the search result, even when the search was cancelled.
     */
    private GriffinOnSearchComplete.Listener mOnSearchCompleteListener = new GriffinOnSearchComplete.Listener() {
        @Override
        public void onReceived(JSONObject obj) {
            Logger.log("onSearchComplete.onReceived(%s)" , obj.toString());
            if (mSearchCallback != null) {
                mSearchCallback.onCompleted();
                mSearchCallback = null;
            }
            callJs(GriffinScript.setSearchResult(obj));
        }
    };

    /**
     * Creates a parser and registers one handler per notification type, each wrapping one of the
     * listener fields above. The constructor calls this after the field initializers have run, so
     * none of the wrapped listeners is null.
     */
    private IGriffinParser setupGriffinParser()
    {
        IGriffinParser parser = GriffinParser.newInstance();

        parser.add(GriffinBookInfoNotification.newInstance(mBookInfoNotificationListener));
        parser.add(GriffinPageChanged.newInstance(mPageChangedListener));
        parser.add(GriffinNoNextPageNotification.newInstance(mNoNextPageNotificationListener));
        parser.add(GriffinNoPrevPageNotification.newInstance(mNoPrevPageNotificationListener));
        parser.add(GriffinTurnPageAreaTappedNotification.newInstance(mTurnPageAreaTappedNotificationListener));
        parser.add(GriffinOverlayAreaTappedNotification.newInstance((mOverlayAreaTappedNotificationListener)));
        parser.add(GriffinPreloadRangeUpdateNotification.newInstance(mPreloadRangeNotificationListener));
        parser.add(GriffinInternalLinkTappedNotification.newInstance(mInternalLinkTappedNotificationListener));
        parser.add(GriffinOnCompleteSetting.newInstance(mOnCompleteSettingListener));
        parser.add(GriffinFinishPageNumCalcNotification.newInstance(mFinishPageNumCalcNotificationListener));
        parser.add(GriffinAddBookmarkNotification.newInstance(mAddBookmarkNotificationListener));
        parser.add(GriffinDelBookmarkNotification.newInstance(mDelBookmarkNotificationListener));
        parser.add(GriffinOnAddHighlight.newInstance(mOnAddHighlightListener));
        parser.add(GriffinOnDeleteHighlight.newInstance(mOnDeleteHighlightListener));
        parser.add(GriffinOnSelectHighlight.newInstance(mOnSelectHighlightListener));
        parser.add(GriffinOnSearchProgress.newInstance(mOnSearchProgressListener));
        parser.add(GriffinOnSearchComplete.newInstance(mOnSearchCompleteListener));

        return parser;
    }

    /**
     * Last values given to setNotifySettingsToXWalk. restoreNotifySettingsToXWalk applies them
     * again when the zoom returns to scale 1.
     */
    private boolean bEnableFling = false;
    private boolean bEnableSnapPoint = false;
    /**
     * When true, captureScreenImpl stores page images and startSequence turns on surface
     * monitoring. When false, CaptureScreenSync ignores surface updates and finishes on the
     * page-changed notification alone.
     */
    private boolean bPageManagement = false;

    /**
     * Gives access to the texture view, the render coordinates and the selection state; it reports
     * selection changes back through this class's IXvSelectionListener methods.
     */
    @NonNull
    private IXvInternal mXvInternal;

    /**
     * Added to the scroll offset that setPageScaleFactorEx computes.
     */
    @NonNull
    private PointF mPinchViewportOffset = new PointF();

    /**
     * Redrawn on the UI thread after every accepted page change and every scale change, so
     * bookmark marks follow the page.
     */
    @Nullable
    private View mBookmarkView;

    private IDebugMonitor mDebugMonitor;

    /**
     * Order matters here. The application check comes first. XvInternal must exist before its
     * texture view is read. The parser is built before this object is exposed to the page as
     * xWalkEventAcceptor, so setResult always finds a parser.
     */
    public EpubView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        if (!(context.getApplicationContext() instanceof IReaderApplication)) {
            throw new MissingApplicationException();
        }
        mReaderApplication = (IReaderApplication) context.getApplicationContext();

        mXvInternal = XvInternal.newInstance(this);
        mXvInternal.setSelectionListener(this);

        mCommandManager = CommandManager.newInstance();
        // The command manager starts in state 0.
        mCommandManager.setState(0);

        mPageDataProvider = PageDataProvider.newInstance(context);
        mCaptureScreenSync = new CaptureScreenSync(this);

        final TextureView textureView = mXvInternal.getTextureView();
        if (textureView == null) {
            // Capture and surface monitoring both depend on the texture view, so a view without
            // one cannot be built.
            throw new RuntimeException("missing textureView");
        }

        // Wraps the texture view's existing listener so this class sees each surface event first
        // while the original listener still gets every event.
        mSurfaceTextureListener = new LocalSurfaceTextureListener(textureView.getSurfaceTextureListener());
        textureView.setSurfaceTextureListener(mSurfaceTextureListener);

        mEpubPackageNotificationListener = new LocalEpubPackageNotificationListener();

        mGriffinParser = setupGriffinParser();

        // Makes setResult callable from page scripts under the name xWalkEventAcceptor; every
        // Griffin notification reaches the parser this way.
        addJavascriptInterface(this, "xWalkEventAcceptor");

        final IRdkMediaPlayerManager mediaPlayerManager = mReaderApplication.getMediaPlayerManager();
        if (mediaPlayerManager != null) {
            // The media player bridge is exposed only when the application provides a manager.
            addJavascriptInterface(mediaPlayerManager.getJavascriptInterfaceObject(), "xMediaPlayerManager");
        }

        setResourceClient(new ResourceClient(this, mReaderApplication.getResourceProvider()));

        setUIClient(new UIClient(this));

        // Starts with fling and snap points on; load and applySetting recompute fling from the
        // package settings.
        setNotifySettingsToXWalk(true, true);
    }

    /**
     * evaluateJavascript has to run on the UI thread. On the main thread the script runs at once;
     * from any other thread it is posted, and the posting time is logged so the delay can be seen.
     * Any result is discarded.
     */
    private void callJs(final String code)
    {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            Logger.log("execute callJs(%s)", code);
            evaluateJavascript(code, null);
        } else {
            final long t = System.currentTimeMillis();
            Logger.log("post callJs(%s) at %d", code, t);
            post(new Runnable() {
                public void run() {
                    Logger.log("execute callJs(%s) at %d", code, t);
                    evaluateJavascript(code, null);
                }
            });
        }
    }

    /**
     * Same threading rule as the single-argument callJs. The callback gets the script's result as
     * a JSON-encoded string, which is why callers unwrap it with cvt or JSONTokener.
     */
    private void callJs(final String code, final ValueCallback<String> callback)
    {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            Logger.log("execute callJs(%s, callback)", code);
            evaluateJavascript(code, callback);
        } else {
            final long t = System.currentTimeMillis();
            Logger.log("post callJs(%s) at %d", code, t);
            post(new Runnable() {
                public void run() {
                    Logger.log("execute callJs(%s, callback) at %d", code, t);
                    evaluateJavascript(code, callback);
                }
            });
        }
    }

    @Override
    @Nullable
    public IEpubPageInfo getCurrentPageInfo()
    {
        return mCurrentPageInfo;
    }

    @Override
    @Nullable
    public IPageDataProvider getPageDataProvider()
    {
        return mPageDataProvider;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // IEpubView2 : from APIs
    ///////////////////////////////////////////////////////////////////////////////

    //============================================================================
    // GriffinParsers
    //============================================================================
    @JavascriptInterface
    public void setResult(String script)
    {
        // Every notification the page script sends arrives here as one string. The parser matches
        // it to a registered handler, which calls its listener.
        Logger.log("griffin:%s", script);
        mGriffinParser.parse(getContext(), script);
    }

    //============================================================================
    // Initial Load
    //============================================================================
    @Override
    public void load(@NonNull IEpubPackage epubPackage, @Nullable String cfiString, @Nullable IEpubView2.IPageChangedCallback callback)
    {
        // Registering the close listener before posting CmdLoad means a package closed before the
        // command runs leaves mEpubPackage null, and CmdLoad.execute then returns without loading.
        mEpubPackage = epubPackage;
        mEpubPackage.setNotificationListener(mEpubPackageNotificationListener);

        final CmdLoad command = new CmdLoad(cfiString, callback);
        mCommandManager.post(command);

        // Fling is on only for page transition 1 with the OMF view setting off; snap points stay
        // on.
        setNotifySettingsToXWalk(mEpubPackage.getSetting().getPageTransition() == 1
                && !mEpubPackage.getSetting().getOmfView(), true);
    }

    //============================================================================
    // operations from external
    //============================================================================
    @Override
    public void nextPage(@Nullable final IEpubView2.IPageChangedCallback callback)
    {
        // Drops the request while the manager already has a CmdNext, whether forward or backward,
        // so quick repeated taps do not stack page turns. The callback of a dropped request is
        // never called.
        if (!mCommandManager.has(CmdNext.class)) {
            final CmdNext command = new CmdNext(true, callback);
            mCommandManager.post(command);
        } else {
            Logger.log("skip nextPage");
        }
    }

    @Override
    public void prevPage(@Nullable final IEpubView2.IPageChangedCallback callback)
    {
        // The check is on the class, so a pending next turn also blocks a back turn, and the other
        // way round.
        if (!mCommandManager.has(CmdNext.class)) {
            final CmdNext command = new CmdNext(false, callback);
            mCommandManager.post(command);
        } else {
            Logger.log("skip prevPage");
        }
    }

    @Override
    public int calcNextIndex(int index)
    {
        return calcIndex(index, true);
    }

    @Override
    public int calcPrevIndex(int index)
    {
        return calcIndex(index, false);
    }

    /**
     * Returns the neighbouring index in the given direction without any bounds check. Direction 0
     * maps forward to +1; direction 1 reverses this. Example: index 5 forward gives 6 with
     * direction 0 and 4 with direction 1. An index of -1 or no package gives -1, direction -1
     * throws BookInfoException, and any other direction gives -1.
     */
    private int calcIndex(int index, boolean bForward)
    {
        if (index == -1 || mEpubPackage == null) {
            return -1;
        }

        final int nDirection = mEpubPackage.getDirection();
        if (nDirection == -1) {
            throw new BookInfoException();
        }
        switch (nDirection) {
        case 0:
            if (bForward) {
                index = index + 1;
            } else {
                index = index - 1;
            }
            break;
        case 1:
            if (!bForward) {
                index = index + 1;
            } else {
                index = index - 1;
            }
            break;
        default:
            index = -1;
            break;
        }
        return index;
    }

    @Override
    public void moveTo(final int targetIndex, final boolean bCaptureAtTheEnd, IEpubView2.IPageChangedCallback callback)
    {
        // Already at targetIndex: finishes at once without queueing, capturing first if requested,
        // so callback must not be null on this path. Otherwise CmdMoveTo walks toward targetIndex
        // one page at a time.
        if (mCurrentPageInfo != null && targetIndex == mCurrentPageInfo.getStartIndex()) {
            Logger.log("targetIndex is same to currentIndex.");
            if (bCaptureAtTheEnd) {
                captureOnTheFly();
            }
            callback.onCompleted(mCurrentPageInfo, false);
        } else {
            mCommandManager.post(new CmdMoveTo(targetIndex, bCaptureAtTheEnd, callback));
        }
    }

    @Override
    public void jumpToPage(final int pageNumber, IEpubView2.IPageChangedCallback callback)
    {
        // Runs as a CmdJump: the cached pages are dropped, and the jump finishes only when initial
        // page info arrives.
        mCommandManager.post(new CmdJumpToPage(pageNumber, callback));
    }

    @Override
    public void jumpToCfi(final String cfiString, IEpubView2.IPageChangedCallback callback)
    {
        mCommandManager.post(new CmdJumpToCfi(cfiString, callback));
    }

    @Override
    public void jumpToUrl(final String urlString, IEpubView2.IPageChangedCallback callback)
    {
        mCommandManager.post(new CmdJumpToUrl(urlString, callback));
    }

    /**
     * Lets the host end the running command by hand, with the current page info as the result.
     */
    @Override
    public void notifyCmdCompleted()
    {
        mCommandManager.onCompleted(mCurrentPageInfo);
    }

    //
    @Override
    public void resetZoom()
    {
        // The scale goes back to 1 and the script recomputes its viewport. isZoomState reads
        // mCurrentPageScaleFactor, which changes only when onPageScaleFactorChanged reports the
        // new scale.
        setPageScaleFactor(1.0f);
        callJs(GriffinScript.updateViewport());
    }

    @Override
    public boolean isZoomState()
    {
        return mCurrentPageScaleFactor != 1.0f;
    }

    @Override
    public void setPageScaleFactorEx(float scaleFactor, float focusX, float focusY, float targetX, float targetY)
    {
        // Zooms about a focus point and moves that point to a target point. Lengths in view pixels
        // are turned into CSS pixels at the current scale, the requested scale is clamped, and the
        // scroll offset is built in CSS units before being divided by the scaled density.
        CoordUtils utils = new CoordUtils(getRenderCoordinates());
        PointF focusInCss = new PointF(utils.lenInAViewCs2CssCsF(focusX), utils.lenInAViewCs2CssCsF(focusY));
        PointF pinchViewportOffset = mPinchViewportOffset;
        float newScaleFactor = utils.clampPageScaleFactorF(scaleFactor);
        // Shift that keeps the focus fixed. Example: device scale 2, old scale 1, new scale 2,
        // focusX 200 px gives 100 CSS px, ratio (2−1)/2 = 0.5, so x shifts by 50.
        PointF scrollOffset = utils.getLocalScrollOffsetInCssCs(newScaleFactor, focusInCss);
        scrollOffset.offset(pinchViewportOffset.x, pinchViewportOffset.y);
        PointF focusAtNewScale = new PointF(utils.lenInAViewCs2CssCsF(focusX, newScaleFactor),
                utils.lenInAViewCs2CssCsF(focusY, newScaleFactor));
        PointF targetAtNewScale = new PointF(utils.lenInAViewCs2CssCsF(targetX, newScaleFactor),
                utils.lenInAViewCs2CssCsF(targetY, newScaleFactor));
        // Then add the gap between focus and target at the new scale. With focusX 200 and targetX
        // 100 at device scale 2 and scale 2, this is 50 − 25 = 25, so x ends at 75 before the
        // density division.
        scrollOffset.offset(focusAtNewScale.x - targetAtNewScale.x, focusAtNewScale.y - targetAtNewScale.y);
        setPageScaleFactor(newScaleFactor);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float scaledDensity = displayMetrics.scaledDensity;
        setPinchViewportOffset(scrollOffset.x / scaledDensity, scrollOffset.y / scaledDensity);
    }

    //----------------------------------------------------------------------------
    // Selection
    //----------------------------------------------------------------------------
    @Override
    public void clearSelection()
    {
        // Queued like the other commands, so it runs in order after any pending navigation.
        mCommandManager.post(new CmdClearSelection());
    }

    @Override
    public boolean isSelectorActivated()
    {
        return mXvInternal.isSelectorActivated();
    }

    @Override
    public void getSelectedText(@NonNull final ISelectedTextLambda callback)
    {
        // The value is passed on exactly as evaluateJavascript returns it, JSON-encoded with its
        // quotes.
        callJs(GriffinScript.getSelectionText(), new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value) {
                callback.onResult(value);
            }
        });
    }

    @Override
    public void getSearchKeyword(@NonNull final ISelectedTextLambda callback)
    {
        // A successful result is a JSON string whose contents are the text of an object with a
        // keyword field. Any other shape, or a JSON error, leaves the keyword empty, and the
        // callback still gets that empty string.
        callJs(GriffinScript.getSearchKeyword(), new ValueCallback<String>(){
            @Override
            public void onReceiveValue(String value) {
                String keyword = "";
                try {
                    Object object = new JSONTokener(value).nextValue();
                    if (object instanceof String) {
                        JSONObject se = new JSONObject((String) object);
                        keyword = se.getString("keyword");
                    }
                } catch (JSONException e) {
                }
                callback.onResult(keyword);
            }
        });
    }

    //============================================================================
    // Callback from IXvSelectionListener
    //============================================================================
    @Override
    public void onSelectionChanged(String selectedText)
    {
        // Selection changes from XvInternal go straight to the host, if one is set.
        if (mEpubView2Callback != null) {
            mEpubView2Callback.onSelectionChanged(selectedText);
        }
    }

    @Override
    public void onSelectionEvent(int eventType, float left, float top)
    {
        if (mEpubView2Callback != null) {
            mEpubView2Callback.onSelectionEvent(eventType, left, top);
        }
    }

    //============================================================================
    // Bookmark
    //============================================================================
    @Override
    public void forceReloadMarkupStore(@Nullable final IEpubView2.IForceReloadMarkupStoreLambda callback)
    {
        // Sends the store's markups to the script again. When setMarkups finds that a highlight on
        // a cached page changed, the cached images are dropped so they are captured again.
        setMarkups(new ISetMarkupCallback()
        {
            @Override
            public void onCompleted(boolean bUpdated)
            {
                if (bUpdated) {
                    mPageDataProvider.reset();
                }
                if (callback != null) {
                    callback.onResult(bUpdated);
                }
            }
        });
    }

    @Override
    public void setBookmark(IEpubBookmark epubBookmark, boolean bSet, IEpubView2.ISetBookmarkCallback callback)
    {
        // Setting and deleting both go through the command manager, so they run in order with
        // navigation.
        if (bSet) {
            mCommandManager.post(new CmdSetBookmark(epubBookmark, callback));
        } else {
            mCommandManager.post(new CmdDelBookmark(epubBookmark, callback));
        }
    }

    @Override
    public void showBookmark(boolean bShow)
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal Commands
    ///////////////////////////////////////////////////////////////////////////

    public class CmdDelBookmark implements ICommandManager.ICommandImmediately
    {
        /**
         * Delete script built in the constructor with its second argument true; deleteMarkup
         * builds the same script with false and does its own bookkeeping.
         */
        private final String mScript;
        @Nullable
        private final IEpubView2.ISetBookmarkCallback mCallback;

        @Override
        public void execute(ICommandManager commandManager)
        {
            // The script answers with an object whose bookmarkList holds the bookmarks it removed.
            // Each one is taken out of the store and the provider, and then the callback gets
            // false. Nothing is called back when no package is loaded or the answer fails to
            // parse.
            callJs(mScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.log("DelBookmark result:{%s}", value);
                    if (mEpubPackage != null) {
                        try {
                            JSONObject obj = new JSONObject(cvt(value));
                            JSONArray jsonArrayBookmark = obj.optJSONArray("bookmarkList");
                            if (jsonArrayBookmark != null) {
                                for (int i = 0; i < jsonArrayBookmark.length(); ++i) {
                                    JSONObject jsonObjectBookmark = jsonArrayBookmark.optJSONObject(i);
                                    IEpubBookmark bookmark = MarkupFactory.deserializeBookmark(jsonObjectBookmark);
                                    mEpubPackage.getMarkupStore().delMarkup(bookmark);
                                    mPageDataProvider.delBookmark(bookmark);
                                }
                            }
                            if (mCallback != null) {
                                mCallback.onCompleted(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        private CmdDelBookmark(IEpubBookmark epubBookmark, @Nullable IEpubView2.ISetBookmarkCallback callback)
        {
            mScript = GriffinScript.delBookmarkByBookmark(MarkupFactory.serializeBookmark(epubBookmark), true);
            mCallback = callback;
        }
    }

    public class CmdSetBookmark implements ICommandManager.ICommandImmediately
    {
        /**
         * Add script built in the constructor from the serialized bookmark.
         */
        private final String mScript;
        @Nullable
        private final IEpubView2.ISetBookmarkCallback mCallback;

        @Override
        public void execute(ICommandManager commandManager)
        {
            // The script answers with the bookmark as it created it. That deserialized form, not
            // the argument, is what goes into the store and the provider; the callback then gets
            // true, even when no package is loaded.
            callJs(mScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.log("onReceiveValue 'SetBookmark'{%s}", value);
                    try {
                        JSONObject obj = new JSONObject(cvt(value));
                        IEpubBookmark bookmark = MarkupFactory.deserializeBookmark(obj);
                        if (mEpubPackage != null) {
                            mEpubPackage.getMarkupStore().addMarkup(bookmark);
                            mPageDataProvider.addBookmark(bookmark);
                        }
                        if (mCallback != null) {
                            mCallback.onCompleted(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private CmdSetBookmark(IEpubBookmark bookmark, @Nullable IEpubView2.ISetBookmarkCallback callback)
        {
            mScript = GriffinScript.addBookmarkByBookmark(MarkupFactory.serializeBookmark(bookmark));
            mCallback = callback;
        }
    }

    /**
     * Changed only by onPageScaleFactorChanged; a value other than exactly 1.0 counts as zoomed.
     */
    private float mCurrentPageScaleFactor = 1.0f;
    /**
     * The move command waiting for a page-changed notification: set in execute and cleared before
     * its onCompleted runs. processPageChanged completes it only on initial info, in OMF view, or
     * when the start index changes, so a notification for the same page leaves it waiting.
     */
    @Nullable
    private ICommandManager.IMoveCommand mCurrentCommand = null;

    @Override
    public void onPause()
    {
        Logger.log("onPause()");
        // Below API 24, timers are paused and the view hidden at pause; from API 24 this moves to
        // onStop. Resetting the capture gate and shutting down the comparator executor drops any
        // capture in progress.
        if (Build.VERSION.SDK_INT < 24) {
            pauseTimers();
            onHide();
        }
        mCaptureScreenSync.reset();
        mSurfaceTextureEventFilter.reset();
        mRefCounts--;
    }

    @Override
    public void onStop()
    {
        Logger.log("onStop");
        // From API 24, timers are paused only when no EpubView is left resumed, as counted in
        // mRefCounts.
        if (Build.VERSION.SDK_INT >= 24) {
            if (mRefCounts <= 0) {
                Logger.log("pause timers");
                pauseTimersForReal();
            }
            onHide();
        }
    }

    @Override
    public void onResume()
    {
        Logger.log("onResume()");
        // Runs on every API level, matching the count decrement in onPause.
        mRefCounts++;
        resumeTimers();
        onShow();
    }

    @Override
    public void onDestroy()
    {
        // The cached pages and the comparison bitmaps are freed after the view itself is
        // destroyed.
        super.onDestroy();
        mPageDataProvider.reset();
        mSurfaceTextureEventFilter.dispose();
    }

    @Override
    public int search(@NonNull String keyword, int searchType, final int spineIndex, final int numberOfPages, @Nullable String startCfi, @Nullable IEpubView2.ISearchCallback callback)
    {
        // Returns 1 without starting when another search holds mSearchCallback, otherwise 0. With
        // a null callback nothing is posted, but 0 is still returned.
        int ret = 0;
        if (mSearchCallback != null) {
            Logger.log("other search operation is in progress.");
            ret = 1;
        } else {
            if (callback != null) {
                mSearchCallback = callback;
                mCommandManager.post(new CmdSearch(keyword, searchType, spineIndex, numberOfPages, startCfi));
            }
        }
        return ret;
    }

    @Override
    public void cancelSearch()
    {
        // Clearing the callback first means progress and completion notifications that still
        // arrive are not passed to the caller.
        mSearchCallback = null;
        mCommandManager.post(new CmdCancelSearch());
    }

    @Override
    public void setSearchResult(IEpubSearchResult[] results)
    {
        // Passes results kept by the host back into the script, in the same field layout the
        // script reports.
        callJs(GriffinScript.setSearchResult(createSearchResultJsonData(results)));
    }

    private JSONObject createSearchResultJsonData(IEpubSearchResult[] results)
    {
        // Builds {"searchResultList":[...]}; null or empty input gives {} with no list. An item
        // that fails to serialize leaves its index empty, and put(i, item) fills skipped positions
        // with null, so later items keep their indexes.
        JSONObject resultObject = new JSONObject();
        if (results != null && results.length > 0) {
            JSONArray resultArray = new JSONArray();
            for (int i = 0; i < results.length; ++i) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("searchKey", results[i].getSearchKeyword());
                    item.put("prevText", results[i].getTextBefore());
                    item.put("nextText", results[i].getTextAfter());
                    item.put("startCfi", results[i].getStartCfiString());
                    item.put("endCfi", results[i].getEndCfiString());
                    item.put("spineIndex", results[i].getSpineIndex());
                    item.put("nodeIndex", results[i].getNodeIndex());
                    item.put("startNodeIndex", results[i].getStartNodeIndex());
                    item.put("endNodeIndex", results[i].getEndNodeIndex());
                    item.put("startOffset", results[i].getStartOffset());
                    item.put("endOffset", results[i].getEndOffset());
                    resultArray.put(i, item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                resultObject.put("searchResultList", resultArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultObject;
    }

    @Override
    public void setHighlight()
    {
        // The script adds a highlight for its current selection; the result comes back through the
        // OnAddHighlight notification.
        mCommandManager.post(new CmdAddHighlight());
    }

    @Override
    public void unsetHighlight()
    {
        // The result comes back through the OnDeleteHighlight notification and the
        // DeleteHighlightListener path.
        mCommandManager.post(new CmdDeleteCurrentHighlight());
    }

    @Override
    public void captureOnTheFly()
    {
        // Stores the texture as the image of the current page; does nothing when page management
        // is off.
        captureScreenImpl(mCurrentPageInfo);
    }

    //============================================================================
    // Management of IPageDataProvider
    //============================================================================
    public void setBookmarkView(View bookmarkView)
    {
        // The view redrawn after page changes and zoom changes; null means no redraw.
        mBookmarkView = bookmarkView;
    }

    @Override
    public RenderCoordinates getRenderCoordinates() {
        return mXvInternal.getRenderCoordinates();
    }

    @Override
    @Nullable
    public Bitmap getBitmap()
    {
        // An RGB_565 copy of the texture at the view's size; null when there is no texture view.
        Bitmap bitmap = null;
        if (mXvInternal.getTextureView() != null) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            mXvInternal.getTextureView().getBitmap(bitmap);
        }
        return bitmap;
    }

    @Override
    @Nullable
    public IPageData getPageData(int index)
    {
        return mPageDataProvider.getPageData(index);
    }

    /**
     * Gate that waits for two events, the page-changed notification and a surface-texture update,
     * before running the capture callback on the UI thread. Each event holds one token taken from
     * the counter gate; when both are done the join listener fires. A timeout started at page
     * change forces a surface check when no update arrives.
     */
    public class CaptureScreenSync extends CounterTaskGate
    {
        private ICommandManager mCommandManager;
        private IScreenCaptureCallback mCallback;

        private boolean bPageChanged;
        private IEpubPageInfo mTargetPageInfo;

        private boolean bIgnoreSurfaceUpdated = false;

        /**
         * 5 s after a page change, the timeout fires. While getStatus() is still non-zero it
         * re-arms with 10 s and forces a surface check.
         */
        private long
                kCaptureTimeout = 5000,
                kCaptureTimeout2 = 10000;
        private final View vParent;
        /**
         * Set by loads and jumps and cleared when both tasks join. startSequence passes it to
         * monitoring, so the comparator checks for a drawn page instead of comparing with the
         * previous page.
         */
        private boolean bJumpFlag = false;

        private TaskGate.TaskToken mTokenSurfaceTextureUpdated, mTokenReceivePageChanged;

        public CaptureScreenSync(View v)
        {
            vParent = v;

            // Both tokens are taken once here and reused for every sequence; failing to join the
            // gate becomes a RuntimeException.
            try {
                mTokenSurfaceTextureUpdated = getToken();
                mTokenReceivePageChanged = getToken();
            } catch (TaskGateJoiningException e) {
                throw new RuntimeException(e.toString());
            }

            setNotificationListener(new TaskGate.JoinListener() {
                @Override
                public void onAllTaskJoined()
                {
                    Logger.log("onAllTaskJoined");

                    // Both events arrived, so the pending timeout is cancelled.
                    vParent.removeCallbacks(mTimeout);

                    bJumpFlag = false;

                    if (mCallback != null) {
                        // Reading and clearing the callback before posting means one sequence
                        // answers at most once, even if the gate joins again before startSequence
                        // sets a new callback.
                        final IScreenCaptureCallback callback = mCallback;
                        mCallback = null;

                        // 返信は UI スレッドで実行。
                        vParent.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.log("execute CaptureScreenSync.callback");
                                callback.onCompleted(mCommandManager, mTargetPageInfo, bTimeoutOccurred);
                            }
                        });
                    }
                }
            });
        }

        public void notifyReceivePageChanged(ICommandManager commandManager, IEpubPageInfo targetPageInfo)
        {
            Logger.log("notifyReceivePageChanged(index:%d) setTimeout(%d)",
                    targetPageInfo.getStartIndex(), kCaptureTimeout);
            // The surface timeout starts only now, so the wait is measured from the page change
            // rather than from the start of the sequence.
            vParent.postDelayed(mTimeout, kCaptureTimeout);

            bPageChanged = true;
            mTargetPageInfo = targetPageInfo;
            mCommandManager = commandManager;

            mTokenReceivePageChanged.notifyDone();

            // When surface updates are ignored, the surface task is reported done here, so the
            // gate joins on the page change alone.
            if (bIgnoreSurfaceUpdated) {
                notifySurfaceTextureUpdated();
            }
        }

        public void notifySurfaceTextureUpdated()
        {
            Logger.log("surface texture updated.");
            // An update counts only after the page change. An earlier one turns monitoring back on
            // and invalidates the view so that another frame arrives.
            if (bPageChanged) {
                vParent.removeCallbacks(mTimeout);

                mTokenSurfaceTextureUpdated.notifyDone();
            } else {
                mSurfaceTextureEventFilter.skipToNextEvent();
                EpubView.this.invalidate();
            }
        }

        public void purgeTimeoutCallback()
        {
            if (vParent != null) {
                vParent.removeCallbacks(mTimeout);
            }
        }

        @Override
        public void reset()
        {
            super.reset();
            Logger.log("reset capture screen");
            // When surface updates are ignored, the surface token is marked done again right after
            // the reset, leaving only the page-changed token pending.
            if (bIgnoreSurfaceUpdated) {
                mTokenSurfaceTextureUpdated.notifyDone();
            }
        }

        public void startSequence(IScreenCaptureCallback callback, int nIndex)
        {
            Logger.log("start sequence");
            // Order matters: cancel the old timeout, clear the timeout flag, record the expected
            // index, reset the gate, arm monitoring, then set the callback. Commands call this
            // before sending their script, so everything is ready when the notification arrives.
            vParent.removeCallbacks(mTimeout);
            bTimeoutOccurred = false;
            mTargetIndexForCurrentSequence = nIndex;

            reset();

            if (bPageManagement) {
                // Monitoring is armed only in page-management mode; the jump flag decides whether
                // the reference bitmap is the previous page or the background color.
                setMonitoringOn(bJumpFlag);
            }

            mCallback = callback;

            bPageChanged = false;
        }

        public void ignoreSurfaceUpdated(boolean bIgnore)
        {
            bIgnoreSurfaceUpdated = bIgnore;
        }

        public void setJumpFlag()
        {
            bJumpFlag = true;
        }

        private boolean bTimeoutOccurred;
        /**
         * Runs on the UI thread through postDelayed. bTimeoutOccurred is passed to the capture
         * callback when the gate later joins, and startSequence clears it.
         */
        private Runnable mTimeout = new Runnable() {
            @Override
            public void run() {
                Logger.log("## Timeout for update surface texture. ##");

                // Debug aid: the toast appears only when the application's ext flags include
                // kDetectTimeout.
                if ((((ReaderApplication) mReaderApplication).getExtFlags() & ReaderApplication.kDetectTimeout) != 0) {
                    Toast.makeText(EpubView.this.getContext(), "##TIMEOUT##", Toast.LENGTH_SHORT).show();
                }

                if (getStatus() != 0) {
                    Logger.log("Surface Check: set timeout again.");
                    vParent.postDelayed(mTimeout, kCaptureTimeout2);
                    Logger.log("## Force Checking Surface!!! ##");
                    // A forced check sets bForceCheck, so the comparator uses a threshold of 0 and
                    // excludes no lines.
                    mSurfaceTextureEventFilter.exec(null, new ISurfaceTextureEventFilter.ICallback() {
                        @Override
                        public void onNotify() {
                            mCaptureScreenSync.notifySurfaceTextureUpdated();
                        }
                    }, true);
                } else {
                    Logger.log("Surface Check: already done.");
                }

                bTimeoutOccurred = true;
            }
        };
    }

    private LocalSurfaceTextureListener mSurfaceTextureListener;

    public interface IUpdatePageImageCallback
    {
        void onCompleted();
    }

    @Override
    public void setCallback(IEpubView2.ICallback callback)
    {
        // Most notifications test this for null, but the edge notifications call it directly.
        mEpubView2Callback = callback;
    }

    @Override
    public void setDebugMonitor(@Nullable IDebugMonitor monitor)
    {
        mDebugMonitor = monitor;
        // The provider gets the same monitor, so both report on the same display.
        mPageDataProvider.setDebugMonitor(monitor);
    }

    @Override
    public void updateDebugMonitor(int mode)
    {
        if (mDebugMonitor != null && mCurrentPageInfo != null) {
            // Needs both a monitor and a current page; otherwise nothing is updated.
            mDebugMonitor.update(mode, mCurrentPageInfo.getStartIndex());
        }
    }

    @Override
    public void showUnhandledTapUIIfNeeded(int x, int y)
    {
        // Only logged; no UI is shown.
        Logger.log("ignored: showUnhandledTapUIIfNeeded(%d,%d)", x, y);
    }

    @Override
    public void setCaptureDelay(long beforeDelay, long afterDelay) {
    }

    @Override
    public void resetPageDataProvider()
    {
        // The debug monitor is reset together with the cache so its display matches the empty
        // cache.
        mPageDataProvider.reset();
        if (mDebugMonitor != null) {
            mDebugMonitor.reset();
        }
    }

    @Override
    public void setPageManagement(boolean bManage)
    {
        // The cache is reset only on an actual change of mode. The ignore flag is set on every
        // call, so the capture gate always matches the mode.
        if (bPageManagement != bManage) {
            // モードが変わったときはデータそのものをリセットする。
            bPageManagement = bManage;
            resetPageDataProvider();
        }

        mCaptureScreenSync.ignoreSurfaceUpdated(!bPageManagement);
    }

    @Override
    public void pauseTimers(){
        // From API 24 this override does nothing; onStop uses pauseTimersForReal, which always
        // calls the superclass.
        if (Build.VERSION.SDK_INT < 24) {
            super.pauseTimers();
        }
    }

    public void pauseTimersForReal(){
        super.pauseTimers();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // A pending capture timeout would otherwise still run against the view after it leaves the
        // window.
        if (mCaptureScreenSync != null) {
            mCaptureScreenSync.purgeTimeoutCallback();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // IEpubView2 : from Griffin Callback
    ///////////////////////////////////////////////////////////////////////////////
    //
    //============================================================================
    // PageChanged
    //============================================================================

    private void processPageChanged(@NonNull final IEpubPageInfo pageInfo)
    {
        // Handles a successful page change. It stamps the direction on the page info, resets on
        // initial info, updates the cached page data and bookmark tap areas, then decides whether
        // the pending move command has finished and redraws the bookmark and debug views.
        Logger.log("processPageChanged(index:%d)", pageInfo.getStartIndex());

        if (mEpubPackage != null) {
            // CmdMoveTo.process reads this through getPageDirection to choose between next and
            // back.
            GriffinPageChanged.setPageDirection(pageInfo, mEpubPackage.getDirection());
        }

        if (pageInfo.isInitialInfo()) {
            Logger.log("initialInfo : reset PageDataProvider");
            mPageDataProvider.reset();
            if (mEpubView2Callback != null) {
                mEpubView2Callback.onInitialLoad(pageInfo);
            }
        }

        // The host hears about each cached page whose bookmark state changed.
        mPageDataProvider.updatePageData(pageInfo, new IPageDataProvider.IUpdateBookmarkCallback() {
            @Override
            public void onModified(IPageData pageData) {
                if (mEpubView2Callback != null) {
                    mEpubView2Callback.onChangeBookmarkStatus(pageData.getPageInfo());
                }
            }
        });

        // Bookmark tap areas are appended to the page info's own tap-area list.
        setTapAreaForBasicOperation(pageInfo);

        // Initial info always replaces the current page and completes the pending command.
        if (pageInfo.isInitialInfo()) {
            Logger.log("call onCurrentCommand.onCompleted (%s)",
                    mCurrentCommand != null ? mCurrentCommand.toString() : "null");
            mCurrentPageInfo = pageInfo;
            if (mCurrentCommand != null) {
                final ICommandManager.IMoveCommand command = mCurrentCommand;
                mCurrentCommand = null;
                command.onCompleted(mCommandManager, pageInfo);
            }
        } else {
            // Without a current page, as during a jump, a non-initial notification changes nothing
            // here, so a jump finishes only on initial info.
            if (mCurrentPageInfo != null) {
                // In OMF view every notification finishes the command, even when the start index
                // stays the same.
                if (mEpubPackage.getSetting().getOmfView()) {
                    Logger.log("OMF. call onCurrentCommand.onCompleted (%s)",
                            mCurrentCommand != null ? mCurrentCommand.toString() : "null");
                    mCurrentPageInfo = pageInfo;
                    if (mCurrentCommand != null) {
                        final ICommandManager.IMoveCommand command = mCurrentCommand;
                        mCurrentCommand = null;
                        command.onCompleted(mCommandManager, pageInfo);
                    }
                } else {
                    // Otherwise only a different start index finishes the command; the same start
                    // index only copies changed bookmark flags into the current page info.
                    if (mCurrentPageInfo.getStartIndex() != pageInfo.getStartIndex()) {
                        Logger.log("call onCurrentCommand.onCompleted (%s)",
                                mCurrentCommand != null ? mCurrentCommand.toString() : "null");
                        mCurrentPageInfo = pageInfo;
                        if (mCurrentCommand != null) {
                            final ICommandManager.IMoveCommand command = mCurrentCommand;
                            mCurrentCommand = null;
                            command.onCompleted(mCommandManager, pageInfo);
                        }
                    } else {
                        Logger.log("current %b %b, next %b %b",
                                mCurrentPageInfo.getLowerPageHasBookmark(), mCurrentPageInfo.getHigherPageHasBookMark(),
                                pageInfo.getLowerPageHasBookmark(), pageInfo.getHigherPageHasBookMark());

                        // bookmark の状態が変化した場合
                        boolean lower = mCurrentPageInfo.getLowerPageHasBookmark() != pageInfo.getLowerPageHasBookmark();
                        boolean higher = mCurrentPageInfo.getHigherPageHasBookMark() != pageInfo.getHigherPageHasBookMark();
                        if (lower || higher)
                        {
                            mCurrentPageInfo.updateBookmark(pageInfo.getLowerPageHasBookmark(), pageInfo.getHigherPageHasBookMark());
                        }
                    }
                }
            }
        }

        if (mBookmarkView != null) {
            post(new Runnable() {
                public void run() {
                    mBookmarkView.invalidate();
                }
            });
        }
        if (mDebugMonitor != null) {
            post(new Runnable() {
                public void run() {
                    Logger.log("Invalidate DebugMonitor.");
                    mDebugMonitor.invalidate();
                }
            });
        }
    }

    //============================================================================
    // OnCompleteSetting
    //============================================================================

    public class SettingRequest {
        /**
         * Pairs a settings request id with its optional callback until the script confirms it or
         * the timeout flushes it.
         */
        int requestId;
        @Nullable
        IEpubView2.ISettingCallback callback;
        public SettingRequest(int requestId, @Nullable IEpubView2.ISettingCallback callback) {
            this.requestId = requestId;
            this.callback = callback;
        }
    }

    /**
     * A concurrent queue, so receiveRequestId can remove entries while it iterates.
     */
    private final Queue<SettingRequest> mSettingRequestList = new ConcurrentLinkedQueue<SettingRequest>();
    /**
     * Fires 16 s after the latest applySetting. Integer.MAX_VALUE completes every request still
     * pending, as if the script had confirmed them all.
     */
    private Runnable mSettingTimeout = new Runnable() {
        @Override
        public void run() {
            receiveRequestId(Integer.MAX_VALUE);
        }
    };

    /**
     * Completes, in queue order, every pending request whose id is at most the confirmed id.
     * Example: pending 3, 4 and 6 with confirmation 4 calls back 3 and 4; 6 stays and the timeout
     * keeps running. The timeout is removed only when the queue is empty. Synchronized with
     * applySetting.
     */
    private synchronized void receiveRequestId(int receivedRequestId) {
        Logger.log("receiveRequestId bgn");

        for (SettingRequest preRequest : mSettingRequestList) {
            if ( preRequest.requestId <= receivedRequestId) {
                Logger.log("remove request:%d", preRequest.requestId);
                mSettingRequestList.remove(preRequest);
                if (preRequest.callback != null) {
                    preRequest.callback.onCompleted(preRequest.requestId);
                }
            }
        }
        if (mSettingRequestList.size() == 0) {
            this.removeCallbacks(mSettingTimeout);
        }
        Logger.log("receiveRequestId end");
    }

    @Override
    public synchronized void applySetting(IEpubSetting setting, @Nullable IEpubView2.ISettingCallback settingCallback, int setCount)
    {
        Logger.log("applySetting bgn");

        // Restarting the timeout measures the 16 s from the latest request.
        this.removeCallbacks(mSettingTimeout);
        this.postDelayed(mSettingTimeout, 16000L);

        Logger.log("add request:%d", setCount);
        // Queued before the script is sent, so a quick confirmation finds the request; setCount is
        // the id that receiveRequestId later matches.
        mSettingRequestList.add(new SettingRequest(setCount, settingCallback));
        JSONObject jsonObj = setting.getSettingObject(setCount);
        String viewSettingsScript = GriffinScript.setSettings(jsonObj);
        callJs(viewSettingsScript);

        Logger.log("applySetting end");

        // Needs a loaded package, since its setting is read here without a null check.
        setNotifySettingsToXWalk(mEpubPackage.getSetting().getPageTransition() == 1
                && !mEpubPackage.getSetting().getOmfView(), true);
    }

    private void setNotifySettingsToXWalk(boolean bEnableFling, boolean bEnableSnapPoint)
    {
        // Stored so the values can be applied again after zooming back out.
        this.bEnableFling = bEnableFling;
        this.bEnableSnapPoint = bEnableSnapPoint;
        setSettingsToXWalk(bEnableFling, bEnableSnapPoint);
    }

    private void disableNotifySettingsToXWalk()
    {
        // Used while zoomed: fling off, and snap points on unless page transition is 2. The stored
        // values are left alone for restore.
        setSettingsToXWalk(false, mEpubPackage.getSetting().getPageTransition() != 2);
    }

    private void restoreNotifySettingsToXWalk()
    {
        setSettingsToXWalk(bEnableFling, bEnableSnapPoint);
    }

    private void setSettingsToXWalk(boolean bEnableFling, boolean bEnableSnapPoint)
    {
        // The flags are passed through environment variables set with SysUtils. The update
        // variable gets the current time in milliseconds, so it changes on every call even when
        // the flags do not.
        SysUtils sysUtils = new SysUtils();
        sysUtils.setEnvVar("SSKWVE_VIEWER_SETTINGS_UPDATED", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        sysUtils.setEnvVar("SSKWVE_ENABLE_FLING", bEnableFling ? "TRUE" : "FALSE");
        sysUtils.setEnvVar("SSKWVE_ENABLE_SNAPPOINT", bEnableSnapPoint ? "TRUE" : "FALSE");
    }

    ///////////////////////////////////////////////////////////////////////////////

    private void setTapAreaForBasicOperation(IEpubPageInfo pageInfo)
    {
        // Adds a bookmark tap area, a square edgeDp wide, at a top corner of each shown page that
        // has a top CFI. Nothing is added without a viewport, tap-area list or package, or in OMF
        // view.
        IEpubViewport viewport = pageInfo.getViewport();
        List<IEpubTapArea> tapAreaArray = pageInfo.getTapAreas();
        if (viewport == null || tapAreaArray == null) {
            return;
        }

        if (mEpubPackage == null) {
            return;
        }

        // Edge size is 8% of the view's shorter side, at least 48 dp, then converted to dp.
        // Example: at density 2 and 1080×1920, 86.4 px is below the 96 px minimum, giving 48 dp;
        // at 1600×2560, 128 px gives 64 dp.
        float verticalDensity = getContext().getResources().getDisplayMetrics().density;
        final float minimumEdge = 48.0f * verticalDensity;
        float edgeDp = Math.min(getWidth(), getHeight()) * 0.08f;
        edgeDp = edgeDp < minimumEdge ? minimumEdge : edgeDp;
        edgeDp = edgeDp / verticalDensity;

        if (!mEpubPackage.getSetting().getOmfView()) {

            switch(pageInfo.getViewType())
            {
            // View type 0, one viewport: direction 0 puts the lower page's area at the top right,
            // direction 1 at the top left, with side 0.
            case 0: {
                final RectF centerViewport = viewport.getCenterViewport();
                if (centerViewport != null) {
                    switch (mEpubPackage.getDirection()) {
                    case 0:
                        if (!TextUtils.isEmpty(pageInfo.getLowerPageTopCfi()))
                            tapAreaArray.add(EpubTapAreaBookmark.newInstance(
                                    centerViewport.right - edgeDp, centerViewport.top,
                                    centerViewport.right, centerViewport.top + edgeDp,
                                    pageInfo.getLowerPageTopCfi(),
                                    0, pageInfo.getLowerBookmarkText()));
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(pageInfo.getLowerPageTopCfi()))
                            tapAreaArray.add(EpubTapAreaBookmark.newInstance(
                                    centerViewport.left, centerViewport.top,
                                    centerViewport.left + edgeDp, centerViewport.top + edgeDp,
                                    pageInfo.getLowerPageTopCfi(),
                                    0, pageInfo.getLowerBookmarkText()));
                        break;
                    }
                }
                break;
            }
            // View type 1, two viewports: direction 0 puts the lower page (side 0) top left and
            // the higher page (side 1) top right; direction 1 swaps them.
            case 1: {
                final RectF leftViewport = viewport.getLeftViewport();
                final RectF rightViewport = viewport.getRightViewport();
                switch (mEpubPackage.getDirection()) {
                case 0:
                    if (leftViewport != null && !TextUtils.isEmpty(pageInfo.getLowerPageTopCfi())) {
                        tapAreaArray.add(EpubTapAreaBookmark.newInstance(
                                leftViewport.left, leftViewport.top,
                                leftViewport.left + edgeDp, leftViewport.top + edgeDp,
                                pageInfo.getLowerPageTopCfi(),
                                0, pageInfo.getLowerBookmarkText()));
                    }
                    if (rightViewport != null && !TextUtils.isEmpty(pageInfo.getHigherPageTopCfi())) {
                        tapAreaArray.add(EpubTapAreaBookmark.newInstance(
                                rightViewport.right - edgeDp, rightViewport.top,
                                rightViewport.right, rightViewport.top + edgeDp,
                                pageInfo.getHigherPageTopCfi(),
                                1, pageInfo.getHigherBookmarkText()));
                    }
                    break;
                case 1:
                    if (leftViewport != null && !TextUtils.isEmpty(pageInfo.getHigherPageTopCfi())) {
                        tapAreaArray.add(EpubTapAreaBookmark.newInstance(
                                leftViewport.left, leftViewport.top,
                                leftViewport.left + edgeDp, leftViewport.top + edgeDp,
                                pageInfo.getHigherPageTopCfi(),
                                1, pageInfo.getHigherBookmarkText()));
                    }
                    if (rightViewport != null && !TextUtils.isEmpty(pageInfo.getLowerPageTopCfi())) {
                        tapAreaArray.add(EpubTapAreaBookmark.newInstance(
                                rightViewport.right - edgeDp, rightViewport.top,
                                rightViewport.right, rightViewport.top + edgeDp,
                                pageInfo.getLowerPageTopCfi(),
                                0, pageInfo.getLowerBookmarkText()));
                    }
                    break;
                }
                break;
            }
            default:
                break;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Capture Screen Implementation
    ///////////////////////////////////////////////////////////////////////////////
    private void captureScreenImpl(IEpubPageInfo pageInfo)
    {
        // Copies the texture into a page image created by the provider at the view's size, marking
        // it valid only when the copy happened. Does nothing when page management is off.
        Logger.log("captureScreenImpl(%d)",
                pageInfo.getStartIndex());

        if (bPageManagement) {
            IPageData iPageData = mPageDataProvider.createPageData(getWidth(), getHeight(), pageInfo);

            if (mXvInternal.getTextureView() != null) {
                mXvInternal.getTextureView().getBitmap(iPageData.getImageData());
                iPageData.setValid(true);
            } else {
                Logger.warn("getTextureView() == null!!!");
            }
        }
    }

    /**
     * Layout 0 uses the background setting: 0 opaque white, 1 opaque black, 2 opaque (231, 215,
     * 187). Layout 1 is opaque grey (128, 128, 128). Any other value, or no package, gives 0,
     * fully transparent. The comparator uses it both to blank the reference bitmap and as a color
     * to test frames against.
     */
    private int getDefaultBackgroundColor()
    {
        int color = 0;
        if (mEpubPackage != null) {
            switch (mEpubPackage.getLayout()) {
            case 0:
                Logger.log("clear for Reflow.");
                switch (mEpubPackage.getSetting().getBackground()) {
                case 0:
                    color = Color.argb(255, 255, 255, 255);
                    break;
                case 1:
                    color = Color.argb(255, 0, 0, 0);
                    break;
                case 2:
                    color = Color.argb(255, 231, 215, 187);
                    break;
                }
                break;
            case 1:
                color = Color.argb(255, 128, 128, 128);
                break;
            }
        }
        return color;
    }

    private void setMonitoringOn(boolean bJumpFlag)
    {
        // Forwarded through the texture listener, whose synchronized methods keep this from
        // running during an onSurfaceTextureUpdated.
        mSurfaceTextureListener.setMonitoringOn(bJumpFlag);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Commands executed on UI-Thread
    ///////////////////////////////////////////////////////////////////////////

    public class CmdLoad implements ICommandManager.IJumpCommand
    {
        /**
         * Loads the startup page with the settings, and the optional position, as query
         * parameters. It finishes through the capture gate; the TOC URL is then fetched and stored
         * markups are pushed to the script before the caller and the manager are told.
         */
        private String mCfiString;
        private IEpubView2.IPageChangedCallback mCallback;
        private IScreenCaptureCallback mCaptureCallback;

        public CmdLoad(String cfiString, final IEpubView2.IPageChangedCallback callback)
        {
            mCfiString = cfiString;
            mCallback = callback;
            mCaptureCallback = new IScreenCaptureCallback() {
                @Override
                public void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo, boolean bTimeoutOccurred)
                {
                    Logger.log("CmdLoad.onCompleted capture exec");
                    updateTocUrl();
                    setMarkups(null);
                    if (mCallback != null) {
                        mCallback.onCompleted(pageInfo, false); // not detect timeout
                    }
                    commandManager.onCompleted(pageInfo);
                }
            };
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            if (mEpubPackage == null) {
                return;
            }

            // Registered before loading, so the initial page-changed notification is routed to
            // this command.
            mCurrentCommand = this;

            resetPageDataProvider();

            // Uri.Builder encodes both values and adds them as settings=… and, when a CFI is
            // given, position=….
            Uri.Builder uriBuilder = Uri.parse(mEpubPackage.getStartupUrlString()).buildUpon();
            uriBuilder.appendQueryParameter("settings", mEpubPackage.getSetting().loadingParameter());
            if (mCfiString != null) {
                uriBuilder.appendQueryParameter("position", mCfiString);
            }
            String startupUrlString = uriBuilder.toString();
            Logger.log("load: %s", startupUrlString);
            // The jump flag has to be set before startSequence, which reads it when arming
            // monitoring.
            mCaptureScreenSync.setJumpFlag();
            mCaptureScreenSync.startSequence(mCaptureCallback, -1);
            // The two-argument XWalkView load, not this class's load(IEpubPackage, …).
            load(startupUrlString, null);
        }

        @Override
        public void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo)
        {
            Logger.log("CmdLoad.onCompleted notifyReceivePageChanged");
            mCurrentCommand = null;
            // From here the capture gate decides when mCaptureCallback runs.
            mCaptureScreenSync.notifyReceivePageChanged(commandManager, pageInfo);
        }
    }

    public abstract class CmdJump extends CmdMoveBase implements ICommandManager.IJumpCommand
    {
        /**
         * Page info from before the jump, restored when the jump fails.
         */
        private IEpubPageInfo mLastPageInfo;

        public CmdJump(@Nullable IEpubView2.IPageChangedCallback callback)
        {
            super(callback);
        }

        @Override
        public void execute(ICommandManager commandManager) {
            // Clearing the current page makes processPageChanged wait for initial info, and
            // dropping the cache keeps stale images from being shown after the jump.
            mCaptureScreenSync.setJumpFlag();
            mLastPageInfo = mCurrentPageInfo;
            mCurrentPageInfo = null;
            resetPageDataProvider();
            super.execute(commandManager);
        }

        @Override
        public void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo) {
            super.onCompleted(commandManager, pageInfo);
            // A non-zero error code means the jump did not happen, so the previous page info comes
            // back after the base class has reported the error.
            if (pageInfo.getErrorCode() != 0) {
                mCurrentPageInfo = mLastPageInfo;
            }
        }
    }

    public class CmdJumpToPage extends CmdJump
    {
        private int mPageNumber;

        public CmdJumpToPage(int pageNumber, @Nullable IEpubView2.IPageChangedCallback callback) {
            super(callback);
            mPageNumber = pageNumber;
        }

        @Override
        public void execute(ICommandManager commandManager) {
            // The base setup runs first, then any zoom is cleared, and the jump script is sent
            // last.
            super.execute(commandManager);
            if (isZoomState()) {
                resetZoom();
            }
            callJs(GriffinScript.jumpToPage(mPageNumber));
        }
    }

    public class CmdJumpToCfi extends CmdJump
    {
        private String mCfi;

        public CmdJumpToCfi(@NonNull String cfi, @Nullable IEpubView2.IPageChangedCallback callback) {
            super(callback);
            mCfi = cfi;
        }

        @Override
        public void execute(ICommandManager commandManager) {
            super.execute(commandManager);
            if (isZoomState()) {
                resetZoom();
            }
            callJs(GriffinScript.jumpToCfi(mCfi));
        }
    }

    public class CmdJumpToUrl extends CmdJump
    {
        private String mUrlString;

        public CmdJumpToUrl(String urlString, IEpubView2.IPageChangedCallback callback) {
            super(callback);
            mUrlString = urlString;
        }

        @Override
        public void execute(ICommandManager commandManager) {
            super.execute(commandManager);
            if (isZoomState()) {
                resetZoom();
            }
            callJs(GriffinScript.jumpToUrl(mUrlString));
        }
    }

    public interface IScreenCaptureCallback
    {
        void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo, boolean bTimeout);
    }

    /**
     * Converts lengths between view pixels and CSS pixels using the render coordinates' device
     * scale and page scale.
     */
    public static class CoordUtils
    {
        @NonNull
        private final RenderCoordinates mRenderCoordinates;

        /** Note : RenderCoordinationsオブジェクトは参照を保持し続けます。 */
        public CoordUtils(@NonNull RenderCoordinates coords)
        {
            mRenderCoordinates = coords;
        }

        /**
         * Example: with min 1 and max 5, 7 becomes 5 and 0.5 becomes 1.
         */
        public float clampPageScaleFactorF(float scaleFactor)
        {
            return Math.min(mRenderCoordinates.getMaxPageScaleFactor(),
                    Math.max(mRenderCoordinates.getMinPageScaleFactor(), scaleFactor));
        }

        public float lenInAViewCs2CssCsF(final float f){
            return lenInAViewCs2CssCsF(f, mRenderCoordinates.getPageScaleFactor());
        }

        /**
         * CSS length = pixels ÷ (device scale × page scale). Example: 300 px at device scale 3 and
         * page scale 2 gives 50. A zero product returns 0 instead of dividing.
         */
        public float lenInAViewCs2CssCsF(final float f, final float pageScaleFactor){
            final float idealScale = getDipScale() * pageScaleFactor;
            if (idealScale == 0.0F) return 0.0F;
            return f/idealScale;
        }

        public float getDipScale()
        {
            return mRenderCoordinates.getDeviceScaleFactor();
        }

        /**
         * Shift that keeps a CSS point fixed when the page scale changes from the current one to
         * newScaleFactor: point × (new − old) ÷ new. Example: point (100, 40), old 1, new 2 gives
         * ratio 0.5 and (50, 20).
         */
        public PointF getLocalScrollOffsetInCssCs(final float newScaleFactor, final PointF oldScrollOffsetInCss){
            final float lastPageScaleFactor = getPageScaleFactorF();
            PointF result = new PointF();
            final float ratio = (newScaleFactor - lastPageScaleFactor) / newScaleFactor;
            result.set(oldScrollOffsetInCss.x * ratio, oldScrollOffsetInCss.y * ratio);
            return result;
        }

        public float getPageScaleFactorF(){
            return mRenderCoordinates.getPageScaleFactor();
        }
    }

    public abstract class CmdMoveBase implements ICommandManager.IMoveCommand
    {
        /**
         * Base for commands that turn the page with a script. execute registers the command and
         * starts a capture sequence; subclasses then send their script. A successful change goes
         * through the capture gate, which captures the page and tells the caller and the manager;
         * an error tells only the caller.
         */
        private IEpubView2.IPageChangedCallback mCallback;
        IScreenCaptureCallback mCaptureCallback;

        public CmdMoveBase(@Nullable IEpubView2.IPageChangedCallback callback)
        {
            mCallback = callback;
            mCaptureCallback = new IScreenCaptureCallback() {
                @Override
                public void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo, boolean bTimeoutOccurred) {
                    Logger.log("CmdMoveBase.onCompleted() capture exec");
                    captureScreenImpl(pageInfo);
                    if (mCallback != null) {
                        mCallback.onCompleted(pageInfo, bTimeoutOccurred);
                    }
                    commandManager.onCompleted(pageInfo);
                }
            };
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            Logger.log("execute %s", getClass().getSimpleName());
            // Has to be set before the subclass sends its script, so the page-changed notification
            // reaches this command.
            mCurrentCommand = this;
            mCaptureScreenSync.startSequence(mCaptureCallback, -1);
        }

        @Override
        public void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo)
        {
            Logger.log("onCompleted %s index:%d", getClass().getSimpleName(), pageInfo.getStartIndex());
            mCurrentCommand = null;
            // On error no capture sequence follows; the page-changed listener has already told the
            // manager.
            if (pageInfo.getErrorCode() == 0) {
                mCaptureScreenSync.notifyReceivePageChanged(commandManager, pageInfo);
            } else {
                if (mCallback != null) {
                    mCallback.onCompleted(pageInfo, false);
                }
            }
        }
    }

    public class CmdMoveTo implements ICommandManager.IMoveCommand
    {
        /**
         * Set when the first or last page stops the walk, so the capture callback finishes instead
         * of stepping again.
         */
        private boolean bInterrupted;
        /**
         * Runs after each step's capture gate joins: it keeps stepping while the target is not
         * reached. When the target is reached or the walk was stopped, it captures only if
         * requested, then tells the caller and the manager.
         */
        private final IScreenCaptureCallback mCaptureCallback = new IScreenCaptureCallback() {
            @Override
            public void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo, boolean bTimeoutOccurred) {
                if (!bInterrupted && mTargetIndex != pageInfo.getStartIndex()) {
                    // 目的のページに届くまで繰り返す
                    process(commandManager, bTimeoutOccurred);
                } else {
                    // With bCaptureAtTheEnd false, the final page image is not stored;
                    // updatePageImage relies on this and captures on its own.
                    if (mbCapture) {
                        captureScreenImpl(pageInfo);
                    } else {
                        Logger.log("skip to capture because of bCaptureAtTheEnd:false");
                    }
                    if (mCallback != null) {
                        mCallback.onCompleted(pageInfo, bTimeoutOccurred);
                    }
                    commandManager.onCompleted(pageInfo);
                }
            }
        };
        private int mTargetIndex;
        private boolean mbCapture;
        private IEpubView2.IPageChangedCallback mCallback;

        public CmdMoveTo(int targetIndex, boolean bCaptureAtTheEnd, IEpubView2.IPageChangedCallback callback)
        {
            mTargetIndex = targetIndex;
            mbCapture = bCaptureAtTheEnd;
            mCallback = callback;

            Logger.log(toString());
        }

        /**
         * One step of the walk: compare the current start index with the target and turn one page
         * toward it. Direction 0 turns forward for a higher target; direction 1 turns back for
         * one. Example: direction 1, index 10, target 12 sends pagePrev with expected index
         * calcPrevIndex(10) = 11.
         */
        private void process(ICommandManager commandManager, boolean bTimeoutOccurred)
        {
            // With no current page this returns without calling the callback or the manager.
            if (mCurrentPageInfo == null) {
                Logger.log("mCurrentPageInfo == null");
                return;
            }

            Logger.log("execute process");
            final int startIndex = mCurrentPageInfo.getStartIndex();
            if ((startIndex > mTargetIndex &&
                 mCurrentPageInfo.getPageDirection() == 0)
                ||
                (startIndex < mTargetIndex &&
                 mCurrentPageInfo.getPageDirection() == 1))
            {
                // Already on the first page: the walk stops at the current page and reports it as
                // the result.
                if (mCurrentPageInfo.isFirstPage()) {
                    Logger.log("At the first page (%d)",
                            mCurrentPageInfo.getStartIndex());
                    bInterrupted = true;
                    if (mCallback != null) {
                        mCallback.onCompleted(mCurrentPageInfo, bTimeoutOccurred);
                    }
                    commandManager.onCompleted(mCurrentPageInfo);
                } else {
                    Logger.log("call pagePrev");
                    // Registered before the script, so the next page-changed notification reaches
                    // onCompleted; startSequence also runs before the script, so the gate is armed
                    // in time.
                    mCurrentCommand = this;

                    final int prevIndex = calcPrevIndex(mCurrentPageInfo.getStartIndex());

                    mCaptureScreenSync.startSequence(mCaptureCallback, prevIndex);
                    callJs(GriffinScript.pagePrev());
                }
            } else if (
                    (startIndex < mTargetIndex &&
                     mCurrentPageInfo.getPageDirection() == 0)
                ||
                    (startIndex > mTargetIndex &&
                     mCurrentPageInfo.getPageDirection() == 1))
            {
                // Already on the last page: the walk stops at the current page and reports it as
                // the result.
                if (mCurrentPageInfo.isLastPage()) {
                    Logger.log("At the end page (%d)",
                            mCurrentPageInfo.getStartIndex());
                    bInterrupted = true;
                    if (mCallback != null) {
                        mCallback.onCompleted(mCurrentPageInfo, bTimeoutOccurred);
                    }
                    commandManager.onCompleted(mCurrentPageInfo);
                } else {
                    Logger.log("call pageNext");
                    mCurrentCommand = this;

                    final int nextIndex = calcNextIndex(mCurrentPageInfo.getStartIndex());

                    mCaptureScreenSync.startSequence(mCaptureCallback, nextIndex);
                    callJs(GriffinScript.pageNext());
                }
            } else {
                // Equal start index: the target is reached without turning.
                if (mCallback != null) {
                    mCallback.onCompleted(mCurrentPageInfo, bTimeoutOccurred);
                }
                commandManager.onCompleted(mCurrentPageInfo);
            }
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            if (mEpubPackage == null) {
                Logger.log("mEpubPackage==null, so not ready!, return");
                return;
            }
            // Cleared on each execute, so a walk starts fresh.
            bInterrupted = false;
            process(commandManager, false);
        }

        @Override
        public void onCompleted(ICommandManager commandManager, IEpubPageInfo pageInfo)
        {
            // Every step's notification, even one with an error code, goes to the capture gate;
            // the capture callback then decides whether to keep stepping.
            mCaptureScreenSync.notifyReceivePageChanged(commandManager, pageInfo);
        }

        @Override
        public String toString()
        {
            return String.format(Locale.US, "CmdMoveTo(target:%d, %b, callback)",
                    mTargetIndex, mbCapture);
        }
    }

    public class CmdNext extends CmdMoveBase {
        /**
         * True sends pageNext and false sends pagePrev; nextPage and prevPage create it.
         */
        private boolean bForward;

        public CmdNext(boolean bForward, @Nullable IEpubView2.IPageChangedCallback callback)
        {
            super(callback);
            this.bForward = bForward;
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            super.execute(commandManager);
            Logger.log("###### before callJs");
            if (bForward) {
                callJs(GriffinScript.pageNext());
            } else {
                callJs(GriffinScript.pagePrev());
            }
            Logger.log("###### after callJs");
        }
    }

    public class CmdCancelSearch implements ICommandManager.ICommandImmediately
    {
        /**
         * Sends the script's cancel call; cancelSearch has already cleared the search callback.
         */
        private CmdCancelSearch()
        {
        }

        @Override
        public void execute(ICommandManager commandManager) {
            callJs(GriffinScript.cancelSearch());
        }
    }

    public class CmdSearch implements ICommandManager.ICommandImmediately
    {
        /**
         * Built in the constructor, so the search parameters are fixed when the command is posted.
         */
        private final String mScript;

        public CmdSearch(String str, int searchType, int spineIndex, int numberOfPages, String startCfiString) {
            mScript = GriffinScript.search(str, searchType, spineIndex, numberOfPages, startCfiString);
            Logger.log("SEARCH[%s]" , mScript);
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            callJs(mScript);
        }
    }

    public class CmdDeleteCurrentHighlight implements ICommandManager.ICommandImmediately
    {
        /**
         * Deletes the highlight the script currently has selected; the result comes back through
         * OnDeleteHighlight.
         */
        private CmdDeleteCurrentHighlight()
        {
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            callJs(GriffinScript.deleteCurrentHighlight());
        }
    }

    public class CmdAddHighlight implements ICommandManager.ICommandImmediately
    {
        private CmdAddHighlight()
        {
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            callJs(GriffinScript.addHighlight());
        }
    }

    public class CmdClearSelection implements ICommandManager.ICommandImmediately
    {
        /**
         * Clears the text selection on the script side, in queue order.
         */
        private CmdClearSelection()
        {
        }

        @Override
        public void execute(ICommandManager commandManager)
        {
            callJs(GriffinScript.clearTextSelection());
        }
    }

    /**
     * Thrown by calcIndex when the package direction is -1.
     */
    public class BookInfoException extends RuntimeException
    {
        private BookInfoException()
        {
        }
    }

    @Override
    public void deleteMarkup(final IEpubMarkup markup, final IEpubView2.IDeleteMarkupLambda callback)
    {
        // For a bookmark, the delete script's answer is used only as a signal. For a highlight,
        // the answer comes back later through the OnDeleteHighlight notification.
        if (markup instanceof IEpubBookmark) {
            final IEpubBookmark b = (IEpubBookmark) markup;
            callJs(GriffinScript.delBookmarkByBookmark(MarkupFactory.serializeBookmark(b), false), new ValueCallback<String>()
            {
                @Override
                public void onReceiveValue(String value)
                {
                    // GriffinからのDelNotificationが来ないので、アプリ側でNotificationを模擬する。
                    List<IEpubBookmark> bookmarkList = new LinkedList<IEpubBookmark>();
                    bookmarkList.add(b);
                    mDelBookmarkNotificationListener.onReceived(bookmarkList);
                    if (callback != null) {
                        callback.onResult(bookmarkList, null);
                    }
                }
            });
        } else if (markup instanceof IEpubHighlight) {
            // The callback is stored on the shared listener before the script runs, since the
            // result arrives through the notification rather than through this call's value.
            mOnDeleteHighlightListener.setCallback(callback);
            callJs(GriffinScript.deleteHighlight(MarkupFactory.serializeHighlight((IEpubHighlight) markup)));
        }
    }

    public static class mark
    {
        /**
         * A highlight range reported by the script during setMarkups. bRemoved records that a
         * highlight in the store matched it.
         */
        private String startCfiString;
        private String endCfiString;
        private boolean bRemoved;

        public mark(String startCfiString, String endCfiString)
        {
            this.startCfiString = startCfiString;
            this.endCfiString = endCfiString;
            bRemoved = false;
        }

        /**
         * An overload, not Object.equals. The start must match exactly; the end matches when both
         * are null or both are equal strings. Example: ("a", null) matches a mark of ("a", null)
         * but not one of ("a", "b").
         */
        public boolean equals(String startCfi, String endCfi)
        {
            if (!startCfiString.equals(startCfi)) {
                return false;
            }
            return endCfiString == null ? endCfi == null : endCfiString.equals(endCfi);
        }

        public boolean isIgnored()
        {
            return bRemoved;
        }

        public void setIgnore()
        {
            bRemoved = true;
        }
    }

    public interface ISetMarkupCallback
    {
        void onCompleted(boolean bUpdated);
    }

    /**
     * Syncs markups between the store and the script, and reports whether cached images are out of
     * date. First it asks the script for its highlights and keeps those lying on cached pages.
     * Each store highlight then ticks off a matching mark, and one with no match on a cached page
     * requests an update. Any mark left unticked also requests one. Example: cache shows A and B,
     * store has A and C on a cached page: C and B both request it.
     */
    private void setMarkups(@Nullable final ISetMarkupCallback callback)
    {
        if (mEpubPackage == null) {
            return;
        }
        // Filled only inside the first answer and read later in the same callback, so no other
        // thread shares it.
        final List<mark> capturedHighlightList = new LinkedList<mark>();
        callJs(GriffinScript.requestHighlightArray(), new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String value)
            {
                try {
                    JSONObject highlightObject = new JSONObject(cvt(value));
                    Logger.log("requestHighlightArray -> %s", highlightObject.toString(2));
                    JSONArray jsonArrayBookmark = highlightObject.optJSONArray("highlightedList");
                    if (jsonArrayBookmark != null) {
                        for (int i = 0; i < jsonArrayBookmark.length(); ++i) {
                            JSONObject jsonObjectBookmark = jsonArrayBookmark.optJSONObject(i);
                            String startCfiString = jsonObjectBookmark.optString("startCfi");
                            String endCfiString = jsonObjectBookmark.optString("endCfi");
                            // Entries with an empty start CFI are skipped, and only those on
                            // cached pages are kept.
                            if (!TextUtils.isEmpty(startCfiString)) {
                                if (mPageDataProvider.hitTestCfi(startCfiString, endCfiString)) {
                                    capturedHighlightList.add(new mark(startCfiString, endCfiString));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.log("setMarkups() =bgn=");

                // The whole store is sent to the script, whether or not its items lie on cached
                // pages.
                final List<IEpubMarkup> markups = mEpubPackage.getMarkupStore().getMarkups();
                JSONArray bookmarkArray = new JSONArray();
                final JSONArray highlightArray = new JSONArray();
                boolean bUpdateRequested = false;
                if (markups != null) {
                    for (IEpubMarkup markup : markups) {
                        if (markup instanceof IEpubBookmark) {
                            bookmarkArray.put(MarkupFactory.serializeBookmark((IEpubBookmark) markup));
                        }
                        if (markup instanceof IEpubHighlight) {
                            highlightArray.put(MarkupFactory.serializeHighlight((IEpubHighlight) markup));

                            String startCfiString = markup.getStartCfi();
                            String endCfiString = markup.getEndCfi();

                            boolean found = false;
                            for (mark m : capturedHighlightList) {
                                if (m.equals(startCfiString, endCfiString)) {
                                    found = true;
                                    m.setIgnore();
                                    break;
                                }
                            }
                            if (!found) {
                                if (mPageDataProvider.hitTestCfi(startCfiString, endCfiString)) {
                                    bUpdateRequested = true;
                                }
                            }
                        }
                    }
                }
                // 1つでもHIGLIGHTの状態が変化していたら実行
                if (!bUpdateRequested) {
                    for (mark m : capturedHighlightList) {
                        if (!m.isIgnored()) {
                            bUpdateRequested = true;
                            break;
                        }
                    }
                }
                try {
                    JSONObject bookmarkListObject = new JSONObject();
                    bookmarkListObject.put("bookmarkList", bookmarkArray);
                    final boolean updateRequested = bUpdateRequested;

                    // The calls are chained: the highlight array is sent only after the bookmark
                    // list has been applied, and the callback runs after both.
                    callJs(GriffinScript.setBookmarkList(bookmarkListObject),
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    try {
                                        JSONObject highlightListObject = new JSONObject();
                                        highlightListObject.put("highlightedList", highlightArray);
                                        callJs(GriffinScript.updateHighlightArray(highlightListObject),
                                                new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String value) {
                                                        if (callback != null) {
                                                            callback.onCompleted(updateRequested);
                                                        }
                                                    }
                                                }
                                        );
                                    } catch (JSONException e) {
                                        Logger.log("bookmark:%s", e.toString());
                                    }

                                    Logger.log("setMarkups() =end=");
                                }
                            });
                } catch (JSONException e) {
                    Logger.log("bookmark:%s", e.toString());
                }
            }
        });
    }

    /**
     * Asks the script for the table-of-contents URL and font size and stores them on the package.
     * The answer is a JSON string holding an object's text; a missing errorCode counts as -1 and
     * nothing is stored. The end log is written before the answer arrives, since callJs returns at
     * once.
     */
    private void updateTocUrl()
    {
        if (mEpubPackage == null) {
            return;
        }

        Logger.log("updateTocUrl =bgn=");
        callJs(GriffinScript.getToc(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    JSONTokener tokener = new JSONTokener(value);
                    JSONObject jsonObject = new JSONObject((String) tokener.nextValue());
                    int errorCode = jsonObject.optInt("errorCode", -1);
                    if (errorCode >= 0) {
                        String tocUrl = jsonObject.optString("url");
                        int fontSize = jsonObject.optInt("fontSize");
                        Logger.log("get tocUrl:%s, fontSize:%d", tocUrl, fontSize);
                        mEpubPackage.setTocUrlString(tocUrl, fontSize);
                    } else {
                        Logger.log("fail to updateTocUrl, errorCode = %d", errorCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Logger.log("updateTocUrl =end=");
    }

    public class UIClient extends XWalkUIClient
    {
        public UIClient(XWalkView view)
        {
            super(view);
        }

        @Override
        public void onPageScaleFactorChanged(XWalkView view, float oldScale, float newScale, float pivotX, float pivotY)
        {
            // Zooming in turns fling off; returning to exactly 1.0 restores the stored settings.
            // The script is told the new scale, and mCurrentPageScaleFactor changes only here, so
            // isZoomState follows what XWalk reports.
            Logger.log("onPageScaleFactorChanged(walk, old:%.2f, new:%.2f)", oldScale, newScale);
            if (mEpubView2Callback != null) {
                mEpubView2Callback.onPageScaleFactorChanged(newScale);
            }
            if (newScale != 1.0f) {
                disableNotifySettingsToXWalk();
            } else {
                restoreNotifySettingsToXWalk();
            }
            evaluateJavascript(GriffinScript.setViewScale(newScale), null);
            mCurrentPageScaleFactor = newScale;
            if (mBookmarkView != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mBookmarkView.invalidate();
                    }
                });
            }
            super.onPageScaleFactorChanged(view, oldScale, newScale, pivotX, pivotY);
        }

        @Override
        public void onPinchViewportOffsetChanged(XWalkView view, float x, float y)
        {
            // The offset is passed on to the host; mPinchViewportOffset is not changed here.
            super.onPinchViewportOffsetChanged(view, x, y);
            Logger.log("onPinchViewportOffsetChanged %.4f %.4f", x, y);
            if (mEpubView2Callback != null) {
                mEpubView2Callback.onPinchViewportOffsetChanged(x, y);
            }
        }
    }

    public class ResourceClient extends XWalkResourceClient
    {
        /**
         * Supplies responses for book resources before the default loader is tried.
         */
        private final IResourceProvider mResourceProvider;

        public ResourceClient(EpubView view, IResourceProvider resourceProvider) {
            super(view);
            mResourceProvider = resourceProvider;
        }

        @Override
        public WebResourceResponse shouldInterceptLoadRequest(final XWalkView view, final String url) {
            // Audio URLs return null so the engine loads them itself. Other URLs try the
            // provider's direct response, then the default. An IOException leaves the response
            // null, so the engine loads the URL normally.
            WebResourceResponse response = null;

            try {
                if (MimeTypeTable.isAudioLink(url)) {
                    Logger.log("shouldInterceptLoadRequest(%s)  ignored audio stream.", url);
                    return null;
                } else {
                    if (mResourceProvider != null) {
                        response = mResourceProvider.getDirectResponse(url);
                    }
                    if (response == null) {
                        response = super.shouldInterceptLoadRequest(view, url);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            Logger.log("shouldInterceptLoadRequest(%s) -> %s", url, response == null ? "null" : response.toString());
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url)
        {
            Logger.log("shouldOverrideUrlLoading(%s)", url);

            // Only URLs under the startup URL load in this view (false). Notification URLs are
            // swallowed, and any other URL goes to the host as an external link. Returning true
            // stops the view from navigating.
            if (mEpubPackage != null && url.startsWith(mEpubPackage.getStartupUrlString())) {
                Logger.log("-> reload startup url");
                return false;
            } else if (url.startsWith("griffin-notification://")) {
                // Griffin Notification なので ignore する。
                Logger.log("-> ignore griffin-notification");
            } else if (mEpubView2Callback != null) {
                mEpubView2Callback.onExternalLinkTapped(url);
            }
            return true;
        }
    }

    public class LocalSurfaceTextureListener implements TextureView.SurfaceTextureListener
    {
        /**
         * The texture view's original listener; every event is passed to it after the filter has
         * seen it, so rendering keeps working.
         */
        private TextureView.SurfaceTextureListener mOrgListener;
        ISurfaceTextureEventFilter.ICallback mFilterCallback;

        public LocalSurfaceTextureListener(TextureView.SurfaceTextureListener orgListener)
        {
            mOrgListener = orgListener;
            mFilterCallback = new ISurfaceTextureEventFilter.ICallback() {
                @Override
                public void onNotify() {
                    mCaptureScreenSync.notifySurfaceTextureUpdated();
                }
            };
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
        {
            Logger.log("onSurfaceTextureAvailable(width:%d, height:%d)", width, height);
            // The surface size is known now, so the comparison bitmaps are allocated.
            mSurfaceTextureEventFilter.init(width, height);
            mOrgListener.onSurfaceTextureAvailable(texture, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
        {
            Logger.log("onSurfaceTextureDestroyed()");
            // The bitmaps are recycled before the original listener is told, whatever that
            // listener returns.
            mSurfaceTextureEventFilter.dispose();
            return mOrgListener.onSurfaceTextureDestroyed(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
        {
            Logger.log("onSurfaceTextureSizeChanged(width:%d, height:%d)", width, height);
            // A new size needs new bitmaps; the reference starts blank again.
            mSurfaceTextureEventFilter.init(width, height);
            mOrgListener.onSurfaceTextureSizeChanged(texture, width, height);
        }

        @Override
        public synchronized void onSurfaceTextureUpdated(SurfaceTexture texture)
        {
            Logger.log("#### onSurfaceTextureUpdated #### may be:%d (-1:unknown)",
                    mTargetIndexForCurrentSequence);
            // The filter compares frames on its own executor, so this call returns without waiting
            // for the comparison.
            mSurfaceTextureEventFilter.exec(texture, mFilterCallback, false);
            Logger.log("textureEventFilter done.");
            mOrgListener.onSurfaceTextureUpdated(texture);
        }

        public synchronized void setMonitoringOn(boolean bJumpFlag)
        {
            Logger.log("setMonitoringOn");
            mSurfaceTextureEventFilter.activate(bJumpFlag);
        }
    }

    public class SurfaceTextureEventFilter implements ISurfaceTextureEventFilter
    {
        /**
         * At most 5 comparisons per activation. The 6th and later updates notify at once without
         * comparing, until activate resets the count.
         */
        private static final int nMacExecCount = 5;
        /**
         * exec does nothing while this is false. activate and skipToNextEvent set it.
         */
        boolean bMonitoring;
        /**
         * Filled with the newest frame on the executor thread; it has the view's size.
         */
        private Bitmap currentBitmap;
        /**
         * Reference frame: a snapshot of the page before the turn, or the background color for
         * jumps. It has the texture's size.
         */
        private Bitmap lastBitmap;
        private ExecutorService mExecutorService;
        private boolean mbJumpFlag;
        private int nComparatorCount = 0;
        /**
         * Only the newest comparison matters; a comparison still running is cancelled when a new
         * frame arrives.
         */
        private Future lastComparison = null;
        private int nExecCount = 0;
        /**
         * Passed to the blank-frame checks as the exclusion argument, or 0 when the check is
         * forced.
         */
        private int kExcludeLines = 40;

        private void clear(Bitmap bitmap)
        {
            if (mEpubPackage != null) {
                Logger.log("clear");
                // Without a package the bitmap keeps its old pixels.
                bitmap.eraseColor(getDefaultBackgroundColor());
            }
        }

        private void debugCapture(String tag, String prefix, @Nullable IEpubPageInfo pageInfo, Bitmap bitmap)
        {
            // Debug capture only: capture3 wins over capture2, which wins over capture1; a ratio
            // of 0 saves nothing. A copy is saved on its own thread and recycled there, so the
            // source bitmap can be reused at once.
            if (mReaderApplication instanceof ReaderApplication) {
                int extFlags = ((ReaderApplication) mReaderApplication).getExtFlags();
                if ((extFlags & ReaderApplication.kDebugCaptureMask) != 0) {
                    int index = pageInfo != null ? pageInfo.getStartIndex() : -1;
                    final Bitmap target = Bitmap.createBitmap(bitmap);
                    float ratio;
                    if ((extFlags & ReaderApplication.kDebugCapture1) != 0) {
                        ratio = 0.1f;
                    } else {
                        ratio = 0.0f;
                    }
                    if ((extFlags & ReaderApplication.kDebugCapture2) != 0) {
                        ratio = 0.5f;
                    }
                    if ((extFlags & ReaderApplication.kDebugCapture3) != 0) {
                        ratio = 1.0f;
                    }
                    if (ratio > 0.0f) {
                        final String filename = BitmapUtils.makeFileName(prefix, index);
                        Logger.log("%s === screen capture as %s ===", tag, filename);
                        final float scale = ratio;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.saveBitmap(mContext, target, filename, scale);
                                target.recycle();
                            }
                        }).start();
                    }
                }
            }
        }

        @Override
        public void activate(boolean bJumpFlag)
        {
            // Prepares one sequence. For a normal turn with a current page, the texture becomes
            // the reference that later frames are compared with. For a jump, with no current page
            // or with no texture view, the reference is filled with the background color. Before
            // init there is no reference, so jump mode is forced. An executor shut down by an
            // earlier change is recreated.
            Logger.log("activate JumpFlag:%b", bJumpFlag);
            mbJumpFlag = bJumpFlag;
            nExecCount = 0;
            if (lastBitmap != null) {
                Logger.log("##### SET LAST BITMAP #####");
                if (mCurrentPageInfo != null && !mbJumpFlag) {
                    if (mXvInternal.getTextureView() != null) {
                        mXvInternal.getTextureView().getBitmap(lastBitmap);
                        BitmapUtils.setReference(lastBitmap);
                    } else {
                        clear(lastBitmap);
                    }
                } else {
                    clear(lastBitmap);
                }
                debugCapture("activate", "capture_last", mCurrentPageInfo, lastBitmap);
            } else {
                Logger.log("##### MISSING LAST BITMAP #####");
                mbJumpFlag = true;
            }
            bMonitoring = true;
            if (mExecutorService == null || mExecutorService.isShutdown()) {
                Logger.log("(re)init single thread executor");
                mExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
        }

        @Override
        public void dispose()
        {
            Logger.log("dispose");
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }
            lastBitmap = null;
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = null;
        }

        @Override
        public synchronized void exec(SurfaceTexture texture, final ISurfaceTextureEventFilter.ICallback callback,
                final boolean bForceCheck)
        {
            // Runs for each texture update, or when forced by the capture timeout. Without
            // monitoring it does nothing; without a running executor it notifies at once, so a
            // sequence whose change was already detected is not held up.
            Logger.log("SurfaceTextureEventFilter exec (bMonitoring:%b)", bMonitoring);
            if (!bMonitoring || mXvInternal.getTextureView() == null) {
                return;
            }
            if (mExecutorService == null || mExecutorService.isShutdown()) {
                Logger.log("executor service isn't available.");
                if (callback != null) {
                    callback.onNotify();
                    Logger.log("call ICallback#onNotify");
                }
                return;
            }
            // Read now, so the log refers to the sequence in force when the frame arrived.
            final int nIndex = mTargetIndexForCurrentSequence;
            final int nId = nComparatorCount;
            nComparatorCount = nId + 1;
            if (lastComparison != null && !lastComparison.isDone()) {
                Logger.log("cancel comparison");
                lastComparison.cancel(true);
            }
            if (++nExecCount > nMacExecCount) {
                if (callback != null) {
                    callback.onNotify();
                }
                return;
            }
            try {
                Logger.log("SurfaceTextureEventFilter submit %03d Bitmap comparator.", nId);
                lastComparison = mExecutorService.submit(new Runnable() {
                    // Read when the task is submitted, so a later activate cannot change this
                    // comparison's mode.
                    private final boolean bJump = mbJumpFlag;

                    @Override
                    public void run() {
                        try {
                            Logger.log("%03d Bitmap comparator bgn", nId);
                            if (Thread.interrupted()) {
                                throw new InterruptedException();
                            }
                            Logger.log("%03d Capture Current Bitmap for index:%d", nId, nIndex);
                            mXvInternal.getTextureView().getBitmap(currentBitmap);
                            if (currentBitmap != null) {
                                debugCapture("exec", "capture_new", mCurrentPageInfo, currentBitmap);
                                boolean bModified;
                                // Normal turn: compare with the reference frame using threshold
                                // 30, or 0 when forced.
                                if (lastBitmap != null && !bJump) {
                                    Logger.log("%03d compare current bitmap and last bitmap index:%d", nId, nIndex);
                                    bModified = BitmapUtils.isChangedFromReference(currentBitmap, bForceCheck ? 0 : 30);
                                    Logger.log("%03d surface changed: %b (compared to index:%d)", nId, bModified, nIndex);
                                } else {
                                    Logger.log("%03d compare current bitmap and initial surfaces", nId);
                                    // Jump mode needs book info. A frame counts as drawn only if
                                    // it has pixels other than white and also other than the
                                    // background color. Example: on a black background, an
                                    // all-white frame or an all-black frame is not drawn; text on
                                    // black is.
                                    if (mBookInfo != null) {
                                        if (BitmapUtils.hasPixelsOtherThan(currentBitmap,
                                                Color.argb(255, 255, 255, 255),
                                                bForceCheck ? 0 : kExcludeLines)) {
                                            Logger.log("%03d something written...", nId);
                                            int color = getDefaultBackgroundColor();
                                            Logger.log("check color:0x%x", color);
                                            bModified = BitmapUtils.hasPixelsOtherThan(currentBitmap, color,
                                                    bForceCheck ? 0 : kExcludeLines);
                                            Logger.log("%03d the surface is %s", nId, bModified ? "updated" : "NOT updated");
                                        } else {
                                            Logger.log("%03d nothing written...", nId);
                                            bModified = false;
                                        }
                                    } else {
                                        bModified = false;
                                    }
                                }
                                // Cancelled while comparing: the result is thrown away.
                                if (Thread.interrupted()) {
                                    throw new InterruptedException();
                                }
                                if (bModified) {
                                    if (callback != null) {
                                        Logger.log("####### Surface bModified:true callback.onNotify() ############");
                                        callback.onNotify();
                                    }
                                    // A change was found, so the executor is shut down. Queued
                                    // comparisons stop, and later updates in this sequence notify
                                    // at once through the shutdown path in exec.
                                    mExecutorService.shutdownNow();
                                    Logger.log("%03d shutdownNow", nId);
                                } else {
                                    Logger.log("%03d not modified.", nId);
                                }
                            }
                        } catch (InterruptedException e) {
                            Logger.log("%03d interrupted", nId);
                            return;
                        } finally {
                            Logger.log("%03d Bitmap comparator end", nId);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                Logger.log("exception: %s", e.getMessage());
            }
        }

        @Override
        public void init(int width, int height)
        {
            Logger.log("init");
            // currentBitmap takes the view's size, and lastBitmap the size given with the texture
            // event.
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            currentBitmap = Bitmap.createBitmap(viewWidth, viewHeight, config);
            Logger.log("Create currentBitmap %s", currentBitmap.toString());
            if (lastBitmap != null && !lastBitmap.isRecycled()) {
                lastBitmap.recycle();
            }
            lastBitmap = Bitmap.createBitmap(width, height, config);
            clear(lastBitmap);
            Logger.log("Create lastBitmap %s", lastBitmap.toString());
        }

        @Override
        public void reset()
        {
            Logger.log("SurfaceTextureEventFilter#reset()");
            // Shutting down interrupts a running comparison; the next activate creates a new
            // executor.
            if (mExecutorService != null && !mExecutorService.isShutdown()) {
                mExecutorService.shutdownNow();
            }
        }

        @Override
        public void skipToNextEvent()
        {
            // Arms monitoring again so the next texture update is checked.
            bMonitoring = true;
        }
    }

    public interface ISurfaceTextureEventFilter
    {
        /**
         * Contract used by LocalSurfaceTextureListener and CaptureScreenSync: activate once per
         * sequence, exec per frame, init on size, dispose on teardown.
         */
        void activate(boolean bJumpFlag);

        void dispose();

        void exec(SurfaceTexture texture, ICallback callback, boolean bForceCheck);

        void init(int width, int height);

        void reset();

        void skipToNextEvent();

        interface ICallback
        {
            void onNotify();
        }
    }

    public class LocalEpubPackageNotificationListener implements IEpubPackage.INotificationListener
    {
        private LocalEpubPackageNotificationListener()
        {
        }

        @Override
        public void onClose()
        {
            // The cached pages belong to the closed book, so they are dropped. Clearing the
            // package makes later work that needs it return early.
            Logger.log("EpubPackage has been closed.");
            mPageDataProvider.reset();
            mEpubPackage = null;
        }
    }
}
