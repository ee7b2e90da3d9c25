/*
 * Hosts a page view (IEpubView2) and an optional page renderer as children of a RelativeLayout,
 * and drives both through a fixed set of inner state objects kept by one
 * ViewControllerStateManager. Every touch event and every public request (page turn, jump,
 * settings, search, bookmark) goes to the current state. In RawState the page view handles pages
 * directly; in the GL path the states move through Loading, Entry, Still, Dormant, Operational,
 * Drag and Auto, with the renderer showing captured page images. Page-view events arrive through
 * IEpubView2.ICallback and are mostly passed on to the host's IViewController.ICallback. The
 * states share mCurrentPageIndex, mCurrentPageInfo, mLastPageIndex and mLastJumpRequest, so the
 * order in which they write and read these fields matters, and onFinishInflate must have found the
 * child views before most calls do anything.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Magnifier;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.TaskGateJoiningException;
import app.media.CounterTaskGate;
import app.media.State;
import app.media.StateManager;
import app.media.TaskGate;

import com.draratro.drbd.epubreader2.griffin.GriffinPageChanged;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media2.AudioSpec;
import com.draratro.drbd.epubreader2.media2.IAudioSpec;
import com.draratro.drbd.epubreader2.media2.ISoundProxy;
import com.draratro.drbd.epubreader2.media2.SoundProxy;
import com.draratro.drbd.epubreader2.opf.AudioElement;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;
import com.draratro.drbd.epubreader2.taparea.IEpubTapAreaAudio;

import java.io.Serializable;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/** Controller to manage an IEpubView2 view.
 */
public class ViewController extends RelativeLayout
    implements IViewController
             , IEpubView2.ICallback
             , ISettingsFeature
{

    private static final boolean bPrefetchPageData = true;
    private static final boolean bUseSmoothTransition = false;

    /**
     * Fetch directions chosen by DormantState.enter to decide which neighbouring pages to
     * prefetch; Unsettled skips prefetching and goes straight to its post-processing.
     */
    static final int kFetchDirectionUnsettled = 0;
    static final int kFetchDirectionForward = 1;
    static final int kFetchDirectionBackward = 2;

    private static final int kNEXT = 2;
    private static final int kPREV = 1;
    private static final int kSTAY = 0;

    /**
     * Index of the page currently shown, in the page view's own index space; written by
     * setCurrentPageIndex, onInitialLoad, RawState.setCurrentPageInfo, beginSettings, the settings
     * finalizer and AutoState after a completed turn, and read by most states.
     */
    private int mCurrentPageIndex;
    /**
     * Index that StillState held when it last left; -1 makes the next StillState pass treat the
     * current page as new and load its data again, which is why load, entry, jump, resume and
     * settings paths reset it.
     */
    private int mLastPageIndex;
    /**
     * Spine id of the last page reported; a different non-null id triggers onSpineChanged, and
     * resetting it to null makes the next page report count as a spine change.
     */
    private  @Nullable String mLastSpineIdRef;
    private @Nullable IEpubPageInfo mCurrentPageInfo;
    private @Nullable IDebugMonitor mDebugMonitor;
    /**
     * Last preload range reported by the page view through onUpdatePreloadRange;
     * checkUpdatePreloadRange requires the current page and its neighbours to lie inside it before
     * StillState or the settings finalizer move on.
     */
    private int mLastPreloadRangeStart;
    private int mLastPreloadRangeEnd;
    /**
     * Each state is a single instance created in the constructor and reused, so fields held inside
     * a state (pending zoom, long press, search feature, previous index) survive between visits.
     */
    private final ViewControllerStateManager mStateManager;
    private final LoadingState mLoadingState;
    private final RawState mRawState;
    private final EntryState mEntryState;
    private final StillState mStillState;
    private final OperationalState mOperationalState;
    private final DormantState mDormantState;
    private final DragState mDragState;
    private final AutoState mAutoState;
    private final ResetLocationState mResetLocationState;
    private final JumpState mJumpState;
    private final SettingState mSettingState;
    private final SettingFinalizeState mSettingFinalizeState;
    private final SearchState mSearchState;
    private final UserInputLockState mUserInputLockState;
    /**
     * Pending jump stored by setJumpRequest; JumpState.enter takes it and clears it, and
     * StillState sends control back to JumpState if a new one arrived meanwhile.
     */
    private @Nullable IJumpOperation mLastJumpRequest;
    private @Nullable IViewController.ICallback mVcCallback;
    private IEpubPackage mEpubPackage;
    private @Nullable IMessageView mMessageView;
    private @Nullable IEpubOverlayUxView mEpubOverlayUxView;

    private @Nullable ISoundProxy mSoundProxy;
    /**
     * Set only by stopAllSounds; once true, onStop stops and fully closes the sound proxy instead
     * of leaving background playback running.
     */
    private boolean bStopBackgroundPlaybackService;

    private @Nullable IHistoryManager mHistoryManager;
    private IMotionEventHandler mMotionEventHandler;

    private IReaderApplication mReaderApplication;
    private @Nullable IEpubView2 mEpubView;
    private @Nullable IPageRenderer mPageRenderer;
    /**
     * Posted with a delay by showProcessingMessage(true) and removed by
     * showProcessingMessage(false), so an operation that finishes before the delay never shows the
     * message.
     */
    private Runnable mShowProcessingMessage = new Runnable() {
        @Override
        public void run() {
            if(mMessageView!= null) {
                mMessageView.setMessageId(R.string.processing);
            }
        }
    };

    /**
     * Counts applySettings calls since beginSettings set it to 0; each call's completion is
     * accepted only if it carries the latest id, and finishSettings hands the count to
     * SettingFinalizeState to decide whether pages must be reloaded.
     */
    private int mRequestId;
    /**
     * Created once in beginSettings with two tokens, one for the applied setting and one for the
     * user's finish request; when both are done its listener posts the switch to
     * SettingFinalizeState.
     */
    private TaskGate mForkAndJoin;
    private TaskGate.TaskToken mTokenCompleteRequest;
    private TaskGate.TaskToken mTokenUserRequest;

    private Paint mPaint = new Paint();
    /**
     * When true, JumpState passes the current page's cached image to the loading dialog as a
     * preview.
     */
    private boolean bJumpEffect = false;
    /**
     * Copied from the page view on each ACTION_DOWN; while true, overlayAreaTapped does not notify
     * the host and OperationalState ignores single taps.
     */
    private boolean bSelectorActivated = false;

    /**
     * True between selection events of mode 2 and mode 3; showMagnifier only acts while it is set,
     * and closeMagnifier clears it.
     */
    private boolean mInSelectionDragEvent = false;

    private @Nullable Magnifier mMagnifier;
    private boolean bEnableMagnifire = true;

    /** Internal value for request 'no more page' callback event to parent. */
    boolean bIgnoreNoMorePageNotify = false;

    /** Holds for canvas coordinates transformation state. */
    private ScaleCoordinates mScaleCoordinates = new ScaleCoordinates();

    /**
     * Saved player status handed in by the host; setupMediaPlayers uses it to resume audio and
     * then clears it.
     */
    @Nullable
    private JSONObject lastMediaPlayerStatus;

    public ViewController(Context context) {
        this(context, null, 0);
    }

    public ViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The application context must implement IReaderApplication; only in layout edit mode is a
     * missing one tolerated, leaving mReaderApplication null. mMotionEventHandler is created
     * before any state because SimpleState.enter and leave register and clear themselves as its
     * listener.
     */
    public ViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context.getApplicationContext() instanceof IReaderApplication) {
            mReaderApplication = (IReaderApplication) context.getApplicationContext();
        }
        else if (!isInEditMode()) {
            throw new MissingApplicationException();
        }

        mSoundProxy = SoundProxy.newInstance(context);
        bStopBackgroundPlaybackService = false;

        mHistoryManager = HistoryManager.newInstance();

        mMotionEventHandler = MotionEventHandler.newInstance(context, true);
        mMotionEventHandler.setQuickScaleEnabled(false);

        mStateManager = new ViewControllerStateManager();
        mLoadingState = new LoadingState();
        mRawState = new RawState();
        mEntryState = new EntryState();
        mStillState = new StillState();
        mOperationalState = new OperationalState();
        mDormantState = new DormantState();
        mDragState = new DragState();
        mAutoState = new AutoState();
        mResetLocationState = new ResetLocationState();
        mJumpState = new JumpState();
        mSettingState = new SettingState();
        mSettingFinalizeState = new SettingFinalizeState();
        mSearchState = new SearchState();
        mUserInputLockState = new UserInputLockState();

        // InitialState has no behaviour of its own, so until load or setCurrentPageIndex runs,
        // page requests are ignored and touches reach the gesture handler with a listener that
        // declines every gesture.
        mStateManager.init(new InitialState());

        mLastJumpRequest = null;
    }

    @Override
    public void setMessageView(IMessageView messageView) {
        mMessageView = messageView;
    }

    @Override
    public void setOverlayUxView(@Nullable IEpubOverlayUxView epubOverlayUxView) {
        mEpubOverlayUxView = epubOverlayUxView;
    }

    @Override
    public void setJumpEffect(boolean bJumpEffect) {
        this.bJumpEffect = bJumpEffect;
    }

    @Override
    public void setCallback(IViewController.ICallback callback) {
        mVcCallback = callback;
    }

    /**
     * The monitor reaches the page view only if it has already been found; initialize does not
     * pass it on, so call this after inflation for the page view to receive it.
     */
    @Override
    public void setDebugMonitor(@Nullable IDebugMonitor debugMonitor) {
        mDebugMonitor = debugMonitor;
        if (mEpubView != null) {
            mEpubView.setDebugMonitor(debugMonitor);
        }
    }

    /**
     * setupMediaPlayers uses the status only when a current page info exists; otherwise it stays
     * stored until the next page setup.
     */
    @Override
    public void setLastMediaPlayerStatus(JSONObject status) {
        lastMediaPlayerStatus = status;
        setupMediaPlayers();
    }

    /**
     * Anything other than an IHistoryManager, including null, is ignored and the current history
     * stays in place.
     */
    @Override
    public void loadHistoryManager(Serializable serializable) {
        if (serializable instanceof IHistoryManager) {
            mHistoryManager = (IHistoryManager) serializable;
        }
    }

    @Override
    public Serializable saveHistoryManager() {
        return mHistoryManager;
    }

    /**
     * Scans direct children only; if several children match, the last one wins, and one child may
     * serve as both page view and renderer. Registering this controller as callback is what routes
     * page-view events here, and the capture delays come from the application.
     */
    private void initialize() {
        for (int i=0; i<getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof IEpubView2) {
                mEpubView = (IEpubView2) view;
                mEpubView.setCallback(this);
                mEpubView.setCaptureDelay(mReaderApplication.getCaptureDelay(), mReaderApplication.getCaptureDelayForJump());
            }
            if (view instanceof IPageRenderer) {
                mPageRenderer = (IPageRenderer) view;
            }

        }
    }

    /**
     * The reading position is taken before the jump so it can be pushed to history afterwards. In
     * RawState the page view jumps at once under a loading dialog, and history is pushed only on
     * success (error code 0) when the new position differs, ignoring case, from the old one; in
     * any other state the jump is queued for JumpState.
     */
    @Override
    public void jumpToUrl(final String urlString) {
        final String fromPos = getCurrentReadingPosition(null);
        if (mStateManager.getCurrentState() instanceof RawState) {
            if (mEpubView != null) {
                showLoadingDialog(true, false, null);
                mEpubView.jumpToUrl(urlString, new IEpubView2.IPageChangedCallback() {
                    @Override
                    public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                        if (pageInfo.getErrorCode()==0) {
                            String cfi = calcCurrentReadingPositionCfi(pageInfo);
                            if (cfi != null && !cfi.equalsIgnoreCase(fromPos)) {
                                mHistoryManager.push(fromPos);
                            }
                        }
                        showLoadingDialog(false, false, null);
                    }
                });
            }
        }
        else {
            setJumpRequest(new JumpToUrl(urlString, fromPos));
        }
    }

    /**
     * Does nothing when there is no current page info or the requested page number is already
     * shown; otherwise works as jumpToUrl does, with the same history rule.
     */
    @Override
    public void jumpToPage(final int pageNumber) {
        final String fromPos = getCurrentReadingPosition(null);
        if (mCurrentPageInfo != null && mCurrentPageInfo.getCurrentPageNumber() != pageNumber) {
            if (mStateManager.getCurrentState() instanceof RawState) {
                if (mEpubView != null) {
                    showLoadingDialog(true, false, null);
                    mEpubView.jumpToPage(pageNumber, new IEpubView2.IPageChangedCallback() {
                        @Override
                        public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                            if (pageInfo.getErrorCode()==0) {
                                String cfi = calcCurrentReadingPositionCfi(pageInfo);
                                if (cfi != null && !cfi.equalsIgnoreCase(fromPos)) {
                                    mHistoryManager.push(fromPos);
                                }
                            }
                            showLoadingDialog(false, false, null);
                        }
                    });
                }
            } else {
                setJumpRequest(new JumpToPage(pageNumber, fromPos));
            }
        }
    }

    /**
     * With bHistoryRecord false no history is pushed in RawState, and the queued JumpToCfi gets a
     * null origin so JumpState skips history too; historyBack and reloadContent rely on this so
     * going back does not record a new entry.
     */
    private void jumpToCfi(final String cfiString, final boolean bHistoryRecord) {
        final String fromPos = getCurrentReadingPosition(null);
        if (mStateManager.getCurrentState() instanceof RawState) {
            if (mEpubView != null) {
                showLoadingDialog(true, false, null);
                mEpubView.jumpToCfi(cfiString, new IEpubView2.IPageChangedCallback(){
                    @Override
                    public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                        if (bHistoryRecord) {
                            if (pageInfo.getErrorCode()==0) {
                                String cfi = calcCurrentReadingPositionCfi(pageInfo);
                                if (cfi != null && !cfi.equalsIgnoreCase(fromPos)) {
                                    mHistoryManager.push(fromPos);
                                }
                            }
                        }
                        showLoadingDialog(false, false, null);
                    }
                });
            }
        }
        else {
            setJumpRequest(new JumpToCfi(cfiString, bHistoryRecord?fromPos:null));
        }
    }

    @Override
    public void jumpToCfi(String cfi) {
        jumpToCfi(cfi, true);
    }

    /**
     * Order matters: the sound proxy learns the package first, the renderer is initialized with
     * the page view and the package direction (so inflation must be done), and only then
     * LoadingState is given the CFI and entered.
     */
    @Override
    public void load(@NonNull IEpubPackage epubPackage, final String cfi) {
        mEpubPackage = epubPackage;

        if (mSoundProxy != null) {
            mSoundProxy.changeEpubPackage(mEpubPackage, null);
        }

        if (mPageRenderer != null) {
            mPageRenderer.initialize(mEpubView, mEpubPackage.getDirection());
        }
        mLoadingState.setParameter(cfi);
        mStateManager.setState(mLoadingState);
    }

    /**
     * Only the latest request is kept; if JumpState is already current it is not re-entered, and
     * the stored request is picked up later when StillState sees mLastJumpRequest set.
     */
    private void setJumpRequest(@NonNull IJumpOperation jumpOperation) {
        mLastJumpRequest = jumpOperation;
        if (! (mStateManager.getCurrentState() instanceof JumpState)) {
            mStateManager.setState(mJumpState);
        }
    }

    @Override
    public void setAnimationType(int type) {
    }

    /**
     * Does nothing unless the context is an Activity and a renderer exists; the work runs on the
     * UI thread, starting rendering and passing bStop to popAfterNextRendering.
     */
    private void showAnimationView(boolean bStop) {
        Logger.log("### REQ: showAnimationView ###");
        if (getContext() instanceof Activity) {
            if (mPageRenderer != null) {
                ((Activity) (getContext())).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("### showAnimationView (bStop:%b) ###", bStop);
                        mPageRenderer.startRendering();
                        mPageRenderer.popAfterNextRendering(bStop);
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread; bringing the page view in front of its siblings and stopping the
     * renderer makes the live page view the visible surface.
     */
    private void showBrowserView() {
        Logger.log("### REQ: showBrowserView ###");
        if (getContext() instanceof Activity) {
            ((Activity) (getContext())).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEpubView instanceof View) {
                        Logger.log("### showBrowserView ###");
                        ViewController.this.bringChildToFront((View) mEpubView);
                        ViewController.this.invalidate();
                        ViewController.this.getParent().requestLayout();
                        if (mPageRenderer != null) {
                            mPageRenderer.stopRendering();
                        }
                    }
                }
            });
        }
    }

    /**
     * A delay of zero or less means the message is never shown. Hiding removes any pending show
     * and clears the view directly on the main thread, or posts the clear when called from another
     * thread.
     */
    private void showProcessingMessage(boolean bShow) {
        if (mMessageView != null) {
            if (bShow) {
                long delay = mReaderApplication.getDelayForProcessingMessage();
                if (delay>0) {
                    this.postDelayed(mShowProcessingMessage, delay);
                }
            } else {
                removeCallbacks(mShowProcessingMessage);
                if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                    mMessageView.clear();
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mMessageView.clear();
                        }
                    });
                }
            }
        }
    }

    private void showLoadingDialog(boolean bShow, boolean bShowPreview, @Nullable  Bitmap previewImage) {
        if (mVcCallback != null) {
            mVcCallback.onShowLoadingDialog(bShow, bShowPreview, previewImage);
        }
    }

    /**
     * Uses the lower page's top CFI, falling back to the higher page's when that is empty and the
     * view type is 1; a null page info gives an empty string. Example: lower "" with view type 1
     * and higher "/6/4" returns "/6/4".
     */
    private String calcCurrentReadingPositionCfi(@Nullable IEpubPageInfo pageInfo) {
        String cfi = "";
        if (pageInfo != null) {
            cfi = pageInfo.getLowerPageTopCfi();
            if (TextUtils.isEmpty(cfi) && pageInfo.getViewType() == 1) {
                cfi = pageInfo.getHigherPageTopCfi();
            }
        }
        return cfi;
    }

    /**
     * Only DormantState, OperationalState and RawState act on page requests; every other state
     * inherits SimpleState's empty handlers, so the request is dropped.
     */
    @Override
    public void nextPage() {
        mStateManager.getCurrentState().forwardPageRequest();
        closeMagnifier();
    }

    @Override
    public void prevPage() {
        mStateManager.getCurrentState().backwardPageRequest();
        closeMagnifier();
    }

    /**
     * At the last page, or with no page info, nothing moves and the host is told 2 instead;
     * backwardPageRequestImpl reports 3 for the first page.
     */
    private void forwardPageRequestImpl() {
        Logger.log("forwardPageRequest");
        if (mCurrentPageInfo != null && !mCurrentPageInfo.isLastPage()) {
            shiftPageRequestImpl(1);
        } else {
            if (mVcCallback != null) {
                mVcCallback.onPageTurnCompleted(2);
            }
        }
    }

    private void backwardPageRequestImpl() {
        Logger.log("backwardPageRequest");
        if (mCurrentPageInfo != null && !mCurrentPageInfo.isFirstPage()) {
            shiftPageRequestImpl(2);
        } else {
            if (mVcCallback != null) {
                mVcCallback.onPageTurnCompleted(3);
            }
        }
    }

    /** Starts an automatic page turn in the given direction, or cancels zoom/selection first. */
    private void shiftPageRequestImpl(int direction) {
        if (mEpubView != null) {
            if (!mEpubView.isZoomState() && !mEpubView.isSelectorActivated()) {
                showAnimationView(false);
                if (mPageRenderer != null && mPageRenderer.isReady()) {
                    mPageRenderer.autoTurn(direction);
                }
                // AutoState is entered even when the renderer is not ready; its enter starts the
                // animation whose listener later moves on to StillState.
                mStateManager.setState(mAutoState);
            } else {
                mEpubView.resetZoom();
                mEpubView.clearSelection();
                if (mVcCallback != null) {
                    mVcCallback.onPageTurnCompleted(4);
                }
            }
        }
    }

    /**
     * Always passes through EntryState, which resets page tracking and goes straight to
     * StillState, so this is also the way to reload the current page.
     */
    @Override
    public void setCurrentPageIndex(int index) {
        Logger.log("setCurrentPageIndex(%d)", index);
        mCurrentPageIndex = index;
        mStateManager.setState(mEntryState);
    }

    /**
     * Tap areas are in density-independent units and the event in pixels, hence the density
     * factor. When the scale factor is not exactly 1, each edge is shifted by the viewport offset
     * and then scaled; example: left 10, offsetX 5, factor 2, density 3 gives (10-5)*2*3 = 30 px.
     * The first matching area in list order wins; a null list gives null.
     */
    @Nullable
    private IEpubTapArea getTapArea(MotionEvent ev, List<IEpubTapArea> tapAreaList, @Nullable IScaleCoordinates scaleCoordinates) {
        if (tapAreaList != null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            for (IEpubTapArea tapArea : tapAreaList) {
                float left = tapArea.getLeft();
                float top = tapArea.getTop();
                float right = tapArea.getRight();
                float bottom = tapArea.getBottom();
                if ((scaleCoordinates != null) && (scaleCoordinates.scaleFactor() != 1.0f)) {
                    left = (left - scaleCoordinates.offsetX()) * scaleCoordinates.scaleFactor();
                    top = (top - scaleCoordinates.offsetY()) * scaleCoordinates.scaleFactor();
                    right = (right - scaleCoordinates.offsetX()) * scaleCoordinates.scaleFactor();
                    bottom = (bottom - scaleCoordinates.offsetY()) * scaleCoordinates.scaleFactor();
                }
                if ((left*density <= ev.getX()) && (ev.getX() <= right*density)) {
                    if ((top*density <= ev.getY()) && (ev.getY() <= bottom*density)) {
                        return tapArea;
                    }
                }
            }
        }
        return null;
    }

    // ######################################
    // Override android.view.View
    // ######################################
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    /**
     * With the screen-marker flag set, draws the system tap area's edges as fractions of the view
     * size; example: top 0.2 on a 1000 px tall view draws a red line at y = 200.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (checkAppFlags(ReaderApplication.kDrawScreenMarker)) {
            RectF rect = mReaderApplication.getSystemTapArea();
            float width = (float)getWidth();
            float height = (float)getHeight();
            mPaint.setStrokeWidth(2.0f);
            mPaint.setColor(Color.RED);
            canvas.drawLine(0, height*rect.top, width, height*rect.top, mPaint);
            canvas.drawLine(0, height*rect.bottom, width, height*rect.bottom, mPaint);
            mPaint.setColor(Color.BLUE);
            canvas.drawLine(width*rect.left, 0, width*rect.left, height, mPaint);
            canvas.drawLine(width*rect.right, 0, width*rect.right, height, mPaint);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Logger.log("onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Logger.log("onRestoreInstanceState");
        super.onRestoreInstanceState(state);
    }

    // ######################################
    // Override android.view.ViewGroup
    // ######################################
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mStateManager.getCurrentState().onTouchEvent(ev);
    }

    // ######################################
    // IViewController Interface Members
    // ######################################
    @Override
    public void onPause() {
        // Pauses the GL surface first, then closes the magnifier and clears any selection before
        // the page view pauses, so no selection or magnifier survives a pause.
        if (mPageRenderer!=null && mPageRenderer instanceof GLSurfaceView) {
            ((GLSurfaceView)mPageRenderer).onPause();
        }

        if (mEpubView != null) {
            closeMagnifier();
            mEpubView.clearSelection();
            mEpubView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mEpubView != null) {
            mEpubView.onResume();
        }

        Logger.log("onResume( current state: %s )", mStateManager.getCurrentState().toString());

        // In StillState the page data may no longer be valid after a pause, so the provider is
        // reset, mLastPageIndex forced to -1 and the state rerun through EntryState, with
        // DormantState set to continue to OperationalState once prefetching is done.
        if (mStateManager.getCurrentState() instanceof RawState) {
            showBrowserView();
        }

        if (mStateManager.getCurrentState() instanceof StillState) {
            Logger.log("force set to EntryState %d", mCurrentPageIndex);
            mEpubView.resetPageDataProvider();
            mLastPageIndex = -1;

            mDormantState.setForceGotoOperationalState();

            setCurrentPageIndex(mCurrentPageIndex);
        }

        // The GL surface is resumed last, after states and media players are set up.
        setupMediaPlayers();

        if (mPageRenderer!=null && mPageRenderer instanceof GLSurfaceView) {
            ((GLSurfaceView)mPageRenderer).onResume();
        }
    }

    @Override
    public void onStop() {
        if (mEpubView != null) {
            mEpubView.onStop();
        }

        if (mSoundProxy != null) {
            // Background playback keeps the proxy alive (close(true)) only when the application
            // allows it and stopAllSounds has not been called; otherwise playback is stopped and
            // the proxy closed with false.
            if (!bStopBackgroundPlaybackService && mReaderApplication.enableBackgroundPlayback()) {
                Logger.log("mSoundProxy.close(true)");
                mSoundProxy.close(true);
            } else {
                Logger.log("mSoundProxy.stop()/close(false)");
                mSoundProxy.stop();
                mSoundProxy.close(false);
            }
        }
    }

    /**
     * With bPause true the call toggles: a playing player pauses, a stopped one seeks (when
     * seekMsec is 0 or more) and starts. Example: seekMsec -1 resumes from the player's current
     * position. Unknown URIs or a missing manager do nothing.
     */
    @Override
    public void playSound(String uriString, boolean bPause, int seekMsec) {
        IRdkMediaPlayerManager manager = mReaderApplication.getMediaPlayerManager();
        if (manager != null) {
            IRdkMediaPlayer player = manager.get(uriString);
            if (player != null) {
                if (bPause) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        if (seekMsec >= 0) {
                            player.seekTo(seekMsec);
                        }
                        player.start();
                    }
                } else {
                    if (seekMsec >= 0) {
                        player.seekTo(seekMsec);
                    }
                    player.start();
                }
            }
        }
    }

    @Override
    public void playSound(IAudioSpec audioSpec) {
        if ((mSoundProxy != null) && (audioSpec != null) && (mEpubPackage != null)) {
            // An empty href pauses whatever the proxy plays instead of starting something new.
            if (TextUtils.isEmpty(audioSpec.getHref())) {
                mSoundProxy.pause();
            } else {
                mSoundProxy.play(audioSpec);
            }
        }
    }

    /**
     * RawState reads the page view's live page info and bitmap; other states use mCurrentPageInfo
     * and the cached image of its start index. An OutOfMemoryError while making the bitmap leaves
     * it null, but the position is still delivered, and the lambda runs before this method
     * returns.
     */
    @Override
    public String getCurrentReadingPosition(@Nullable IViewController.ICurrentReadingPositionLambda lambda) {
        String cfiString = null;
        Bitmap bitmap = null;

        if (mStateManager.getCurrentState() instanceof RawState) {
            if (mEpubView != null) {
                cfiString = calcCurrentReadingPositionCfi(mEpubView.getCurrentPageInfo());
                if (lambda != null) {
                    Bitmap bmp = mEpubView.getBitmap();
                    if (bmp != null) {
                        try {
                            bitmap = Bitmap.createBitmap(bmp);
                        } catch (OutOfMemoryError err) {
                            Logger.log("catch out of memory exception during createBitmap");
                        }
                    }
                }
            }
        }
        else {
            if (mCurrentPageInfo != null && mEpubView != null) {
                cfiString = calcCurrentReadingPositionCfi(mCurrentPageInfo);
                if (lambda != null) {
                    IPageData data = mEpubView.getPageData(mCurrentPageInfo.getStartIndex());
                    if (data != null) {
                        Bitmap bmp = data.getImageData();
                        if (bmp != null) {
                            try {
                                bitmap = Bitmap.createBitmap(bmp);
                            } catch (OutOfMemoryError err) {
                                Logger.log("catch out of memory exception during createBitmap");
                            }
                        }
                    }
                }
            }
        }
        if (lambda!=null) lambda.onResult(cfiString, bitmap);
        return cfiString;
    }

    @Override
    public void getSearchKeyword(@NonNull final IViewController.ISelectedTextLambda lambda) {
        if (mEpubView != null) {
            mEpubView.getSearchKeyword(new IEpubView2.ISelectedTextLambda() {
                @Override
                public void onResult(@Nullable String keyword) {
                    lambda.onResult(keyword);
                }
            });
        }
    }

    @Override
    public void getSelectedText(@NonNull final IViewController.ISelectedTextLambda lambda) {
        if (mEpubView != null) {
            mEpubView.getSelectedText(new IEpubView2.ISelectedTextLambda() {
                @Override
                public void onResult(@Nullable String selectedText) {
                    lambda.onResult(selectedText);
                }
            });
        }
    }

    @Override
    public boolean hasHistory() {
        return !mHistoryManager.isEmpty();
    }

    @Override
    public void historyBack() {
        // An empty history is a no-op because the EmptyStackException is swallowed; the jump does
        // not record history, so going back never adds an entry.
        try {
            String cfi = mHistoryManager.pop();
            if (cfi != null) {
                jumpToCfi(cfi, false);
            }
        }
        catch (EmptyStackException e) {
        }
    }

    @Override
    public void onNonLinearLinkTapped(String href) {
        // Link and overlay taps from the page view are acted on only in RawState; in other states
        // they are dropped here.
        if (mStateManager.getCurrentState() instanceof RawState) {
            tapNonLinearLink(href);
        }
    }

    @Override
    public void onInternalLinkTapped(String href) {
        if (mStateManager.getCurrentState() instanceof RawState) {
            tapInternalLink(href);
        }
    }

    @Override
    public void onExternalLinkTapped(String href) {
        if (mStateManager.getCurrentState() instanceof RawState) {
            tapExternalLink(href);
        }
    }

    @Override
    public void onOverlayAreaTapped() {
        if (mStateManager.getCurrentState() instanceof RawState) {
            overlayAreaTapped();
        }
    }

    @Override
    public void onPageTurnAreaTapped(int position) {
        // Treated as an overlay tap when screen-tap page turning is off or the page view is
        // zoomed; otherwise nothing happens, whatever the position argument.
        if (!mEpubPackage.getSetting().getTurnByScreenTap() || mEpubView.isZoomState()) {
            onOverlayAreaTapped();
        }
    }

    @Override
    public void tapNonLinearLink(String href) {
        if (mVcCallback != null) {
            mVcCallback.onNonLinearLinkTapped(href);
        }
    }

    @Override
    public void tapInternalLink(String href){
        if (mVcCallback != null) {
            mVcCallback.onInternalLinkTapped(href);
        }
    }

    @Override
    public void tapExternalLink(String href) {
        if (mVcCallback != null) {
            mVcCallback.onExternalLinkTapped(href);
        }
    }

    private void overlayAreaTapped() {
        if (mVcCallback != null) {
            // While a selection was active at the last touch down, overlay taps are not passed to
            // the host.
            if (!bSelectorActivated) {
                mVcCallback.onOverlayAreaTapped();
            }
        }
    }

    /** Converts an animation attitude to a page turn result. */
    public int attitudeToPageTurnResult(int attitude) {
        // Example: attitude 4 gives 2, attitude 1 and 3 keep their values, anything else gives 0.
        int result;
        switch (attitude) {
            case 1:
                result = 1;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 2;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    @Override
    public void onNoMorePage(int direction) {
        // to avoid duplicated notification from EpubView.
        if (bIgnoreNoMorePageNotify) {
            bIgnoreNoMorePageNotify = false;
            return;
        }

        // Only RawState reports these; direction 0 maps to 3 and 1 to 2, the same codes the
        // backward and forward requests send when no page is left.
        if (mStateManager.getCurrentState() instanceof RawState) {
            switch (direction) {
                case 0:
                    if (mVcCallback != null) {
                        mVcCallback.onPageTurnCompleted(3);
                    }
                    break;
                case 1:
                    if (mVcCallback != null) {
                        mVcCallback.onPageTurnCompleted(2);
                    }
                    break;
            }
        }
    }

    @Override
    public void onInitialLoad(IEpubPageInfo pageInfo) {
        Logger.log("onInitialLoad(%d)", pageInfo.getStartIndex());
        // Resetting the last index and spine id makes the next StillState pass and page report
        // treat everything as new, and the renderer is stopped until a state starts it again.
        mCurrentPageIndex = pageInfo.getStartIndex();
        mLastPageIndex = -1;
        mLastSpineIdRef = null;
        if (mPageRenderer != null) {
            mPageRenderer.stopRendering();
        }
    }

    @Override
    public void onPageChanged(final IEpubPageInfo pageInfo) {
        // Outside RawState page changes are driven by the states themselves, so this report is
        // dropped.
        if (mStateManager.getCurrentState() instanceof RawState) {
            ((RawState)mStateManager.getCurrentState()).setCurrentPageInfo(pageInfo);
        }
    }

    @Override
    public void onSelectionChanged(String selectedText) {
        if (mVcCallback != null) {
            mVcCallback.onSelectionChanged(selectedText);
        }
    }

    @Override
    public void onSetBookInfo(IEpubBookInfo bookInfo) {
        if (mVcCallback != null) {
            mVcCallback.onSetBookInfo(bookInfo);
        }
    }

    @Override
    public void onSetTotalPageCounts(int count) {
        if (mVcCallback != null) {
            mVcCallback.onSetTotalPageCounts(count);
        }
    }

    @Override
    public void onChangeBookmarkStatus(@NonNull IEpubPageInfo pageInfo) {
        // Only the page currently shown updates the host and redraws its texture; reports about
        // prefetched background pages are logged and ignored, and RawState ignores them entirely.
        if (! (mStateManager.getCurrentState() instanceof RawState)) {
            if ((mCurrentPageInfo != null) && (mCurrentPageInfo.getStartIndex() == pageInfo.getStartIndex())) {
                if (mVcCallback != null) {
                    mVcCallback.onSetPageChanged(pageInfo);
                }
                if (mPageRenderer != null) {
                    mPageRenderer.forceUpdateTexture();
                }
            } else {
                Logger.log("receive onChangeBookmarkStatus of background page, ignored.");
            }
        }
    }

    @Override
    public void onUpdateHighlight(@NonNull IEpubHighlight highlight) {
        if (! (mStateManager.getCurrentState() instanceof RawState)) {
            // Posted so the state change happens after the page view's callback returns;
            // ResetLocationState moves the page view back to the current index and then enters
            // OperationalState.
            post(new Runnable() {
                @Override
                public void run() {
                    mStateManager.setState(mResetLocationState);
                }
            });
        }
    }

    @Override
    public void onUpdateHighlightStart(@NonNull IEpubHighlight highlight) {
        if (! (mStateManager.getCurrentState() instanceof RawState)) {
            // Locks input behind a loading dialog and shows the renderer until onUpdateHighlight
            // moves on through ResetLocationState.
            post(new Runnable() {
                @Override
                public void run() {
                    mStateManager.setState(mUserInputLockState);
                    showAnimationView(true);
                }
            });
        }
    }

    @Override
    public void onSelectHighlight(float x, float y, String headline) {
        if (mVcCallback != null) {
            mVcCallback.onSelectHighlight(x, y, headline);
        }
    }

    @Override
    public void onSelectionEvent(int mode, float x, float y) {
        // Mode 2 starts a selection drag, which enables the magnifier, and mode 3 ends it; other
        // modes leave the flag as it is.
        if (mode == 2) {
            mInSelectionDragEvent = true; // moving
        } else if (mode == 3) {
            mInSelectionDragEvent = false; // finishAction.
        }

        if (mVcCallback != null) {
            mVcCallback.onSelectionEvent(mode, x, y);
        }
    }

    @Override
    public void updateDebugMonitor() {
        if (mEpubView != null) {
            mEpubView.updateDebugMonitor(mCurrentPageIndex);
            if (mEpubOverlayUxView != null) {
                mEpubOverlayUxView.invalidate();
            }
        }
    }

    @Override
    public void forceReloadMarkupStore() {
        // Leaving OperationalState for DormantState first means the page view is not in front
        // while the markup store reloads. Nothing reloads without a renderer.
        if (mStateManager.getCurrentState() instanceof OperationalState) {
            mStateManager.setState(mDormantState);
        }

        if (mPageRenderer!= null) {
            if (mEpubView != null) {
                mEpubView.forceReloadMarkupStore(new IEpubView2.IForceReloadMarkupStoreLambda() {
                    @Override
                    public void onResult(boolean done) {
                        // On success with a known page, the debug monitor is reset and the current
                        // index rerun through EntryState with DormantState told to go on to
                        // OperationalState; on failure only the loading dialog is hidden.
                        if (done) {
                            if (mCurrentPageInfo != null) {
                               post(new Runnable(){
                                        @Override
                                        public void run() {
                                            if (mDebugMonitor != null) {
                                                mDebugMonitor.reset();
                                            }
                                            mDormantState.setForceGotoOperationalState();
                                            setCurrentPageIndex(mCurrentPageIndex);
                                            forceUpdateTexture();
                                        }
                                    });
                            }
                        } else {
                            showLoadingDialog(false, false, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void forceUpdateTexture() {
        if (mPageRenderer!= null) {
            mPageRenderer.forceUpdateTexture();
        }
    }

    @Override
    public IEpubPackage getEpubPackage() {
        return mEpubPackage;
    }

    @Override
    public void onDestroyView() {
        // After this, every path that checks mEpubView for null skips its page-view work.
        if (mEpubView != null) {
            mEpubView.onDestroy();
            mEpubView = null;
        }
    }

    @Override
    public void onUpdatePreloadRange(int start, int end) {
        mLastPreloadRangeStart = start;
        mLastPreloadRangeEnd = end;
    }

    /**
     * Builds the range the current page needs: with page direction 0 its previous and next indices
     * are index-1 and index+1, with direction 1 they are swapped, and other directions need only
     * the index itself; first and last pages drop the missing side. Example: index 5, direction 1,
     * neither first nor last gives 6..4, swapped to 4..6, which a reported range 3..7 covers, so
     * it returns true.
     */
    private boolean checkUpdatePreloadRange() {
        boolean bSuccess = false;
        if (mEpubView!=null) {
            IEpubPageInfo pageInfo = mEpubView.getCurrentPageInfo();
            if (pageInfo != null) {
                int index = pageInfo.getStartIndex();
                int direction = pageInfo.getPageDirection();
                int rangeStart, rangeEnd;
                switch(direction) {
                    case 0:
                        rangeStart = pageInfo.isFirstPage()?index: index-1;
                        rangeEnd= pageInfo.isLastPage()?index:index+1;
                        break;
                    case 1:
                        rangeStart = pageInfo.isFirstPage()?index: index+1;
                        rangeEnd= pageInfo.isLastPage()?index:index-1;
                        break;
                    default:
                        rangeStart = index;
                        rangeEnd = index;
                        break;
                }
                if (rangeStart> rangeEnd) {
                    int w = rangeStart;
                    rangeStart=rangeEnd;
                    rangeEnd=w;
                }
                Logger.log("### currentIndex:%d last:[%d, %d] required:[%d,%d]",
                        index, mLastPreloadRangeStart, mLastPreloadRangeEnd, rangeStart, rangeEnd);
                if (mLastPreloadRangeStart <= rangeStart && rangeEnd <= mLastPreloadRangeEnd) {
                    bSuccess = true;
                    Logger.log("complete to preload required pages ");
                } else {
                    Logger.log("not yet loaded");
                }
            } else {
                Logger.log("no current pageInfo");
            }
        }
        // Failure also covers a missing page view or page info, and it shows a marker on the debug
        // monitor.
        if (!bSuccess) {
            if (mDebugMonitor != null) {
                mDebugMonitor.setText("check preload",new float[]{0.0f, 0.0f, 0.0f, 1.0f});
            }
        }
        return bSuccess;
    }

    /**
     * Each call raises mRequestId so that only the completion carrying the latest id notifies the
     * completion token. Example: calls with ids 1 and 2 in quick succession; the completion for 1
     * arrives when mRequestId is 2 and is ignored. The gate must already exist from beginSettings,
     * and outside SettingState the request is only logged.
     */
    @Override
    public void applySettings() {
        Logger.log("applySettings %s", mEpubPackage.getSetting().toString());
        mForkAndJoin.reset();
        mRequestId++;
        if (mStateManager.getCurrentState() instanceof SettingState) {
            showBrowserView();
            if (mEpubView != null) {
                mEpubView.applySetting(mEpubPackage.getSetting(), new IEpubView2.ISettingCallback() {
                    @Override
                    public void onCompleted(int requestId) {
                        Logger.log("complete:%d, last requestId %d", requestId, mRequestId);
                        if (mRequestId == requestId) {
                            mTokenCompleteRequest.notifyDone();
                        }
                    }
                }, mRequestId);
            }
        } else {
            Logger.log("invalid state error, applySetting has been ignored.");
        }
    }

    @Override
    public boolean beginSettings(final ISettingsUX uxCallback) {
        // Settings need the page view's current page info, and without it the call returns false
        // and no state changes.
        if (mEpubView == null || mEpubView.getCurrentPageInfo()== null) {
            Logger.log("Settings requires getCurrentPageInfo data. Just return false if it is null.");
            return false;
        }

        if (mForkAndJoin == null) {
            mForkAndJoin = new CounterTaskGate("setting");
            try {
                mTokenCompleteRequest = mForkAndJoin.getToken();
                mTokenUserRequest = mForkAndJoin.getToken(); // for user requests (close Activity and goto SettingFinalizeState)
                mForkAndJoin.setNotificationListener(new TaskGate.JoinListener() {
                    @Override
                    public void onAllTaskJoined() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mEpubView != null) {
                                    mStateManager.setState(mSettingFinalizeState);
                                }
                            }
                        });
                    }
                });
            } catch (TaskGateJoiningException e) {
                Logger.log(e.toString());
            }
        }

        // Because the completion token is marked done right away, finishing settings without any
        // applySettings only waits for the user token.
        mForkAndJoin.reset();
        mTokenCompleteRequest.notifyDone(); // to treat initial state as completed request application.
        mRequestId = 0; // for initial

        // Coming from RawState, the index is taken from the page view and the renderer pointed at
        // it, because RawState only tracks pages through page-view reports.
        if (mStateManager.getCurrentState() instanceof RawState) {
            if (mEpubView != null) {
                if (mEpubView.getCurrentPageInfo() != null) {
                    mCurrentPageIndex = mEpubView.getCurrentPageInfo().getStartIndex();
                    if (mPageRenderer != null) {
                        mPageRenderer.setCurrentPageIndex(mCurrentPageIndex, true, getAnimationType()); // from RawState to SettingState (need to update current page)
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        uxCallback.onReady(ViewController.this);
                    }
                });
            }
        }

        mSettingState.setCallback(uxCallback);
        mStateManager.setState(mSettingState);

        return true;
    }

    /**
     * A count of 0 means no setting was applied, which lets SettingFinalizeState return to
     * OperationalState without reloading pages; the finalizer runs once both gate tokens are done.
     */
    @Override
    public void finishSettings(ISettingsUX activityReq) {
        mSettingFinalizeState.setRequestCounts(mRequestId);
        mSettingFinalizeState.setCallback(activityReq);
        mTokenUserRequest.notifyDone();
    }

    @Override
    public void setBookmark(IEpubBookmark bookmark, boolean bEntry, final int side) {

        // RawState updates the bookmark without a callback; DormantState and OperationalState also
        // update the bookmark flag for side 0 (lower) or 1 (higher) of the current page info and
        // redraw the texture. Other states only log.
        if (mStateManager.getCurrentState() instanceof RawState) {
            if (mEpubView != null) {
                mEpubView.setBookmark(bookmark, bEntry, null);
            }
        } else if ((mStateManager.getCurrentState() instanceof DormantState)
                || (mStateManager.getCurrentState() instanceof OperationalState)) {
            if (mEpubView != null) {
                mEpubView.setBookmark(bookmark, bEntry, new IEpubView2.ISetBookmarkCallback() {
                    @Override
                    public void onCompleted(boolean bEntry) {
                        switch (side) {
                            case 0:
                                GriffinPageChanged.setLowerPageHasBookmark(mCurrentPageInfo, bEntry);
                                break;
                            case 1:
                                GriffinPageChanged.setHigherPageHasBookmark(mCurrentPageInfo, bEntry);
                                break;
                        }
                        if (mPageRenderer != null) {
                            mPageRenderer.forceUpdateTexture();
                        }
                    }
                });
            }
        } else {
            Logger.log("unsupported operation in %s", mStateManager.getCurrentState().toString());
        }
    }

    @Override
    public void setHighlight() {
        if (mStateManager.getCurrentState() instanceof RawState || mStateManager.getCurrentState() instanceof OperationalState) {
            if (mEpubView != null) {
                mEpubView.setHighlight();
            }
        }
    }

    @Override
    public void unsetHighlight() {
        if (mStateManager.getCurrentState() instanceof RawState || mStateManager.getCurrentState() instanceof OperationalState) {
            if (mEpubView != null) {
                mEpubView.unsetHighlight();
            }
        }
    }

    @Override
    public void deleteMarkup(IEpubMarkup markup) {
        // As in forceReloadMarkupStore, OperationalState gives way to DormantState before the
        // markup is removed, and the texture is redrawn when the page view reports the result.
        if (mStateManager.getCurrentState() instanceof OperationalState) {
            mStateManager.setState(mDormantState);
        }
        if (mEpubView != null) {
            mEpubView.deleteMarkup(markup, new IEpubView2.IDeleteMarkupLambda() {
                @Override
                public void onResult(@Nullable List<IEpubBookmark> removedBookmarks
                        , @Nullable IEpubHighlight removedHighlight) {
                    if (mPageRenderer != null) {
                        mPageRenderer.forceUpdateTexture();
                    }
                }
            });
        }
    }

    @Override
    public void setSearchResult(IEpubSearchResult[] result) {
        if (mEpubView != null) {
            mEpubView.setSearchResult(result);
        }
    }

    @Override
    public void initializeSearchOperation(@NonNull ISearchFeature.ICallback callback) {
        // RawState initializes the feature at once; OperationalState enters SearchState directly;
        // DormantState goes through ResetLocationState, which hands the feature to
        // OperationalState, and that enters SearchState.
        ISearchFeature feature = SearchFeature.newInstance(callback, mEpubView);
        final IViewControllerState state = mStateManager.getCurrentState();
        if (state instanceof RawState) {
            feature.callOnInitialized();
        }
        if (state instanceof OperationalState) {
            mSearchState.setSearchFeature(feature);
            mStateManager.setState(mSearchState);
        }
        if (state instanceof DormantState) {
            mResetLocationState.setSearchFeature(feature);
            mStateManager.setState(mResetLocationState);
        }
        // other case, ignored.
    }

    @Override
    public void terminateSearchOperation(@NonNull ISearchFeature feature) {
        final IViewControllerState state = mStateManager.getCurrentState();
        // The feature is told to terminate in every state, but only SearchState leads to a state
        // change, back through EntryState.
        feature.callOnTerminated();
        if (state instanceof SearchState) {
            mStateManager.setState(mEntryState);
        }
        // other case, ignored.
    }

    @Override
    public void tapBookmark(final int side) {
        // Toggles the bookmark of side 0 (lower page) or 1 (higher page): a bookmarked side is
        // cleared, and an unmarked side is bookmarked only if its top CFI is not empty. Each
        // completion updates the page-info flag, redraws the texture and tells the host the side
        // and new state.
        if ((mCurrentPageInfo != null) && (mEpubView != null)) {
            switch (side) {
                case 0:
                    final EpubBookmark lowerBookmark
                            = EpubBookmark.newInstance(mCurrentPageInfo.getLowerPageTopCfi()
                            , mCurrentPageInfo.getLowerBookmarkText()
                            , mCurrentPageInfo.getLowerPageNum());
                    if (mCurrentPageInfo.getLowerPageHasBookmark()) {
                        mEpubView.setBookmark(lowerBookmark, false, new IEpubView2.ISetBookmarkCallback() {
                            @Override
                            public void onCompleted(boolean bEntry) {
                                GriffinPageChanged.setLowerPageHasBookmark(mCurrentPageInfo, false);
                                if (mPageRenderer != null) {
                                    mPageRenderer.forceUpdateTexture();
                                }
                                if (mVcCallback != null) {
                                    mVcCallback.onChangeBookmarkState(0, false);
                                }
                            }
                        });
                    } else if (!TextUtils.isEmpty(mCurrentPageInfo.getLowerPageTopCfi())) {
                        mEpubView.setBookmark(lowerBookmark, true, new IEpubView2.ISetBookmarkCallback() {
                            @Override
                            public void onCompleted(boolean bEntry) {
                                GriffinPageChanged.setLowerPageHasBookmark(mCurrentPageInfo, true);
                                if (mPageRenderer != null) {
                                    mPageRenderer.forceUpdateTexture();
                                }
                                if (mVcCallback != null) {
                                    mVcCallback.onChangeBookmarkState(0, true);
                                }
                            }
                        });
                    }
                    break;
                case 1:
                    final EpubBookmark higherBookmark
                            = EpubBookmark.newInstance(mCurrentPageInfo.getHigherPageTopCfi()
                            , mCurrentPageInfo.getHigherBookmarkText()
                            , mCurrentPageInfo.getHigherPageNum());
                    if (mCurrentPageInfo.getHigherPageHasBookMark()) {
                        mEpubView.setBookmark(higherBookmark, false, new IEpubView2.ISetBookmarkCallback() {
                            @Override
                            public void onCompleted(boolean bEntry) {
                                GriffinPageChanged.setHigherPageHasBookmark(mCurrentPageInfo, false);
                                if (mPageRenderer != null) {
                                    mPageRenderer.forceUpdateTexture();
                                }
                                if (mVcCallback != null) {
                                    mVcCallback.onChangeBookmarkState(1, false);
                                }
                            }
                        });
                    } else if (!TextUtils.isEmpty(mCurrentPageInfo.getHigherPageTopCfi())) {
                        mEpubView.setBookmark(higherBookmark, true, new IEpubView2.ISetBookmarkCallback() {
                            @Override
                            public void onCompleted(boolean bEntry) {
                                GriffinPageChanged.setHigherPageHasBookmark(mCurrentPageInfo, true);
                                if (mPageRenderer != null) {
                                    mPageRenderer.forceUpdateTexture();
                                }
                                if (mVcCallback != null) {
                                    mVcCallback.onChangeBookmarkState(1, true);
                                }
                            }
                        });
                    }
                    break;
            }
         }
    }

    @Override
    public void reloadContent() {
        // The lambda runs synchronously with the current position, and the jump is made without
        // history, so reloading does not add an entry.
        getCurrentReadingPosition(new IViewController.ICurrentReadingPositionLambda() {
            @Override
            public void onResult(String cfiString, @Nullable Bitmap imageData) {
                jumpToCfi(cfiString, false);
            }
        });
    }

    @Override
    public void clearSelection() {
        if ((mStateManager.getCurrentState() instanceof RawState)
                || (mStateManager.getCurrentState() instanceof OperationalState) ) {
            if (mEpubView != null) {
                mEpubView.clearSelection();
            }
        }
    }

    @Override
    public void stopAllSounds() {
        bStopBackgroundPlaybackService = true;
    }

    /** Maps the page transition setting to an animation type. */
    public int getAnimationType() {
        // Example: page transition 3 gives animation type 2, 5 gives 1, and an unknown value gives
        // 0.
        int result;
        IEpubSetting setting = mEpubPackage.getSetting();
        int attitude = setting.getPageTransition();
        switch (attitude) {
            case 0: // fall through
            case 5:
                result = 1;
                break;
            case 1: // fall through
            case 3:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /** Initial state to trigger first state changes.
     */
    public class InitialState extends SimpleState {
        private InitialState() {
            super();
        }
    }

    // ##################################
    //  Auto Scroll State
    // ##################################
    public class AutoState extends SimpleState {
        /**
         * The renderer calls this when its animation ends; posting to the handler moves the state
         * change onto the UI thread. Only attitude 1 advances the index, with direction 1 calling
         * calcNextIndex and 2 calcPrevIndex, and the host always gets the converted result before
         * StillState loads the new page.
         */
        private final IPageRenderer.IAnimationListener mAnimationListener = new IPageRenderer.IAnimationListener(){
            @Override
            public void onCompleted(final IPageRenderer.IOperation operation) {
                Logger.log("AutoState.onCompleted called.");
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("AutoState.onCompleted Callback has been executed.");
                        if (operation.attitude() == 1) {
                            switch (operation.direction()) {
                                case 1:
                                    if (mEpubView != null) {
                                        mCurrentPageIndex = mEpubView.calcNextIndex(mCurrentPageIndex);
                                    }
                                    break;
                                case 2:
                                    if (mEpubView != null) {
                                        mCurrentPageIndex = mEpubView.calcPrevIndex(mCurrentPageIndex);
                                    }
                                    break;
                            }
                        }
                        if(mVcCallback != null) {
                            mVcCallback.onPageTurnCompleted(attitudeToPageTurnResult(operation.attitude()));
                        }
                        Logger.log("AutoState -> StillState");
                        mStateManager.setState(mStillState);
                    }
                });
            }
        };

        private float []marker = new float[] { 0.0f, 0.0f, 1.0f, 1.0f }; // blue

        private AutoState() {
            super();
        }

        /**
         * The animation started here is what eventually leaves AutoState, through the listener's
         * switch to StillState.
         */
        @Override
        public void enter() {
            super.enter();
            if (mPageRenderer != null) {
                Logger.log("Execute Animation");
                mPageRenderer.executeAnimation(mAnimationListener); // -> mStillState
            }
            showAnimationView(false);
        }

        @Override
        public void leave() {
            super.leave();
            updateDebugMonitor();
        }
        @Override
        public float[] stateMarker() {
            return marker;
        }
    }
    // ##################################
    //  Drag State
    // ##################################
    public class DragState extends SimpleState {

        private float []marker = new float[] { 0.0f, 1.0f, 0.0f, 1.0f }; // green

        private DragState() {
            super();
        }

        /**
         * Pointing the renderer at the current index with the current animation type prepares the
         * page images the drag will turn.
         */
        @Override
        public void enter() {
            super.enter();
            if (mPageRenderer != null) {
                mPageRenderer.setCurrentPageIndex(mCurrentPageIndex, true, getAnimationType());
            }
            showAudioControllerViews(false);
            showAnimationView(false);
        }

        @Override
        public void leave() {
            super.leave();
        }

        /**
         * Coordinates are passed as fractions of the view size; example: x 540 on a 1080 px wide
         * view gives 0.5.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (mPageRenderer != null && mPageRenderer.isReady()) {
                mPageRenderer.down((float)e.getX()/(float)getWidth(), (float)e.getY()/(float)getHeight());
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mPageRenderer != null && mPageRenderer.isReady()) {
                mPageRenderer.fling(e1.getX(), e1.getY(), e2.getX(), e2.getY(), velocityX, velocityY);
                mStateManager.setState(mAutoState);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mPageRenderer != null && mPageRenderer.isReady()) {
                // Only single-pointer scrolls move the page; with more pointers the scroll is
                // declined.
                if (e2.getPointerCount() == 1) {
                    mPageRenderer.scroll((float) e1.getX() / (float) getWidth(), (float) e1.getY() / (float) getHeight(), (float) e2.getX() / (float) getWidth(), (float) e2.getY() / (float) getHeight());
                    return true;
                }
            }
            return false;
        }

        /**
         * A tap or a released scroll ends the drag by entering AutoState, which lets the renderer
         * finish or undo the turn.
         */
        @Override
        public boolean onSingleTap(MotionEvent e) {
            if (mPageRenderer != null && mPageRenderer.isReady()) {
                Logger.log("onSingleTap");
                mStateManager.setState(mAutoState);
            }
            return true;
        }

        @Override
        public boolean onScrollUp(MotionEvent e1, MotionEvent e2) {
            if (mPageRenderer != null && mPageRenderer.isReady()) {
                mStateManager.setState(mAutoState);
            }
            return true;
        }
        @Override
        public float[] stateMarker() {
            return marker;
        }
    }

    /**
     * Renderer-shown state between page turns: it prefetches neighbouring pages on entry, turns
     * pages on taps and flings, hands drags to DragState, and goes through ResetLocationState for
     * long presses and zoom.
     */
    public class DormantState extends SimpleState implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * One-shot request to continue to OperationalState after prefetching; postProcess consumes
         * it.
         */
        private boolean bForceGotoOperationalState = false;
        private final ScaleGestureDetector mScaleGestureDetector;
        /**
         * True while a pinch is in progress, so a long press detected during it is ignored.
         */
        private boolean bInScale = false;
        private float[] marker = new float[]{1.0f, 1.0f, 0.0f, 1.0f}; // yellow

        /**
         * Index seen on the last entry; EntryState resets it to -1, so the first entry after that
         * prefetches forward.
         */
        private int mPreviousPageIndex = -1;
        private MyZoomScaleFactor mZoomScaleFactor = new MyZoomScaleFactor();


        public DormantState() {
            super();
            mScaleGestureDetector = new ScaleGestureDetector(ViewController.this.getContext(), this);
            mScaleGestureDetector.setQuickScaleEnabled(false);
        }
        /**
         * Goes through ResetLocationState rather than straight to OperationalState, so the page
         * view is first moved to the current index.
         */
        private void postProcess() {
            if (bForceGotoOperationalState) {
                Logger.log("force goto operation state");
                mStateManager.setState(mResetLocationState);
                bForceGotoOperationalState = false; // only once
            }
        }

        @Override
        public void enter() {
            super.enter();
            if (mEpubView != null) {
                if (mEpubOverlayUxView!= null && mCurrentPageInfo != null) {
                    mEpubOverlayUxView.setTapAreaList(mEpubPackage, mCurrentPageIndex, mCurrentPageInfo.getTapAreas());
                }

                showAnimationView(true);

                if (mEpubPackage != null) {
                    // Compares the previous and current index to guess the reading direction; with
                    // package direction 0 a smaller index means backward, with direction 1 it
                    // means forward, and any other direction leaves it unsettled. Example:
                    // previous 7, current 6, direction 0 gives backward.
                    int pageDirection = kFetchDirectionForward;
                    int direction = mEpubPackage.getDirection();
                    if (mPreviousPageIndex!=-1) {
                        if (mPreviousPageIndex > mCurrentPageIndex) {
                            if (direction == 0) {
                                pageDirection = kFetchDirectionBackward;
                            } else if (direction == 1) {
                                pageDirection = kFetchDirectionForward;
                            } else {
                                pageDirection = kFetchDirectionUnsettled;
                            }
                        } else {
                            if (direction == 0) {
                                pageDirection = kFetchDirectionForward;
                            } else if (direction == 1) {
                                pageDirection = kFetchDirectionBackward;
                            } else {
                                pageDirection = kFetchDirectionUnsettled;
                            }
                        }
                    }


                    mPreviousPageIndex = mCurrentPageIndex;

                    switch (pageDirection) {
                        case kFetchDirectionUnsettled:
                            postProcess();
                            break;
                        case kFetchDirectionForward:
                            // At the last page nothing is prefetched and postProcess is not
                            // called. Otherwise the page after next is loaded unless the next page
                            // is already the last or the page after next is cached; either
                            // shortcut calls postProcess at once.
                            if (mCurrentPageInfo != null && !mCurrentPageInfo.isLastPage()) {
                                int nIndex = mEpubView.calcNextIndex(mCurrentPageIndex);
                                int nIndexPlus = mEpubView.calcNextIndex(nIndex);

                                Logger.log("Prefetch Forward (next:%d, nextNext:%d)", nIndex, nIndexPlus);

                                IPageData pageData = mEpubView.getPageData(nIndex);
                                if (pageData != null && pageData.isValid() && pageData.getPageInfo().isLastPage()) {
                                    postProcess();
                                } else if (mEpubView.getPageData(nIndexPlus) != null) {
                                    postProcess();
                                } else {
                                    mEpubView.moveTo(nIndexPlus, true, new IEpubView2.IPageChangedCallback(){
                                        @Override
                                        public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                                            updateDebugMonitor();
                                            postProcess();
                                        }
                                    });
                                }
                            }
                            break;
                        case kFetchDirectionBackward:
                            // Mirror of the forward case: at the first page nothing happens, and
                            // the page before the previous one is loaded unless the previous page
                            // is the first or the one before is cached.
                            if (mCurrentPageInfo != null && !mCurrentPageInfo.isFirstPage()) {
                                int nIndex = mEpubView.calcPrevIndex(mCurrentPageIndex);
                                int nIndexBefore = mEpubView.calcPrevIndex(nIndex);
                                Logger.log("Prefetch Backward (prevPrev:%d, prev:%d)", nIndexBefore, nIndex);

                                IPageData pageData = mEpubView.getPageData(nIndex);
                                if (pageData != null && pageData.isValid() && pageData.getPageInfo().isFirstPage()) {
                                    postProcess();
                                } else if (mEpubView.getPageData(nIndexBefore) != null) {
                                    postProcess();
                                } else {
                                    mEpubView.moveTo(nIndexBefore, true, new IEpubView2.IPageChangedCallback(){
                                        @Override
                                        public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                                            updateDebugMonitor();
                                            postProcess();
                                        }
                                    });
                                }
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void leave() {
            super.leave();
            updateDebugMonitor();
            showAudioControllerViews(false);
        }

        @Override
        public void forwardPageRequest() {
            ViewController.this.forwardPageRequestImpl();
        }

        @Override
        public void backwardPageRequest() {
            ViewController.this.backwardPageRequestImpl();
        }

        public void setForceGotoOperationalState() {
            bForceGotoOperationalState = true;
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }

        /**
         * Single-pointer events go to the gesture handler and multi-pointer events to the pinch
         * detector, so a pinch never reaches the tap and scroll callbacks.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean result = true;
            if (mEpubView != null) {
                showMagnifier(ev);
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    bSelectorActivated = mEpubView.isSelectorActivated();
                }
                if (ev.getPointerCount() == 1) {
                    result = mMotionEventHandler.onTouchEvent(ev);
                } else {
                    result = mScaleGestureDetector.onTouchEvent(ev);
                }
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (mPageRenderer != null) {
                mPageRenderer.down((float)e.getX()/(float)getWidth(), (float)e.getY()/(float)getHeight());
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mPageRenderer != null && mPageRenderer.isReady()) {
                mPageRenderer.fling(e1.getX(), e1.getY(), e2.getX(), e2.getY(), velocityX, velocityY);
                mStateManager.setState(mAutoState);
            }
            return true;
        }

        /**
         * The event is copied for ResetLocationState, and OperationalState later replays it to the
         * page view so the long press starts a selection there.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // if PinchZoom is in action, forget LongPress event.
            if (!bInScale) {
                mResetLocationState.setLongPressEvent(e);
                mStateManager.setState(mResetLocationState);
            }
        }

        /**
         * When the renderer accepts the movement as a page drag, DragState takes over and is fed
         * two synthetic events: e1 moved to e2's x plus a step clamped to ±5 px, then e2. Example:
         * e1.x 300, e2.x 280 gives a step of 20, clamped to 5, so the first event is at x 285.
         * Entering DragState made it the gesture listener, so these events reach its handlers.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e2.getPointerCount() == 1) {
                if (mPageRenderer != null && mPageRenderer.isReady()) {
                    if (mPageRenderer.isEffective((float)e1.getX()/(float)getWidth(), (float)e1.getY()/(float)getHeight(), (float)e2.getX()/(float)getWidth(), (float)e2.getY()/(float)getHeight())) {
                        mStateManager.setState(mDragState);
                        MotionEvent clone1 = MotionEvent.obtain(e1);
                        float dx = e1.getX()-e2.getX();
                        if (dx>5.0f) {
                            dx=5.0f;
                        } else if (dx<-5.0f) {
                            dx=-5.0f;
                        }
                        clone1.setLocation(e2.getX()+dx, e1.getY());
                        mDragState.onTouchEvent(clone1);
                        MotionEvent clone2 = MotionEvent.obtain(e2);
                        mDragState.onTouchEvent(clone2);
                        return true;
                    }
                } else {
                    Logger.log("### PageRenderer not ready ###");
                }
            }
            return false;
        }

        @Override
        public boolean onScrollUp(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            // No scale coordinates are passed, since the renderer page here is unzoomed. Without a
            // matching tap area, position 0 is an overlay tap, 1 the previous page and 2 the next
            // page.
            if (mCurrentPageInfo != null) {
                IEpubTapArea tapArea = getTapArea(e, mCurrentPageInfo.getTapAreas(), null);
                if (tapArea != null) {
                    tapArea.onTap(e, ViewController.this);
                } else {
                    switch (evaluateTapPosition(e)) {
                        case 0:
                            overlayAreaTapped();
                            break;
                        case 1:
                            prevPage();
                            break;
                        case 2:
                            nextPage();
                            break;
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // When double taps are ignored, a double tap acts like a single tap's position
            // handling. Otherwise it zooms the renderer to 2 at the tap and, once applied,
            // ResetLocationState carries the factor to OperationalState; in the page-turn areas
            // the application can choose to turn the page instead.
            if (mReaderApplication.ignoreDoubleTap()) {
                switch (evaluateTapPosition(e)) {
                    case 0:
                        overlayAreaTapped();
                        break;
                    case 1:
                        prevPage();
                        break;
                    case 2:
                        nextPage();
                        break;
                }
            } else {
                switch (evaluateTapPosition(e)) {
                    case 0:
                        mZoomScaleFactor.initByDoubleTap(e, getWidth(), getHeight());
                        if(mPageRenderer != null) {
                            mPageRenderer.applyZoomScaleFactor(mZoomScaleFactor, new IPageRenderer.IScaleLambda() {
                                @Override
                                public void onCompleted(ZoomScaleFactor factor) {
                                    mResetLocationState.setZoomScaleFactor(factor);
                                    mStateManager.setState(mResetLocationState);
                                }
                            });
                        }
                        break;
                    case 1:
                        if (mReaderApplication.ignoreDoubleTapInPageTurnArea()) {
                            prevPage();
                        } else {
                            mZoomScaleFactor.initByDoubleTap(e, getWidth(), getHeight());
                            if(mPageRenderer != null) {
                                mPageRenderer.applyZoomScaleFactor(mZoomScaleFactor, new IPageRenderer.IScaleLambda() {
                                    @Override
                                    public void onCompleted(ZoomScaleFactor factor) {
                                        mResetLocationState.setZoomScaleFactor(factor);
                                        mStateManager.setState(mResetLocationState);
                                    }
                                });
                            }
                        }
                        break;
                    case 2:
                        if (mReaderApplication.ignoreDoubleTapInPageTurnArea()) {
                            nextPage();
                        } else {
                            mZoomScaleFactor.initByDoubleTap(e, getWidth(), getHeight());
                            if(mPageRenderer != null) {
                                mPageRenderer.applyZoomScaleFactor(mZoomScaleFactor, new IPageRenderer.IScaleLambda() {
                                    @Override
                                    public void onCompleted(ZoomScaleFactor factor) {
                                        mResetLocationState.setZoomScaleFactor(factor);
                                        mStateManager.setState(mResetLocationState);
                                    }
                                });
                            }
                        }
                        break;
                }
            }
            return true;
        }

        @Override
        public boolean onLongPressUp(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        // #################################################
        // Override ScaleGestureDetector.OnScaleGestureListener
        // #################################################

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor accumulates and is clamped between 1 and 4 by MyZoomScaleFactor.apply,
            // and both renderer and overlay follow every step.
            bInScale = true;
            mZoomScaleFactor.apply(detector, ViewController.this.getWidth(), ViewController.this.getHeight());
            if (mPageRenderer != null) {
                mPageRenderer.onScale(mZoomScaleFactor);
            }
            if (mEpubOverlayUxView != null) {
                mEpubOverlayUxView.onScale(mZoomScaleFactor);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            showAudioControllerViews(false);
            mZoomScaleFactor.init(detector, ViewController.this.getWidth(), ViewController.this.getHeight());
            if (mPageRenderer != null) {
                mPageRenderer.onScaleBegin(mZoomScaleFactor);
            }
            if (mEpubOverlayUxView != null) {
                mEpubOverlayUxView.onScaleBegin(mZoomScaleFactor);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (mPageRenderer != null) {
                mPageRenderer.onScaleEnd(mZoomScaleFactor);
            }
            if (mEpubOverlayUxView != null) {
                mEpubOverlayUxView.onScaleEnd(mZoomScaleFactor);
            }
            // Only a pinch that ends above 1 moves on to the page view through ResetLocationState;
            // a pinch that ends at 1 stays in DormantState.
            if (mZoomScaleFactor.getScale()>1.0f) {
                mResetLocationState.setZoomScaleFactor(mZoomScaleFactor);
                mStateManager.setState(mResetLocationState);
            }
            bInScale=false;
        }
    }

    /**
     * Moves the page view to mCurrentPageIndex without using cached data, then hands any pending
     * zoom, long press or search feature to OperationalState and enters it; touches are swallowed
     * until then.
     */
    public class ResetLocationState extends SimpleState {
        private @Nullable MotionEvent mLongPressEvent = null;
        private @Nullable ZoomScaleFactor mZoomScaleFactor = null;
        private @Nullable ISearchFeature mSearchFeature = null;

        private final IEpubView2.IPageChangedCallback mCallback = new IEpubView2.IPageChangedCallback() {
            @Override
            public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                Logger.log("onCompleted (move to %d)", mCurrentPageIndex);

                final IViewControllerState nextState = mOperationalState;
                // OperationalState keeps the zoom object and its own copy of the long press, so
                // recycling this copy and clearing the fields leaves nothing pending for the next
                // visit.
                mOperationalState.setZoomScaleFactor(mZoomScaleFactor);
                mOperationalState.setLongPressEvent(mLongPressEvent);
                mOperationalState.setSearchFeature(mSearchFeature);

                if (mLongPressEvent != null) {
                    mLongPressEvent.recycle();
                    mLongPressEvent = null;
                }
                mSearchFeature=null;
                mZoomScaleFactor=null;

                mStateManager.setState(nextState);
            }
        };
        private float []marker = new float[] { 1.0f, 0.0f, 1.0f, 1.0f }; // magenta

        private ResetLocationState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            if (mEpubView != null) {
                showProcessingMessage(true);
                mEpubView.moveTo(mCurrentPageIndex, false, mCallback);
            }
        }

        @Override
        public void leave() {
            super.leave();
            showProcessingMessage(false);
            updateDebugMonitor();
        }

        public void setLongPressEvent(MotionEvent event) {
            mLongPressEvent = MotionEvent.obtain(event);
        }

        /**
         * Copies into its own object because the caller's factor, such as DormantState's
         * MyZoomScaleFactor, keeps changing with later gestures.
         */
        public void setZoomScaleFactor(@NonNull ZoomScaleFactor factor) {
            if (mZoomScaleFactor == null) {
                mZoomScaleFactor = new ZoomScaleFactor();
            }
            mZoomScaleFactor.set(factor);
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return true; // ignore event.
        }

        public void setSearchFeature(@Nullable ISearchFeature feature) {
            mSearchFeature = feature;
        }
    }

    /**
     * Live page-view state: touches are split between the page view and the gesture handler, drags
     * that the renderer accepts go to DragState, and leaving resets zoom, captures the page and
     * clears the selection.
     */
    public class OperationalState extends SimpleState {
        @Nullable
        private ZoomScaleFactor mZoomScaleFactor = null;
        @Nullable
        private ISearchFeature mSearchFeature = null;
        private @Nullable MotionEvent mLongPressEvent = null;
        /**
         * Decided on touch down (active selector or zoomed page view) and turned on by a further
         * pointer down; in this mode the page view gets every event.
         */
        private boolean isEpubViewPriorityMode = false;
        /**
         * True after onDown forwarded a down to the page view, so the matching up is sent too and
         * the page view never sees an unfinished press.
         */
        boolean bDownEvent = false;
        private float[] marker = new float[] { 0.5f, 0.0f, 0.5f, 0.5f }; // purple

        private OperationalState() {
            super();
        }

        public void setZoomScaleFactor(@Nullable ZoomScaleFactor factor) {
            mZoomScaleFactor = factor;
        }

        public void setSearchFeature(@Nullable ISearchFeature feature) {
            mSearchFeature = feature;
        }

        public void setLongPressEvent(@Nullable MotionEvent motionEvent) {
            if (motionEvent != null) {
                mLongPressEvent = MotionEvent.obtain(motionEvent);
            }
        }

        @Override
        public void enter() {
            super.enter();
            // A pending search skips the rest of the setup: the page view is shown, the feature
            // initialized and SearchState entered.
            if (mSearchFeature != null) {
                showBrowserView();
                mSearchFeature.callOnInitialized();
                mSearchState.setSearchFeature(mSearchFeature);
                mStateManager.setState(mSearchState);
            } else if (mEpubView != null) {
                if (mLongPressEvent != null) {
                    Logger.log("send long press event(Down/Up) to the EpubView.");
                    // Replayed after the transition has finished; the copy is dropped once sent.
                    ViewController.this.post(new Runnable() {
                               @Override
                               public void run() {
                                   if ((mEpubView != null) && (mLongPressEvent != null)) {
                                       mEpubView.dispatchTouchEvent(mLongPressEvent);
                                       mLongPressEvent = null;
                                   }
                               }
                    });
                }

                // The zoom is applied to the page view after the transition: normalized pivot and
                // last points are turned into pixels times density, and after 300 ms the page view
                // is brought to front and the renderer's zoom cleared, so the switch between the
                // two views happens once the page view has the zoom.
                if (mZoomScaleFactor != null) {
                    final ZoomScaleFactor factor = new ZoomScaleFactor(mZoomScaleFactor);
                    ViewController.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEpubOverlayUxView!= null && mCurrentPageInfo != null) {
                                mEpubOverlayUxView.setTapAreaList(mEpubPackage, mCurrentPageIndex, mCurrentPageInfo.getTapAreas());
                            }

                            float d = getResources().getDisplayMetrics().density;
                            float pivotDipX = toDip(factor.getPivotX(), getWidth()) * d;
                            float pivotDipY = toDip(factor.getPivotY(), getHeight()) * d;
                            float lastDipX = toDip(factor.getLastX(), getWidth()) * d;
                            float lastDipY = toDip(factor.getLastY(), getHeight()) * d;
                            mEpubView.setPageScaleFactorEx(factor.getScale(), pivotDipX, pivotDipY, lastDipX, lastDipY);
                            if (mZoomScaleFactor == null) {
                                Logger.log("notice mZoomScaleFactor == null; already purged.");
                            }
                            ViewController.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showBrowserView();
                                    mZoomScaleFactor = null;
                                    if (mPageRenderer != null) {
                                        mPageRenderer.applyZoomScaleFactor(null, null);
                                    }
                                }
                            }, 300);
                        }
                    });
                }
                else {
                    showBrowserView();
                    if (mEpubOverlayUxView!= null && mCurrentPageInfo != null) {
                        mEpubOverlayUxView.setTapAreaList(mEpubPackage, mCurrentPageIndex, mCurrentPageInfo.getTapAreas());
                    }
                }
            }
        }

        /**
         * Maps a normalized coordinate from -1..1 to 0..scale; example: 0 on a 1080 px width gives
         * 540, and with density 3 the caller passes 1620.
         */
        private float toDip(float normalized, float scale) {
            return (normalized+1.0f)/2.0f * scale;
        }

        @Override
        public void leave() {
            super.leave();
            showAudioControllerViews(false);
            if (mEpubView != null) {
                mEpubView.resetZoom();
                mEpubView.captureOnTheFly();
                mEpubView.clearSelection();
            }
        }

        @Override
        public void forwardPageRequest() {
            ViewController.this.forwardPageRequestImpl();
        }

        @Override
        public void backwardPageRequest() {
            ViewController.this.backwardPageRequestImpl();
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // In priority mode the page view already gets every event from onTouchEvent, so the
            // down is not sent twice.
            if (!isEpubViewPriorityMode) {
                if (mPageRenderer != null) {
                    mPageRenderer.down((float)e.getX()/(float)getWidth(), (float)e.getY()/(float)getHeight());
                }
                if (mEpubView != null) {
                    mEpubView.dispatchTouchEvent(e);
                    bDownEvent = true;
                }
            }
            return true;
        }

        /**
         * Priority mode is decided on ACTION_DOWN (an active selector or a zoomed EpubView) and is
         * also switched on when a further pointer goes down. In that mode every event goes to the EpubView and a
         * copy, taken before dispatch, to the gesture handler. Otherwise the EpubView sees only
         * the down from onDown and the matching up.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (mEpubView != null) {
                showMagnifier(ev);

                boolean touch = false;
                if (ev.getPointerCount() > 1) {
                    touch = true;
                }

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    isEpubViewPriorityMode = mEpubView.isSelectorActivated() || mEpubView.isZoomState() || touch;
                    bSelectorActivated = mEpubView.isSelectorActivated();
                }
                if (touch && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    isEpubViewPriorityMode = true;
                }

                if (isEpubViewPriorityMode) {
                    MotionEvent clone = MotionEvent.obtain(ev);
                    mEpubView.dispatchTouchEvent(ev);
                    mMotionEventHandler.onTouchEvent(clone);
                }
                else if(ev.getAction()==MotionEvent.ACTION_UP && bDownEvent) {
                    MotionEvent clone = MotionEvent.obtain(ev);
                    mEpubView.dispatchTouchEvent(ev);
                    mMotionEventHandler.onTouchEvent(clone);
                    bDownEvent = false;
                } else {
                    mMotionEventHandler.onTouchEvent(ev);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // When the renderer accepts the scroll as a drag, DragState gets copies of both events
            // and the page view a cancel, so the press that onDown started there ends. The cancel
            // is set on e2 itself.
            if (mEpubView!= null && !isEpubViewPriorityMode) {
                if (e1==null || e2==null) {
                    return false;
                }
                if (mPageRenderer != null && mPageRenderer.isReady()) {
                    if (mPageRenderer.isEffective((float) e1.getX() / (float) getWidth(), (float) e1.getY() / (float) getHeight(), (float) e2.getX() / (float) getWidth(), (float) e2.getY() / (float) getHeight())) {
                        mStateManager.setState(mDragState);
                        MotionEvent clone1 = MotionEvent.obtain(e1);
                        mDragState.onTouchEvent(clone1);
                        MotionEvent clone2 = MotionEvent.obtain(e2);
                        mDragState.onTouchEvent(clone2);
                        e2.setAction(MotionEvent.ACTION_CANCEL);
                        mEpubView.dispatchTouchEvent(e2);
                        return true;
                    }
                } else {
                    Logger.log("--- PageRenderer not ready ---");
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            // Ignored while a selection was active at touch down. Tap areas use mScaleCoordinates
            // because the page view may be zoomed; a matching area cancels the page view's gesture
            // when it has been seeing every event, otherwise the event itself is turned into a
            // cancel before the position is evaluated.
            if ((mCurrentPageInfo != null) && (bSelectorActivated == false)) {
                if (mEpubView == null) {
                    return true;
                }
                IEpubTapArea tapArea = getTapArea(e, mCurrentPageInfo.getTapAreas(), mScaleCoordinates);
                if (tapArea != null) {
                    if (isEpubViewPriorityMode) {
                        MotionEvent clone = MotionEvent.obtain(e);
                        clone.setAction(MotionEvent.ACTION_CANCEL);
                        mEpubView.dispatchTouchEvent(clone);
                    }
                    tapArea.onTap(e, ViewController.this);
                } else {
                    if (!isEpubViewPriorityMode) {
                        e.setAction(MotionEvent.ACTION_CANCEL);
                        mEpubView.dispatchTouchEvent(e);
                    }
                    switch (evaluateTapPosition(e)) {
                        case 0:
                            overlayAreaTapped();
                            break;
                        case 1:
                            prevPage();
                            break;
                        case 2:
                            nextPage();
                            break;
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Same choices as DormantState.onDoubleTap, except that the zoom is toggled on the
            // page view itself.
            if (mReaderApplication.ignoreDoubleTap()) {
                switch (evaluateTapPosition(e)) {
                    case 0:
                        overlayAreaTapped();
                        break;
                    case 1:
                        prevPage();
                        break;
                    case 2:
                        nextPage();
                        break;
                }
            } else {
                switch (evaluateTapPosition(e)) {
                    case 0:
                        onDoubleTap(e, mEpubView);
                        break;
                    case 1:
                        if (mReaderApplication.ignoreDoubleTapInPageTurnArea()) {
                            prevPage();
                        } else {
                            onDoubleTap(e, mEpubView);
                        }
                        break;
                    case 2:
                        if (mReaderApplication.ignoreDoubleTapInPageTurnArea()) {
                            nextPage();
                        } else {
                            onDoubleTap(e, mEpubView);
                        }
                        break;
                }
            }
            return true;
        }

        /**
         * A zoomed page view returns to normal size; otherwise it zooms to 2 with the tap point,
         * multiplied by density, as both pivot and last point.
         */
        private void onDoubleTap(MotionEvent e, IEpubView2 epubView) {
            if (epubView != null) {
                if (epubView.isZoomState()) {
                    Logger.log("onDoubleTap force reset");
                    epubView.resetZoom();
                } else {
                    Logger.log("onDoubleTap zoom in");
                    float d = getResources().getDisplayMetrics().density;
                    float pivotDipX = e.getX() * d;
                    float pivotDipY = e.getY() * d;
                    epubView.setPageScaleFactorEx(2.0f, pivotDipX, pivotDipY, pivotDipX, pivotDipY);
                }
            }
        }
    }

    public class EntryState extends SimpleState {
        private float []marker = new float[] { 0.0f, 0.5f, 1.0f, 1.0f }; // intermediate blue

        private EntryState() {
            super();
        }

        /**
         * Resets the prefetch direction, audio control index, last page index and spine id, then
         * moves straight on to StillState, so every setCurrentPageIndex reloads from a clean
         * start.
         */
        @Override
        public void enter() {
            super.enter();
            if (mEpubView != null) {
                mEpubView.setPageManagement(true);
            }
            mDormantState.mPreviousPageIndex = -1;
            if (mEpubOverlayUxView!= null) {
                mEpubOverlayUxView.resetAudioControlIndex();
            }
            mLastPageIndex = -1;
            mLastSpineIdRef = null;
            mStateManager.setState(mStillState);
        }

        @Override
        public void leave() {
            super.leave();
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s index:%d",
                    this.getClass().getSimpleName(), mCurrentPageIndex);
        }
    }

    /** Still State class for ViewController.
     *  Still state will execute operations at a case by case.
     */
    public class StillState extends SimpleState {
        /**
         * Indices captured when the processor runs, used later by the page-data callbacks even if
         * mCurrentPageIndex changes in between.
         */
        private int currentIndex;
        private int prevIndex;
        private int nextIndex;

        /**
         * Waits until the preload range covers the current page and its neighbours, retrying every
         * 1000 ms. A pending jump then wins; a changed index loads the page (from cache or by
         * moveTo) and runs the page-data callback; an unchanged index goes straight to
         * DormantState.
         */
        private Runnable processor = new Runnable(){
            @Override
            public void run() { // from mStillState.enter()
                if (mEpubView != null && checkUpdatePreloadRange() ) {
                    currentIndex = mCurrentPageIndex;
                    nextIndex = mEpubView.calcNextIndex(currentIndex);
                    prevIndex = mEpubView.calcPrevIndex(currentIndex);
                    Logger.log("current:%d prev:%d next:%d", currentIndex, prevIndex, nextIndex);
                    if (mLastJumpRequest != null) {
                        mStateManager.setState(mJumpState);
                    } else if (mLastPageIndex != currentIndex) {
                        showProcessingMessage(true);
                        IPageData pageData = mEpubView.getPageData(currentIndex);
                        if (pageData == null) {
                            mEpubView.moveTo(currentIndex, true, mNotificationCurrentPageData);
                        }
                        else {
                            mNotificationCurrentPageData.onCompleted(pageData.getPageInfo(), false);
                        }
                    }
                    else {
                        mStateManager.setState(mDormantState);
                    }
                }
                else {
                    Logger.log("waiting for update preload range");
                    postDelayed(processor, 1000);
                }
            }
        };

        /**
         * Updates page info, host, spine and media, then makes sure the neighbours are cached
         * before DormantState: a single page needs none, the first page needs the next, the last
         * page the previous, and a middle page the previous then the next. Example: middle page 5
         * with 4 cached and 6 missing loads only 6.
         */
        private IEpubView2.IPageChangedCallback mNotificationCurrentPageData = new IEpubView2.IPageChangedCallback() {
            @Override
            public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                // update current IEpubPageInfo
                if (mPageRenderer != null) {
                    mPageRenderer.forceUpdateTexture();
                }

                mCurrentPageInfo = pageInfo;
                if (mVcCallback != null) {
                    mVcCallback.onSetPageChanged(pageInfo);
                }

                if(mCurrentPageInfo != null) {
                    String spineIdRef = mCurrentPageInfo.getSpineIdRef();
                    if (spineIdRef != null && !spineIdRef.equals(mLastSpineIdRef)) {
                        onSpineChanged();
                        mLastSpineIdRef = spineIdRef;
                    }
                }

                setupMediaPlayers();

                boolean bFirst=pageInfo.isFirstPage();
                boolean bLast=pageInfo.isLastPage();

                Logger.log("onCompleted(index:%d, bFirst:%b, bLast:%b)", pageInfo.getStartIndex(), bFirst, bLast);
                if (mEpubView != null) {
                    if (bFirst) {
                        if (bLast) {
                            Logger.log("true/true current:%d", currentIndex);
                            complete.onCompleted(null, bTimedOut);
                        } else {
                            Logger.log("true/false current:%d", currentIndex);
                            if (mEpubView.getPageData(nextIndex) == null) {
                                mEpubView.moveTo(nextIndex, true, complete);
                            } else {
                                complete.onCompleted(null, bTimedOut);
                            }
                        }
                    } else {
                        if (bLast) {
                            Logger.log("false/true current:%d", currentIndex);
                            if (mEpubView.getPageData(prevIndex) == null) {
                                mEpubView.moveTo(prevIndex, true, complete);
                            }
                            else {
                                complete.onCompleted(null, bTimedOut);
                            }
                        } else {
                            Logger.log("false/false current:%d", currentIndex);
                            if (mEpubView.getPageData(prevIndex) == null) {
                                mEpubView.moveTo(prevIndex, true, new IEpubView2.IPageChangedCallback() {
                                    @Override
                                    public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                                        if (mEpubView != null) {
                                            if (mEpubView.getPageData(nextIndex) == null) {
                                                mEpubView.moveTo(nextIndex, true, complete);
                                            } else {
                                                complete.onCompleted(null, bTimedOut);
                                            }
                                        }
                                    }
                                });
                            } else if( mEpubView.getPageData(nextIndex) == null){
                                mEpubView.moveTo(nextIndex, true, complete);
                            } else {
                                complete.onCompleted(null, bTimedOut);
                            }
                        }
                    }
                }
                // Runs as soon as the loads are started, not when they finish.
                showAnimationView(true);
            }
        };

        /**
         * Final step of every StillState load path.
         */
        private IEpubView2.IPageChangedCallback complete = new IEpubView2.IPageChangedCallback(){
            @Override
            public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                mStateManager.setState(mDormantState);
            }
        };
        private float []marker = new float[] { 1.0f, 0.0f, 0.0f, 1.0f }; // red

        private StillState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            if (mDebugMonitor != null) {
                mDebugMonitor.show(true);
            }
            processor.run();
        }

        /**
         * Removing the processor stops retries from firing in another state; recording
         * mLastPageIndex lets a later pass on the same index skip loading.
         */
        @Override
        public void leave() {
            super.leave();
            removeCallbacks(processor);
            if (mPageRenderer != null) {
                mPageRenderer.setCurrentPageIndex(mCurrentPageIndex, true, getAnimationType());
            }
            showLoadingDialog(false, false, null);
            updateDebugMonitor();

            showProcessingMessage(false);

            mLastPageIndex = mCurrentPageIndex;
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s index:%d",
                    this.getClass().getSimpleName(), mCurrentPageIndex);
        }
    }

    public class JumpState extends SimpleState {
        private @Nullable String mFromPos;
        /**
         * On success, history is pushed only when there is an origin and the new position differs
         * from it, and the new index is rerun through EntryState with DormantState told to go on
         * to OperationalState. On failure the current index is rerun unchanged.
         */
        private IEpubView2.IPageChangedCallback mPageChangedCallback = new IEpubView2.IPageChangedCallback() {
            @Override
            public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                Logger.log("Jump Operation Completed :%s %s"
                                     , pageInfo.getErrorCode() == 0 ? "success" : "fail"
                                     , bTimedOut ? "time-out" : "in time"
                                     );
                if (pageInfo.getErrorCode()==0) {
                    if(mFromPos != null) {
                        String cfi = calcCurrentReadingPositionCfi(pageInfo);
                        if (cfi != null && !cfi.equalsIgnoreCase(mFromPos)) {
                            mHistoryManager.push(mFromPos);
                        }
                    }
                    mDormantState.setForceGotoOperationalState();
                    setCurrentPageIndex(pageInfo.getStartIndex());
                } else {
                    mStateManager.setState(mEntryState);
                }
            }
        };
        private float []marker = new float[] { 0.5f, 0.5f, 0.0f, 1.0f }; // olive
        private Paint mPaint = new Paint();

        private JumpState() {
            super();
        }

        /**
         * The request is taken and cleared before it runs, so a new request made meanwhile is kept
         * for StillState to find. Without a request the state simply reruns EntryState.
         */
        @Override
        public void enter() {
            super.enter();
            Bitmap bitmap = null;
            boolean bPreviewImage = false;
            if (bJumpEffect && mEpubView!= null) {
                IPageData pageData = mEpubView.getPageData(mCurrentPageIndex);
                if (pageData!= null) {
                    Bitmap bmp = pageData.getImageData();
                    if (bmp != null) {
                        bitmap = Bitmap.createBitmap(bmp);
                        bPreviewImage = true;
                    }
                }
            }

            showLoadingDialog(true, bPreviewImage, bitmap);

            IJumpOperation op = mLastJumpRequest;
            mLastJumpRequest=null;
            mLastPageIndex = -1;
            mLastSpineIdRef = null;
            mFromPos = null;

            if (op != null) {
                mFromPos = op.getFromPos();
                op.execute(mPageChangedCallback);
            } else {
                mStateManager.setState(mEntryState);
            }
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }
    }

    /**
     * A queued jump: getFromPos gives the position to record in history, or null for none, and
     * execute starts the jump with the callback to run when it ends.
     */
    public interface IJumpOperation {
        String getFromPos();
        void execute(IEpubView2.IPageChangedCallback callback);
    }

    public class JumpToPage implements IJumpOperation {
        private int mPageNum;
        private @Nullable String mFromPos;

        public JumpToPage(int pageNum, String fromPos) {
            mPageNum = pageNum;
            mFromPos = fromPos;
        }

        @Override
        public String getFromPos() {
            return mFromPos;
        }

        @Override
        public void execute(IEpubView2.IPageChangedCallback callback) {
            if (mEpubView != null) {
                mEpubView.jumpToPage(mPageNum, callback);
            }
        }
    }

    public class JumpToCfi implements IJumpOperation {
        private String mCfiString;
        private @Nullable String mFromPos;

        public JumpToCfi(String cfiString, @Nullable String fromPos) {
            mCfiString = cfiString;
            mFromPos = fromPos;
        }

        @Override
        public String getFromPos() {
            return mFromPos;
        }

        @Override
        public void execute(IEpubView2.IPageChangedCallback callback) {
            // A target equal to the origin, ignoring case, completes at once with the current page
            // info and no page-view call; the callback then finds nothing to push to history, and
            // the loading dialog is hidden on a later loop.
            if (mFromPos != null && mFromPos.equalsIgnoreCase(mCfiString)) {
                callback.onCompleted(mCurrentPageInfo, false);
                post(new Runnable(){
                    @Override
                    public void run() {
                        showLoadingDialog(false, false, null);
                    }
                });
            }
            else if (mEpubView != null) {
                mEpubView.jumpToCfi(mCfiString, callback);
            }
            else {
                Logger.log("mEpubView == null");
            }
        }
    }

    public class JumpToUrl implements IJumpOperation {
        private String mUrlString;
        private @Nullable String mFromPos;

        public JumpToUrl(String urlString, @Nullable String fromPos) {
            mUrlString = urlString;
            mFromPos = fromPos;
        }

        @Override
        public String getFromPos() {
            return mFromPos;
        }

        @Override
        public void execute(IEpubView2.IPageChangedCallback callback) {
            if (mEpubView != null) {
                mEpubView.jumpToUrl(mUrlString, callback);
            }
        }
    }

    public class LoadingState extends SimpleState {
        private String mCfi;

        private LoadingState() {
            super();
        }

        /**
         * The package setting decides the path: with GL the page view manages page data and
         * loading ends in EntryState for the loaded index; without it loading ends in RawState
         * with the reported page info.
         */
        @Override
        public void enter() {
            super.enter();
            showAnimationView(false);
            if (mEpubView != null) {
                if (mEpubPackage.getSetting().useGL()) {
                    mEpubView.setPageManagement(true);
                } else {
                    mEpubView.setPageManagement(false);
                }
                mEpubView.load(mEpubPackage, mCfi, new IEpubView2.IPageChangedCallback() {
                    @Override
                    public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                        if (!mEpubPackage.getSetting().useGL()) {
                            mRawState.setCurrentPageInfo(pageInfo);
                            mStateManager.setState(mRawState);
                        } else {
                            mDormantState.setForceGotoOperationalState();
                            setCurrentPageIndex(pageInfo.getStartIndex());
                        }
                    }
                });
            }
        }

        @Override
        public void leave() {
            super.leave();
        }

        public void setParameter(String cfi) {
            mCfi = cfi;
        }
    }

    public class SettingState extends SimpleState {
        private @Nullable ISettingsUX mUX;

        private SettingState() {
            super();
        }

        /**
         * Posts the UX callback and a debug-monitor refresh, then shows the page view so settings
         * are applied on the live page.
         */
        private void completePreparation() {
            if (mUX != null) {
                post(new Runnable(){
                    @Override
                    public void run() {
                        mUX.onReady(ViewController.this);
                    }
                });
            }
            if (mDebugMonitor != null) {
                post(new Runnable(){
                    @Override
                    public void run() {
                        mDebugMonitor.invalidate();
                    }
                });
            }
            showBrowserView();
        }

        @Override
        public void enter() {
            super.enter();
            if (mEpubView!= null) {
                if (mEpubView.isZoomState()) {
                    mEpubView.resetZoom();
                }
                // Settings need valid page info and a known index; either missing throws. If the
                // page view shows another page, it is first moved to the current index under the
                // renderer view.
                if (mEpubView.getCurrentPageInfo()== null) {
                    throw new RuntimeException("missing current page info at SettingState.enter");
                }
                if (mCurrentPageIndex == -1) {
                    Logger.log("currentPageIndex == -1");
                    throw new RuntimeException("currentPageIndex == -1 at SettingState.enter");
                }
                if (mEpubView.getCurrentPageInfo().getStartIndex() != mCurrentPageIndex) {
                    showAnimationView(true);
                    mEpubView.moveTo(mCurrentPageIndex, false, new IEpubView2.IPageChangedCallback(){
                        @Override
                        public void onCompleted(IEpubPageInfo pageInfo, boolean bTimedOut) {
                            completePreparation();
                        }
                    });
                }
                else {
                    completePreparation();
                }
            }
        }

        @Override
        public void leave() {
            super.leave();
        }

        public void setCallback(ISettingsUX callback) {
            mUX = callback;
        }
    }

    public class SettingFinalizeState extends SimpleState {
        private final boolean bWaitingFixedSec = true;
        private @Nullable ISettingsUX mUX;
        private int mRequestCounts;

        private SettingFinalizeState() {
            super();
        }

        /**
         * With GL and at least one applied setting, page data is reset and reloaded through proc;
         * with GL and no setting, OperationalState resumes; without GL, RawState resumes.
         */
        @Override
        public void enter() {
            super.enter();
            if (mEpubPackage.getSetting().useGL()) {
                if (mRequestCounts > 0) {
                    if (mEpubView != null) {
                        mEpubView.resetPageDataProvider();
                    }
                    mLastPageIndex = -1;
                    mLastSpineIdRef = null;
                    proc.run();
                } else {
                    mStateManager.setState(mOperationalState);
                }
            }
            else {
                mStateManager.setState(mRawState);
            }
        }

        @Override
        public void leave() {
            super.leave();
            if (mUX != null) {
                mUX.onCompleted();
            }
            // When a reload follows, the loading dialog is shown with the page view's image and
            // stays up until StillState.leave hides it.
            if ((mRequestCounts>0) && mEpubPackage.getSetting().useGL() && (mEpubView != null)) {
                showLoadingDialog(true, true, mEpubView.getBitmap());
            }
            mRequestCounts=0;
        }

        /**
         * Waits 4000 ms, then polls every 1000 ms until the preload range covers the current page,
         * and only then takes the index from the page view and reloads through EntryState.
         */
        private Runnable proc = new Runnable(){
            @Override
            public void run() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mEpubView != null) {
                            if (checkUpdatePreloadRange()) {
                                mEpubView.setPageManagement(true);
                                if (mEpubView.getCurrentPageInfo() == null) {
                                    throw new RuntimeException("invalid state (should never come this branch)");
                                }
                                mCurrentPageIndex = mEpubView.getCurrentPageInfo().getStartIndex();
                                mStateManager.setState(mEntryState);
                            }
                            else {
                                postDelayed(proc, 1000);
                            }
                        }
                    }
                }, 4000);
            }
        };

        public void setCallback(ISettingsUX callback) {
            mUX = callback;
        }

        public void setRequestCounts(int count) {
            mRequestCounts = count;
        }
    }

    /**
     * Non-GL state: the page view handles paging, links and zoom itself, while this state sorts
     * taps, flings and multi-touch between it and the gesture handler.
     */
    public class RawState extends SimpleState {
        /**
         * True between a second pointer going down and going up; meanwhile events go to the page
         * view instead of the gesture handler.
         */
        private boolean bMultiTouch = false;

        private RawState() {
            super();
        }

        private void updateCurrentPageInfo() {
            if (mEpubView != null) {
                setCurrentPageInfo(mEpubView.getCurrentPageInfo());
            }
        }

        private void hideOverlayItems() {
            showAudioControllerViews(false);
        }

        @Override
        public void enter() {
            super.enter();
            updateCurrentPageInfo();
            showBrowserView();
            showLoadingDialog(false, false, null);
            if (mEpubView!= null) {
                mEpubView.setPageManagement(false);
            }
            if (mDebugMonitor != null) {
                mDebugMonitor.show(false);
            }

        }

        @Override
        public void leave() {
            super.leave();
        }

        /**
         * The flag is cleared first so only a boundary report from this request suppresses the
         * next onNoMorePage. An active zoom or selection is reset and 4 reported; a setting from
         * getOmfView lets the turn reach the page view even on the first page; otherwise the host
         * gets 3.
         */
        @Override
        public void backwardPageRequest() {
            bIgnoreNoMorePageNotify = false;
            if (mCurrentPageInfo==null) {
                updateCurrentPageInfo();
            }
            if (mEpubView != null) {
                if (mEpubView.isZoomState() || mEpubView.isSelectorActivated()) {
                    mEpubView.resetZoom();
                    mEpubView.clearSelection();
                    if (mVcCallback != null) {
                        mVcCallback.onPageTurnCompleted(4);
                    }
                }
                else if(mCurrentPageInfo!=null) {
                    if (mEpubPackage.getSetting().getOmfView() || !mCurrentPageInfo.isFirstPage()) {
                        hideOverlayItems();
                        mEpubView.prevPage(null);
                    } else {
                        if (mVcCallback != null) {
                            mVcCallback.onPageTurnCompleted(3);
                            mEpubView.notifyCmdCompleted();

                            // to avoid duplicated notification when callback method onNoMorePage() will be called.
                            bIgnoreNoMorePageNotify = true;
                        }
                    }
                }
            }
        }

        /**
         * Mirror of backwardPageRequest, with the last page as the boundary and 2 as its report.
         */
        @Override
        public void forwardPageRequest() {
            bIgnoreNoMorePageNotify = false;
            if (mCurrentPageInfo==null) {
                updateCurrentPageInfo();
            }
            if (mEpubView != null) {
                if (mEpubView.isZoomState() || mEpubView.isSelectorActivated()) {
                    mEpubView.resetZoom();
                    mEpubView.clearSelection();
                    if (mVcCallback != null) {
                        mVcCallback.onPageTurnCompleted(4);
                    }
                }
                else if(mCurrentPageInfo!=null) {
                    if (mEpubPackage.getSetting().getOmfView() || !mCurrentPageInfo.isLastPage()) {
                        hideOverlayItems();
                        mEpubView.nextPage(null);
                    } else {
                        if (mVcCallback != null) {
                            mVcCallback.onPageTurnCompleted(2);
                            mEpubView.notifyCmdCompleted();

                            // to avoid duplicated notification when callback method onNoMorePage() will be called.
                            bIgnoreNoMorePageNotify = true;
                        }
                    }
                }
            }
        }

        /**
         * Posted 800 ms after a fling or released scroll so the overlay's tap areas match the page
         * the page view has settled on.
         */
        private final Runnable mRefreshMediaControllerViews = new Runnable() {
            @Override
            public void run() {
                if (mCurrentPageInfo!= null && mEpubOverlayUxView != null) {
                    mEpubOverlayUxView.setTapAreaList(mEpubPackage, mCurrentPageIndex, mCurrentPageInfo.getTapAreas());
                }
            }
        };

        /**
         * Null is logged and ignored. A valid report updates index and page info, tells the host 1
         * and the new page, handles spine changes and media, and refreshes the overlay's tap
         * areas.
         */
        public void setCurrentPageInfo(IEpubPageInfo pageInfo) {
            if (pageInfo != null) {
                Logger.log("RawState.setCurrentPageInfo %s", pageInfo.toString());
                mCurrentPageInfo = pageInfo;
                mCurrentPageIndex = mCurrentPageInfo.getStartIndex();
                if (mVcCallback != null) {
                    mVcCallback.onPageTurnCompleted(1);
                    mVcCallback.onSetPageChanged(pageInfo);
                }
                if (mCurrentPageInfo != null) {
                    String spineIdRef = mCurrentPageInfo.getSpineIdRef();
                    if (spineIdRef != null && !spineIdRef.equals(mLastSpineIdRef)) {
                        onSpineChanged();
                        mLastSpineIdRef = spineIdRef;
                    }
                }
                setupMediaPlayers();
                if (mCurrentPageInfo != null && mEpubOverlayUxView != null) {
                    mEpubOverlayUxView.setTapAreaList(mEpubPackage, mCurrentPageIndex, mCurrentPageInfo.getTapAreas());
                }
            } else {
                Logger.error(new Throwable("setCurrentPageInfo(null)"));
            }
        }

        /**
         * Down events go to the page view as a copy before gesture detection starts, and pointer
         * down and up both hide overlay items and set the multi-touch flag that picks the receiver
         * for what follows.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (mEpubView != null) {
                showMagnifier(ev);
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        bSelectorActivated = mEpubView.isSelectorActivated();
                        bMultiTouch = false;
                        MotionEvent clone = MotionEvent.obtain(ev);
                        mEpubView.dispatchTouchEvent(clone);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        hideOverlayItems();
                        mEpubView.dispatchTouchEvent(ev);
                        bMultiTouch = true;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        hideOverlayItems();
                        mEpubView.dispatchTouchEvent(ev);
                        bMultiTouch = false;
                        break;
                }
                if (bMultiTouch) {
                    mEpubView.dispatchTouchEvent(ev);
                } else {
                    mMotionEventHandler.onTouchEvent(ev);
                }
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean bHandled = false;
            if (mEpubView != null && mEpubPackage != null) {
                // With the setting from getOmfView, a non-zero page transition or a zoomed view,
                // the page view handles the fling itself. Otherwise its gesture is cancelled and a
                // turn needs more than 100 px of horizontal travel and a horizontal velocity share
                // times √2 above 1. Example: vx -1000, vy 500 gives about -0.894, times √2 about
                // -1.26, so with direction 0 the next page is requested.
                if (mEpubPackage.getSetting().getOmfView() || mEpubPackage.getSetting().getPageTransition() != 0 || mEpubView.isZoomState()) {
                    hideOverlayItems();
                    mEpubView.dispatchTouchEvent(e2);
                } else {
                    MotionEvent clone = MotionEvent.obtain(e2);
                    clone.setAction(MotionEvent.ACTION_CANCEL);
                    mEpubView.dispatchTouchEvent(clone);
                    float vx,vy,l,dx;
                    vx = velocityX;
                    vy = velocityY;
                    l = (float) Math.sqrt(vx * vx + vy * vy);
                    vx = vx / l;
                    dx = e1.getX()-e2.getX();
                    if (dx*dx> 100.0f*100.0f) {
                        vx *= (float) Math.sqrt(2.0);
                        if (vx < -1.0f) {
                            switch (mEpubPackage.getDirection()) {
                                case 1:
                                    backwardPageRequest();
                                    bHandled = true;
                                    break;
                                case 0:
                                    forwardPageRequest();
                                    bHandled = true;
                                    break;
                            }
                        } else if (vx > 1.0f) {
                            switch (mEpubPackage.getDirection()) {
                                case 1:
                                    forwardPageRequest();
                                    bHandled = true;
                                    break;
                                case 0:
                                    backwardPageRequest();
                                    bHandled = true;
                                    break;
                            }
                        }
                    }
                }
                getHandler().postDelayed(mRefreshMediaControllerViews, 800);
            }
            return bHandled;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            hideOverlayItems();
            if (mEpubView != null) {
                mEpubView.dispatchTouchEvent(e2);
            }
            return true;
        }


        @Override
        public boolean onScrollUp(MotionEvent e1, MotionEvent e2) {
            if (mEpubView != null) {
                mEpubView.dispatchTouchEvent(e2);
            }
            getHandler().postDelayed(mRefreshMediaControllerViews, 800);
            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            // A matching tap area cancels the page view's gesture and handles the tap. Otherwise
            // an overlay-position tap is given to the page view as an up so it handles the tap
            // itself, while page-turn taps turn the page and cancel the page view's gesture.
            if ((mCurrentPageInfo != null) && (mEpubView!=null)) {
                MotionEvent clone = MotionEvent.obtain(e);
                IEpubTapArea tapArea = getTapArea(e, mCurrentPageInfo.getTapAreas(), mScaleCoordinates);
                if (tapArea != null) {
                    clone.setAction(MotionEvent.ACTION_CANCEL);
                    mEpubView.dispatchTouchEvent(clone);
                    tapArea.onTap(e, ViewController.this);
                } else {
                    switch (evaluateTapPosition(e)) {
                        case 0:
                            clone.setAction(MotionEvent.ACTION_UP);
                            mEpubView.dispatchTouchEvent(clone);
                            break;
                        case 1:
                            prevPage();
                            clone.setAction(MotionEvent.ACTION_CANCEL);
                            mEpubView.dispatchTouchEvent(clone);
                            break;
                        case 2:
                            nextPage();
                            clone.setAction(MotionEvent.ACTION_CANCEL);
                            mEpubView.dispatchTouchEvent(clone);
                            break;
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Unless double taps are ignored, the page view's gesture is cancelled first, then
            // zoom is toggled: a zoomed view is reset and an unzoomed one zoomed at the tap,
            // except that the application may make page-turn areas turn the page instead.
            if (mReaderApplication.ignoreDoubleTap()) {
                switch (evaluateTapPosition(e)) {
                    case 0:
                        overlayAreaTapped();
                        break;
                    case 1:
                        prevPage();
                        break;
                    case 2:
                        nextPage();
                        break;
                }
            }
            else {
                if (mEpubView != null) {
                    MotionEvent clone = MotionEvent.obtain(e);
                    clone.setAction(MotionEvent.ACTION_CANCEL);
                    mEpubView.dispatchTouchEvent(clone);

                    if (mEpubView.isZoomState()) {
                        mEpubView.resetZoom();
                    } else {
                        switch (evaluateTapPosition(e)) {
                            case 0:
                                zoomInAt(e);
                                break;
                            case 1:
                                if (mReaderApplication.ignoreDoubleTapInPageTurnArea()) {
                                    prevPage();
                                } else {
                                    zoomInAt(e);
                                }
                                break;
                            case 2:
                                if (mReaderApplication.ignoreDoubleTapInPageTurnArea()) {
                                    nextPage();
                                } else {
                                    zoomInAt(e);
                                }
                                break;
                        }
                    }
                }
            }
            return true;
        }

        /** Zooms the view to 2 around the tap (the double tap's zoom; named apart from onDoubleTap). */
        private void zoomInAt(MotionEvent e) {
            float d = getResources().getDisplayMetrics().density;
            float pivotDipX = e.getX() * d;
            float pivotDipY = e.getY() * d;
            mEpubView.setPageScaleFactorEx(2.0f, pivotDipX, pivotDipY, pivotDipX, pivotDipY);
        }
    }

    /** Search Operation is now activated. */
    public class SearchState extends SimpleState {
        private @Nullable ISearchFeature mSearchFeature;
        private float []marker = new float[] { 1.0f, 0.39f, 0.28f, 1.0f }; // Tomato-Red

        private SearchState() {
            super();
        }

        public void setSearchFeature(ISearchFeature feature) {
            mSearchFeature = feature;
        }

        /**
         * Without a feature or page view the state cancels itself by going back through
         * EntryState; otherwise page data is reset before the feature starts.
         */
        @Override
        public void enter() {
            super.enter();
            if (mSearchFeature != null && mEpubView != null) {
                mEpubView.resetPageDataProvider();
                mSearchFeature.callOnInitialized();
            } else {
                mStateManager.setState(mEntryState); // cancel enter to search state.
            }
        }

        @Override
        public void leave() {
            super.leave();
            if (mSearchFeature != null) {
                mSearchFeature.callOnTerminated();
                mSearchFeature = null;
            }
        }
        @Override
        public float[] stateMarker() {
            return marker;
        }
    }

    /**
     * Blocks input by keeping a loading dialog up from enter to leave; touches reach the gesture
     * handler, but this state declines every gesture.
     */
    public class UserInputLockState extends SimpleState {
        private final float[] marker = new float[]{0.2f, 0.2f, 0.2f, 1.0f}; // gray

        private UserInputLockState() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            showLoadingDialog(true, false, null);
        }

        @Override
        public void leave() {
            super.leave();
            showLoadingDialog(false, false, null);
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }
    }

    /**
     * Returns 0 (no turn) unless screen-tap turning is on and the page view is not zoomed. With
     * the setting from getOmfView and either option mode 1 or landscape, the vertical position
     * decides; otherwise the horizontal one, with sides swapped for package direction 1. Example:
     * width 1000, left edge 0.25, tap at x 100 gives 0.1, so direction 0 returns 1 and direction 1
     * returns 2.
     */
    private int evaluateTapPosition(MotionEvent e) {
        final int kTapPosUnknown = 0;
        final int kTapPosLeft = 1;
        final int kTapPosRight = 2;

        int tapPosition = kTapPosUnknown;
        RectF mSystemTapArea = mReaderApplication.getSystemTapArea();
        if ((mEpubPackage != null) && mEpubPackage.getSetting().getTurnByScreenTap() && !mEpubView.isZoomState()) {
            if (mEpubPackage.getSetting().getOmfView() && ( (mEpubPackage.getSetting().getOmfOptionMode() == 1) || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ) ) {
                float ry = e.getY() / (float)getHeight();
                if (ry < mSystemTapArea.top) {
                    tapPosition = kTapPosLeft;
                } else if (ry > mSystemTapArea.bottom) {
                    tapPosition = kTapPosRight;
                }
            } else {
                float rx = e.getX() / (float) getWidth();
                if (rx < mSystemTapArea.left) {
                    switch (mEpubPackage.getDirection()) {
                        case 1:
                            tapPosition = kTapPosRight;
                            break;
                        case 0:
                            tapPosition = kTapPosLeft;
                            break;
                        default:
                            tapPosition = kTapPosUnknown;
                            break;
                    }
                }
                else if (rx > mSystemTapArea.right) {
                    switch (mEpubPackage.getDirection()) {
                        case 1:
                            tapPosition = kTapPosLeft;
                            break;
                        case 0:
                            tapPosition = kTapPosRight;
                            break;
                        default:
                            tapPosition = kTapPosUnknown;
                            break;
                    }
                }
            }
        }
        return tapPosition;
    }

    // #################################
    // IViewControllerState Interface
    // #################################
    /** IViewControllerState class of ViewController.
     *  Defined states must be finite states.
     */
    public interface IViewControllerState extends State {
        /**
         * RGBA components in 0..1 shown on the debug monitor for the state.
         */
        float []stateMarker();

        void backwardPageRequest();

        @Override
        void enter();

        void forwardPageRequest();

        @Override
        void leave();

        boolean onTouchEvent(MotionEvent ev);
    }

    // #################################
    // ViewControllerStateManager Class
    // #################################
    public static class ViewControllerStateManager extends StateManager {
        private ViewControllerStateManager() {
        }

        public void init(IViewControllerState state) {
            super.init(state);
        }

        /**
         * Every transition passes through here and is logged before the base manager switches
         * states.
         */
        public void setState(IViewControllerState state) {
            Logger.log("setState(%s)", state.toString());
            super.setState(state);
            applySetState();
        }

        @Override
        @NonNull
        public IViewControllerState getCurrentState() {
            return (IViewControllerState)super.getCurrentState();
        }
    }

    /**
     * Base of all states: page requests are ignored, touches feed the gesture handler and every
     * gesture callback declines. enter registers the state as the handler's listener and leave
     * clears it, so gestures reach only the state that was entered last.
     */
    public class SimpleState implements IViewControllerState, IMotionEventHandler.IListener {
        /**
         * Alpha 0, so states that keep this marker show as transparent on the debug monitor.
         */
        private float []marker = new float[] { 1.0f, 1.0f, 1.0f, 0.0f }; // white

        private SimpleState() {
        }

        @Override
        public void enter() {
            Logger.log("enter %s", toString());
            if (mDebugMonitor != null) {
                final String stateName = getClass().getSimpleName();
                final float[] marker = stateMarker();
                post(new Runnable(){
                    @Override
                    public void run() {
                        mDebugMonitor.setText(stateName, marker);
                    }
                });
            }
            mMotionEventHandler.setListener(this);
        }

        @Override
        public void leave() {
            Logger.log("leave %s", toString());
            if (mDebugMonitor != null) {
                post(new Runnable(){
                    @Override
                    public void run() {
                        mDebugMonitor.setText("",null);
                    }
                });
            }
            mMotionEventHandler.setListener(null);
        }

        @Override
        public void forwardPageRequest() {
            // Ignore request.
        }

        @Override
        public void backwardPageRequest() {
            // Ignore request.
        }

        @Override
        public float[] stateMarker() {
            return marker;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            mMotionEventHandler.onTouchEvent(ev);
            return true;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }

        // #################################
        // Override IMotionEventHandler.IListener
        // #################################

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onLongPressUp(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        @Override
        public boolean onLongPressScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onLongPressScrollUp(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        @Override
        public boolean onLongPressFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScrollUp(MotionEvent e1, MotionEvent e2) {
            return false;
        }
    }

    /**
     * Page view zoom and viewport offset, updated by onPageScaleFactorChanged and
     * onPinchViewportOffsetChanged and used by getTapArea to map tap areas onto the screen.
     */
    public static class ScaleCoordinates implements IScaleCoordinates {
        float mOffsetX = 0.0f;
        float mOffsetY = 0.0f;
        float mScaleFactor = 1.0f;

        @Override
        public float offsetX() {
            return mOffsetX;
        }

        @Override
        public float offsetY() {
            return mOffsetY;
        }

        @Override
        public float scaleFactor() {
            return mScaleFactor;
        }
    }

    /**
     * Pinch and double-tap zoom for the renderer, with points kept in -1..1 relative to the view
     * size and the scale limited to 1..4.
     */
    public static class MyZoomScaleFactor extends ZoomScaleFactor {
        final float kScaleMin = 1.0f;
        final float kScaleMax = 4.0f;

        private MyZoomScaleFactor() {
        }

        /**
         * Maps 0..limit to -1..1; example: 270 on a 1080 px width gives -0.5.
         */
        private float normalize(float raw, float limit) {
            return (2.0f * raw / limit - 1.0f);
        }

        /**
         * Multiplies the accumulated scale by the detector's step and clamps it; example: 3.5
         * times 1.2 is 4.2, stored as 4. The pivot stays where the pinch began while the last
         * point follows the focus.
         */
        public void apply(ScaleGestureDetector detector, int width, int height) {
            float scale = getScale() * detector.getScaleFactor();
            if (scale < kScaleMin) {
                scale = kScaleMin;
            }
            if (scale > kScaleMax) {
                scale = kScaleMax;
            }
            setScale(scale);
            setLastX(normalize(detector.getFocusX(), width));
            setLastY(normalize(detector.getFocusY(), height));
        }

        /**
         * Starts each pinch at scale 1 with pivot and last point at the pinch focus.
         */
        public void init(ScaleGestureDetector detector, int width, int height) {
            setScale(1.0f);
            setPivotX(normalize(detector.getFocusX(), width));
            setPivotY(normalize(detector.getFocusY(), height));
            setLastX(getPivotX());
            setLastY(getPivotY());
        }

        /**
         * A double tap jumps to scale 2 centred on the tap.
         */
        public void initByDoubleTap(MotionEvent event, int width, int height) {
            setScale(2.0f);
            setPivotX(normalize(event.getX(), width));
            setPivotY(normalize(event.getY(), height));
            setLastX(getPivotX());
            setLastY(getPivotY());
        }
    }

    // #################################
    // IEpubView2.ICallback Interface
    // #################################

    @Override
    public void onPageScaleFactorChanged(float scaleFactor) {
        // Stored first so tap-area hit tests match the zoomed page, then passed to the page view
        // if it is zoomable and to the overlay.
        mScaleCoordinates.mScaleFactor = scaleFactor;
        if ((mEpubView != null) && (mEpubView instanceof IZoomableDisplay)) {
            ((IZoomableDisplay)mEpubView).setPageScaleFactor(scaleFactor);
        }
        if (mEpubOverlayUxView != null) {
            mEpubOverlayUxView.setPageScaleFactor(scaleFactor);
        }
    }

    @Override
    public void onPinchViewportOffsetChanged(float offsetX, float offsetY) {
        mScaleCoordinates.mOffsetX = offsetX;
        mScaleCoordinates.mOffsetY = offsetY;
        if ((mEpubView != null) && (mEpubView instanceof IZoomableDisplay)) {
            ((IZoomableDisplay)mEpubView).setPinchViewportOffset(offsetX, offsetY);
        }
        if (mEpubOverlayUxView != null) {
            mEpubOverlayUxView.setPinchViewportOffset(offsetX, offsetY);
            mEpubOverlayUxView.requestLayout();
            mEpubOverlayUxView.invalidate();
        }
    }

    /**
     * Gives false for every mask when the application is not a ReaderApplication, since the flags
     * then count as 0.
     */
    private boolean checkAppFlags(int mask) {
        Context context = getContext();
        int extFlags = 0;
        if (context.getApplicationContext() instanceof ReaderApplication) {
            extFlags = ((ReaderApplication)context.getApplicationContext()).getExtFlags();
        }
        return ((mask & extFlags) != 0);
    }

    // #################################
    // Utility Methods 2 (Audio Support)
    // #################################

    private void setupMediaPlayers() {
        // For each audio tap area on the current page, a resumable saved status is used once and
        // cleared; failing that, audio starts automatically when both the setting and the element
        // allow it. Afterwards the saved status is cleared even if no area used it, so it applies
        // only to the first page set up after it was stored.
        if (mCurrentPageInfo != null) {
            IRdkMediaPlayerManager manager = mReaderApplication.getMediaPlayerManager();
            for (IEpubTapArea tapArea : mCurrentPageInfo.getTapAreas()) {
                if (tapArea instanceof IEpubTapAreaAudio) {
                    final IAudioElement audioElement = AudioElement.newInstance((IEpubTapAreaAudio) tapArea);
                    IRdkMediaPlayerManager.IStatus status = manager.getStatus(lastMediaPlayerStatus, audioElement);

                    if (status != null && status.isResume()) { // resume from lastMediaPlayerStatus
                        lastMediaPlayerStatus = null; // consume
                        playSoundResume(audioElement, status);
                    } else if (mEpubPackage.getSetting().enableAutoStart() && audioElement.isAutoStart()) { // autoStart
                        playSoundAutoStart(audioElement);
                    }
                }
            }
            lastMediaPlayerStatus = null; // consume cache other than audio tagged spine.
        }
    }

    /**
     * Starts nothing if the audio is already playing; otherwise the activity starts it at the
     * element's initial position, without resuming.
     */
    private void playSoundAutoStart(final IAudioElement audioElement) {
        if ((mSoundProxy != null) && (audioElement != null)) {
            mSoundProxy.isPlaying(audioElement.getHref(), new ISoundProxy.IPlayedCallback() {
                @Override
                public void onResult(ISoundProxy proxy, boolean bPlayed) {
                    if (!bPlayed) {
                        int initialPosition = audioElement.getInitialPosition();
                        if (getContext() instanceof IReaderActivity) {
                            IAudioSpec audioSpec = AudioSpec.newInstance(mEpubPackage.getContentPath(), audioElement);
                            ((IReaderActivity) getContext()).onStartAudioPlay(proxy, audioSpec, false, initialPosition);
                        }
                    }
                }
            });
        }
    }

    /**
     * A start position of -1 in the status keeps the element's initial position; any other value
     * replaces it, and the activity is asked to resume.
     */
    private void playSoundResume(final IAudioElement audioElement, final IRdkMediaPlayerManager.IStatus status) {
        if ((mSoundProxy != null) && (audioElement != null)) {
            mSoundProxy.isPlaying(audioElement.getHref(), new ISoundProxy.IPlayedCallback() {
                @Override
                public void onResult(ISoundProxy proxy, boolean bPlayed) {
                    if (!bPlayed) {
                        int initialPosition = audioElement.getInitialPosition();
                        boolean bPlay = (status != null) && status.isResume();
                        if (bPlay && status.startPos() != -1) {
                            initialPosition = (int) status.startPos();
                        }
                        if (getContext() instanceof IReaderActivity) {
                            IAudioSpec audioSpec = AudioSpec.newInstance(mEpubPackage.getContentPath(), audioElement);
                            ((IReaderActivity) getContext()).onStartAudioPlay(mSoundProxy, audioSpec, bPlay, initialPosition);
                        }
                    }
                }
            });
        }
    }

    private void showAudioControllerViews(boolean bShow) {
        if (mEpubOverlayUxView!= null) {
            mEpubOverlayUxView.showMediaControllerViews(bShow);
        }
    }

    /**
     * Every player whose href is not among the new page's audio tap areas, including one with a
     * null href, is stopped and removed, so audio from the previous spine item does not carry
     * over.
     */
    private void onSpineChanged() {
        Logger.log("onSpineChanged enter:(spine:%s, index:%d)", mCurrentPageInfo == null?"null":mCurrentPageInfo.getSpineIdRef(), mCurrentPageIndex);
        final List<IEpubTapArea> areas = mCurrentPageInfo.getTapAreas();
        if (mReaderApplication.getMediaPlayerManager() != null) {
            mReaderApplication.getMediaPlayerManager().foreach(new IRdkMediaPlayerManager.ILambda() {
                @Override
                public void execute(IRdkMediaPlayerManager manager, IRdkMediaPlayer player) {
                    if(player!= null) {
                        String href = player.getHref();
                        if (href!=null) {
                            for (IEpubTapArea e : areas) {
                                if (e instanceof IEpubTapAreaAudio) {
                                    if (href.equals(((IEpubTapAreaAudio) e).getHref())) {
                                        return;
                                    }
                                }
                            }
                        }
                        player.stop();
                        mReaderApplication.getMediaPlayerManager().remove(player);
                    }
                }
            });
        }
        if(mEpubOverlayUxView!= null) {
            mEpubOverlayUxView.resetAudioControlIndex();
        }
    }

    /**
     * Works only on API 29 and later, and only during a selection drag. The magnifier is built
     * once per drag: portrait with package direction 1 is a quarter of the width by a third of the
     * height, offset left by its width; portrait otherwise is half the width by an eighth of the
     * height, offset up by its height; landscape uses other fractions. Example: 1080x1920
     * portrait, direction 0 gives 540x240 offset by (0, -240).
     */
    private void showMagnifier(MotionEvent e) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (bEnableMagnifire && mInSelectionDragEvent) {
                if (mMagnifier == null) {
                    ViewHelper.doNothing();
                    Magnifier.Builder builder = MagnifierFactory.createMagnifierBuilder(getRootView());

                    int sx, sy, dx, dy;

                    if (getDeviceOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        if (getEpubPackage().getDirection() == 1) {
                            sx = getWidth() / 4;
                            sy = getHeight() / 3;
                        } else {
                            sx = getWidth() / 2;
                            sy = getHeight() / 8;
                        }
                    } else {
                        if (getEpubPackage().getDirection() == 1) {
                            sx = getWidth() / 6;
                            sy = getHeight() / 3;
                        } else {
                            sx = getWidth() / 4;
                            sy = getHeight() / 4;
                        }
                    }
                    if (getEpubPackage().getDirection() == 1) {
                        dx = -sx;
                        dy = 0;
                    } else {
                        dx = 0;
                        dy = -sy;
                    }

                    builder.setSize(sx, sy);
                    builder.setDefaultSourceToMagnifierOffset(dx, dy);

                    // Background mode 0 is used when there is no package or setting; without an
                    // overlay drawable the magnifier gets an elevation instead.
                    int backgroundMode = 0;
                    if (mEpubPackage != null) {
                        IEpubSetting setting = mEpubPackage.getSetting();
                        if (setting != null) {
                            backgroundMode = setting.getBackground();
                        }
                    }
                    Drawable overlay = mReaderApplication.getMagnifierOverlay(backgroundMode);
                    if (overlay != null) {
                        builder.setOverlay(overlay);
                    } else {
                        builder.setElevation(100.0f);
                    }

                    mMagnifier = builder.build();
                }
                final byte kActionCancel = MotionEvent.ACTION_CANCEL;
                final byte kActionDown = MotionEvent.ACTION_DOWN;
                final byte kActionMove = MotionEvent.ACTION_MOVE;
                final byte kActionUp = MotionEvent.ACTION_UP;
                switch (e.getActionMasked()) {
                    case kActionDown:
                        mMagnifier.show(e.getX(), e.getY());
                        break;
                    case kActionMove:
                        // Moves use raw screen coordinates minus the view's screen position, so
                        // the magnifier follows the finger in this view's coordinates.
                        int[] p = new int[2];
                        getLocationOnScreen(p);
                        mMagnifier.show(e.getRawX() - p[0], e.getRawY() - p[1]);
                        break;
                    case kActionCancel: // fall through
                    case kActionUp:
                        closeMagnifier();
                        break;
                }
            }
        }
    }

    private int getDeviceOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Closing also ends the selection drag, so the magnifier reappears only after the next
     * selection event of mode 2.
     */
    private void closeMagnifier() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mMagnifier != null) {
                mMagnifier.dismiss();
                mMagnifier = null;
                mInSelectionDragEvent = false;
            }
        }
    }
}
