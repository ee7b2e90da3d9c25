/*
 * Shows EPUB pages on an OpenGL surface, turns touch and scale gestures into renderer calls or
 * page turns, and keeps media players in step with whichever page is current. load() stores the
 * package and applies its settings, then hands a LoadRunnable to a single background thread. That
 * runnable waits for the renderer, builds the spine list, picks the start page and fills the
 * BitmapPool. It then sets the current page and queues a stay-in-place shift whose callback
 * reports onLoaded. Page state in mCurrentPageData and mCurrentSpreadPage is written from the UI
 * thread, from the GL thread (through queueEvent) and from the loader thread. The host is reached
 * only through a weakly held ICallback, and each notification is skipped once that callback is
 * gone.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.IMotionEventHandler;
import com.draratro.drbd.epubreader2.IMyScaleGestureDetectorExt;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.MotionEventHandler;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.ISpineList;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;
import com.draratro.drbd.epubreader2.sview2.area.ISv2AreaAudio;
import com.draratro.drbd.epubreader2.sview2.renderer.IRootRenderer;
import com.draratro.drbd.epubreader2.sview2.renderer.ISpreadPage;
import com.draratro.drbd.epubreader2.sview2.renderer.SpreadCenter;
import com.draratro.drbd.epubreader2.sview2.renderer.SpreadLeftRight;
import com.draratro.drbd.epubreader2.sview2.renderer.Sv2RootRenderer;
import com.draratro.drbd.epubreader2.sview.IExtensionView;
import com.draratro.drbd.epubreader2.sview.MagnifyFrameView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import app.media.EpubCfi;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ISv2ContentView implementation
 */
public class Sv2ContentView extends GLSurfaceView implements ISv2ContentView, IMotionEventHandler.IListener, ISv2RenderingInfo, ScaleGestureDetector.OnScaleGestureListener, ISv2Area.ITapCallback {
    /**
     * Constant gate on the orientation test in calcPageOption: with it true, the OMF branch picks
     * option 5 only when getDisplayOrientation() returns 2 and the OMF option mode is not 1.
     */
    private static final boolean bDetectScreenOrientationForOmfOptionMode = true;
    /**
     * Results of deviceOrientation(); getDisplayOrientation() maps kDeviceLandscape to 1 and every
     * other result to its default of 2.
     */
    private static final int kDeviceLandscape = 1;
    private static final int kDevicePortrait = 0;
    /**
     * Fling sensitivity factors chosen in onTouchEvent: 8 while the renderer's transition effect
     * is 4 or 5, and 1 for effects -1 through 3.
     */
    private static final int kDefaultSensitivityFactor = 1;
    private static final int kOmfSensitivityFactor = 8;
    /**
     * Shift requests shared by detectTapShiftArea, shift, shiftSpreadPage, forceShift and the
     * private setCurrentPageData; kOPE_JUMP means staying on the current page, which
     * toStringRequest logs as "kStay".
     */
    private static final int kOPE_JUMP = 0;
    private static final int kOPE_FORWARD = 1;
    private static final int kOPE_BACKWARD = 2;
    /**
     * Returned by deviceOrientation() when the view has no size yet and its context is not an
     * Activity.
     */
    private static final int kUnknown = -1;

    /**
     * Renderer that draws the pages and does the gesture math; some calls are made directly from
     * the UI thread, and others are queued to the GL thread with queueEvent.
     */
    @NonNull
    private Sv2RootRenderer mRootRenderer;
    /**
     * Source of every ISv2PageData lookup; cleanPageData() closes it and sets the field to null
     * when the view detaches.
     */
    @NonNull
    private Sv2PageDataFactory mPageDataFactory;
    /**
     * Always set once construction finishes, because the constructor throws unless the application
     * context implements IReaderApplication.
     */
    @NonNull private IReaderApplication mApplication;
    /**
     * Receives raw touch events in onTouchEvent and calls back into this view's gesture methods as
     * its listener.
     */
    private IMotionEventHandler mMotionEventHandler;
    /**
     * Null until load(); while it is null, tap shifting, orientation, direction and settings
     * lookups fall back to fixed defaults.
     */
    @Nullable
    private IEpubPackage mEpubPackage;
    /**
     * Set by setMagnifyFrameView; long-press magnifying and the long-press follow-up gestures only
     * use it when it is non-null.
     */
    @Nullable
    private MagnifyFrameView mMagnifyFrameView;
    /**
     * Weak, so the host must keep its own strong reference; callback() returns null once it is
     * collected, and every notifier checks for that.
     */
    @Nullable
    private WeakReference<ICallback> mRefCallback;
    /**
     * Page currently shown; written by each setCurrentPageData overload and by JumpCommand, and
     * read on the UI, GL and loader threads.
     */
    @Nullable
    private ISv2PageData mCurrentPageData;
    /**
     * Spread holding the current page, taken from getSpreadPage() only by the private
     * setCurrentPageData; the public overloads leave it unchanged.
     */
    @Nullable
    private ISpreadPage mCurrentSpreadPage;
    /**
     * CFI that the next LoadRunnable starts from; getCurrentReadingPosition overwrites it with the
     * position it computes.
     */
    @Nullable
    private String mStartCfi;

    /**
     * Written only on the GL thread through setPageDirection; detectTapShiftArea treats 0 and 1 as
     * mirrored tap layouts and ignores the tap edges for any other value.
     */
    private int mPageDirection;
    /**
     * Last page info built by the renderer and sent through onPageChanged.
     */
    private IEpubPageInfo mCurrentPageInfo;
    /**
     * Saved player state parsed in load(): an empty object when none is given, and null when the
     * string is not valid JSON. Each setupMediaPlayers call clears it, so it applies to only one
     * page change.
     */
    @Nullable
    private JSONObject mMediaPlayerStatus;

    /**
     * Single-thread executor for loading; load() recreates it when it is missing or shut down, and
     * onDetachedFromWindow shuts it down.
     */
    private ExecutorService mLoadExecutorService;
    /**
     * Latest load task, kept so onDetachedFromWindow can ask it to quit before shutting down the
     * executor.
     */
    private LoadRunnable loadRunnable;

    public Sv2ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view needs application-level settings, tap areas and the media player manager, so
        // any other context is rejected at once.
        if( context != null && context.getApplicationContext() instanceof IReaderApplication) {
            mApplication = (IReaderApplication) context.getApplicationContext();
        } else {
            throw new RuntimeException("IReaderApplication required.");
        }

        // The renderer receives this view as its ISv2RenderingInfo, which is how it reads
        // durations, distances and settings back from here.
        mRootRenderer = Sv2RootRenderer.newInstance(context, this);
        mPageDataFactory = Sv2PageDataFactory.newInstance(context);
        // With a null page this only clears mCurrentSpreadPage; processPageChanged finds nothing
        // to update and no bitmap pool work is scheduled.
        setCurrentPageData(null, kOPE_JUMP, false);

        mMotionEventHandler = MotionEventHandler.newInstance(context);
        mMotionEventHandler.setListener(this);

        // Requests an OpenGL ES 2 context; GLSurfaceView needs this before setRenderer is called.
        setEGLContextClientVersion(2);

        setWillNotDraw(false);
        setRenderer(mRootRenderer);
        // In WHEN_DIRTY mode a frame is drawn only on requestRender, which is why almost every
        // state change in this class ends with requestRender().
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    /**
     * Receives the render option and page direction worked out by calcPageOption.
     */
    public interface ICalcPageOptionCallback {
        void onResult(int pageOption, int pageDirection);
    }

    /**
     * Maps the setting's page transition to a render option: 0 and 5 give 2, 2 gives 1 and 4 gives
     * 3. Any other value gives 0 when OMF view is off; with OMF on it gives 5 when
     * getDisplayOrientation() is 2 and the OMF option mode is not 1, and 4 otherwise. For example,
     * transition 3 with OMF on, a display orientation of 1 and mode 0 gives option 4. The
     * direction is the package spread, or 0 before load, and the callback runs synchronously on
     * the caller's thread.
     */
    private void calcPageOption(@NonNull IEpubSetting setting, @Nullable ICalcPageOptionCallback callback) {
        // Page Option
        int pageOption = 2;
        switch( setting.getPageTransition() ) {
            case 0:
            case 5:
                pageOption = 2;
                break;
            case 2:
                pageOption = 1;
                break;
            case 4:
                pageOption = 3;
                break;
            default:
                if (setting.getOmfView()) {
                    if ((bDetectScreenOrientationForOmfOptionMode && (getDisplayOrientation() == 2)) &&
                            (setting.getOmfOptionMode() != 1)) {
                        pageOption = 5;
                    } else {
                        pageOption = 4;
                    }
                } else {
                    pageOption = 0;
                }
                break;
        }

        // With no package loaded the direction falls back to 0.
        int pageDirection = mEpubPackage != null ? mEpubPackage.getSpread() : 0;
        if (callback != null)
            callback.onResult(pageOption, pageDirection);
    }

    /**
     * Decides whether a tap on a page edge turns the page. It returns kOPE_JUMP when no package is
     * loaded, when tap turning is off or when the page is zoomed. It also returns kOPE_JUMP for a
     * tap inside the application's tap rectangle, which uses coordinates normalised to 0..1.
     */
    private int detectTapShiftArea(MotionEvent ev) {
        if(mEpubPackage == null) return kOPE_JUMP;

        if(!mEpubPackage.getSetting().getTurnByScreenTap()) return kOPE_JUMP;

        // Exact comparison, so any zoom other than exactly 1.0 disables edge-tap turning.
        if(mRootRenderer.getScaleFactor() == 1.0F) {
            RectF tapArea = mApplication.getSystemTapArea();
            // Effect 4, and effect 5 while the view is wider than tall, use the top and bottom
            // edges instead of the left and right.
            if((mRootRenderer.getPageTransitionEffect() == 4) || ((mRootRenderer.getPageTransitionEffect() == 5) && (getWidth() > getHeight()))) {
                // For example, y = 50 on a 1000-pixel-high view gives 0.05; with tapArea.top at
                // 0.2 that is a backward turn.
                float pos = ev.getY() / getHeight();
                if(pos < tapArea.top)
                    return kOPE_BACKWARD;
                else if (pos > tapArea.bottom)
                    return kOPE_FORWARD;
                return kOPE_JUMP;
            }

            // For example, x = 1000 on a 1080-pixel-wide view gives about 0.93; with tapArea.right
            // at 0.8, direction 0 turns forward and direction 1 turns backward.
            float pos2 = ev.getX() / getWidth();
            switch(mPageDirection) {
                case 0:
                    if(pos2 < tapArea.left)
                        return kOPE_BACKWARD;
                    return (pos2 > tapArea.right) ? kOPE_FORWARD : kOPE_JUMP;
                // Direction 1 mirrors direction 0, so the left edge moves forward and the right
                // edge moves back.
                case 1:
                    if(pos2 < tapArea.left)
                        return kOPE_FORWARD;
                    return (pos2 > tapArea.right) ? kOPE_BACKWARD : kOPE_JUMP;
                default:
                    break;
            }
        }

        return kOPE_JUMP;
    }

    /**
     * Uses this view's size once it is laid out. Before that it falls back to the Activity's decor
     * view, which reports portrait while it is also 0x0 because width > height is false. Without
     * an Activity it returns kUnknown.
     */
    private int deviceOrientation() {
        if ((getWidth() != 0) && (getHeight() != 0)) {
            return getWidth() > getHeight() ? kDeviceLandscape : kDevicePortrait;
        } else {
            if (!(getContext() instanceof Activity)) {
                return kUnknown;
            }
            Activity activity = (Activity)getContext();

            View decorView = activity.getWindow().getDecorView();
            return  (decorView.getWidth() > decorView.getHeight()) ? kDeviceLandscape : kDevicePortrait;
        }
    }

    /**
     * Converts a fraction to a percentage string with at most two fraction digits, for example
     * 0.256 becomes "25.6". DecimalFormat uses the default locale, so separators can vary, and
     * large values may get grouping separators.
     */
    private String floatToSpacialOffsetString(float offset) {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        return format.format(offset * 100.0F);
    }

    /**
     * Runs updateBitmapPool on the main thread one second later. That method reads
     * mCurrentPageData when its worker starts, so the pool follows the page that is current then
     * rather than when the refresh was posted.
     */
    private void lazyUpdateBitmapPool() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBitmapPool();
            }
        }, 1000);
    }

    /**
     * Spread mode works on the whole spread and passes the shift along; otherwise it works on the
     * single current page. In both cases tap areas are refreshed and the tick is reset before
     * setupMediaPlayers reads the page's tap areas.
     */
    private void processPageChanged(int shift) {
        if(mRootRenderer.isSpreadMode()) {
            if(mCurrentSpreadPage != null) {
                mCurrentSpreadPage.updateTapArea();
                mCurrentSpreadPage.resetLastTick();

                setupMediaPlayers(mCurrentSpreadPage, shift);
            }
        } else {
            if(mCurrentPageData != null) {
                mCurrentPageData.updateTapArea();
                mCurrentPageData.resetLastTick();

                setupMediaPlayers(mCurrentPageData);
            }
        }
    }

    /**
     * Makes pageData current. The old page's running animation is ended first so it does not carry
     * over. The spread is re-derived, and the bitmap pool is refreshed either lazily or through
     * the GL queue. processPageChanged runs last so media setup sees the new page.
     */
    private void setCurrentPageData(@Nullable ISv2PageData pageData, int shifted, boolean lazyUpdatePool) {
        // end animation if it is in progress
        if(mCurrentPageData != null) mCurrentPageData.resetAnimation();

        mCurrentPageData = pageData;
        if(pageData == null) {
            mCurrentSpreadPage = null;
        } else {
            mCurrentSpreadPage = pageData.getSpreadPage();
            if (lazyUpdatePool) {
                lazyUpdateBitmapPool();
            } else {
                // update bitmaps in bitmap pool
                mRootRenderer.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        updateBitmapPool();
                    }
                });
            }
        }

        processPageChanged(shifted);
    }

    /**
     * The write happens when the GL thread runs the queued event, not when this method returns, so
     * mPageDirection keeps its old value until then.
     */
    public void setPageDirection(final int pageDirection) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mPageDirection = pageDirection;
            }
        });
    }

    /**
     * Order matters here. continueCheck first stops and removes players that do not belong to the
     * page. resumeCheck then replays saved or running media. Auto-start runs only when nothing was
     * resumed, so a resumed sound is never joined by an auto-started one.
     */
    private void setupMediaPlayers(@Nullable ISv2PageData pageData) {
        // check MediaPlayers
        // continue check
        continueCheck(pageData);

        // resume check
        boolean bContinue = resumeCheck(pageData);

        // auto start check
        if(bContinue) {
            autoStartCheck(pageData);
        }

        // done, clear MediaPlayerStatus;
        mMediaPlayerStatus = null;
    }

    /**
     * A centre spread checks only its proxy page. A left/right spread keeps players found on
     * either side, then checks resume and auto-start right before left. Because && short-circuits,
     * once one side resumes or auto-starts, the remaining checks are skipped. Other spread types,
     * and a left/right spread before load, only clear the saved status.
     */
    private void setupMediaPlayers(@Nullable ISpreadPage spreadPage, int shift) {
        if(spreadPage instanceof SpreadCenter) {
            ISv2PageData proxyPageData = spreadPage.getProxyPageData();
            continueCheck(proxyPageData);
            if(resumeCheck(proxyPageData)) {
                autoStartCheck(proxyPageData);
            }
        } else if(spreadPage instanceof SpreadLeftRight) {
            if(mEpubPackage != null) {
                SpreadLeftRight leftRight = (SpreadLeftRight) spreadPage;
                ISv2PageData leftPageData;
                ISv2PageData rightPageData;
                // swap sides for the other content direction
                if(mEpubPackage.getDirection() == 0) {
                    leftPageData = leftRight.getLeftPageData();
                    rightPageData = leftRight.getRightPageData();
                } else {
                    leftPageData = leftRight.getRightPageData();
                    rightPageData = leftRight.getLeftPageData();
                }
                continueCheck(leftPageData, rightPageData);
                // For example, if the right page resumes a sound, resumeCheck returns false and
                // neither the left resume nor any auto-start is tried.
                if(resumeCheck(rightPageData) && resumeCheck(leftPageData) && autoStartCheck(rightPageData)) {
                    autoStartCheck(leftPageData);
                }
            }
        }

        // done, clear MediaPlayerStatus;
        mMediaPlayerStatus = null;
    }

    /**
     * Starts a new thread on every call; the pool loads around the index of whatever page is
     * current when that thread runs.
     */
    private void updateBitmapPool() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapPool.getInstance().update(mCurrentPageData.getPageIndex());
            }
        }).start();
    }

    /**
     * Queued events run on the GL thread ahead of drawing, so the frame requested here is drawn
     * with the renderer chosen by selectRenderer.
     */
    private void updateOptions(final int pageOption, final int pageDirection) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRootRenderer.selectRenderer(pageOption, pageDirection);
            }
        });
        requestRender();
    }

    /**
     * Applies the quick-zoom setting to gesture detection, then recomputes the render option and
     * queues it to the renderer.
     */
    private void updateSettings(@NonNull IEpubSetting epubSetting) {
        // GestureDetector
        mMotionEventHandler.setQuickScaleEnabled(epubSetting.enableQuickZoom());

        // calc page-option
        calcPageOption(epubSetting, new ICalcPageOptionCallback() {
            @Override
            public void onResult(int pageOption, int pageDirection) {
                updateOptions(pageOption, pageDirection);
            }
        });
    }

    /**
     * Returns false right after asking the host to auto-start the first auto-start element found;
     * later areas are not checked. Returns true when nothing started, that is for a null page, no
     * package, auto-start disabled, no matching element or no callback.
     */
    public boolean autoStartCheck(@Nullable ISv2PageData pageData) {
        if(pageData == null) return true;

        for(ISv2Area area : pageData.getSv2TapAreas()) {
            if(area instanceof ISv2AreaAudio) {
                IAudioElement audioElement = ((ISv2AreaAudio) area).getAudioElement();
                if(mEpubPackage != null && mEpubPackage.getSetting().enableAutoStart() && audioElement.isAutoStart()) {
                    ICallback callback = callback();
                    if(callback != null) {
                        callback.playSoundAutoStart(audioElement);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Null before load() and after the host's callback has been collected.
     */
    @Nullable
    public ICallback callback() { return mRefCallback != null ? mRefCallback.get() : null; }

    /**
     * True when any bit of mask is set in the extension flags; for example, mask 0b0110 against
     * flags 0b0100 gives true. Always false when the application is not a ReaderApplication.
     */
    @Override
    public boolean checkAppFlags(int mask) {
        if(mApplication instanceof ReaderApplication)
            return (mask & ((ReaderApplication)mApplication).getExtFlags()) != 0;
        return false;
    }

    /**
     * Closes the factory once; later calls find the field null and do nothing.
     */
    @Override
    public void cleanPageData() {
        if(mPageDataFactory != null) {
            mPageDataFactory.close();
            mPageDataFactory = null;
        }
    }

    /**
     * For each managed player, keeps it only if its href equals the href of an audio area on
     * nextPageData. Any other player is stopped through the host if it is playing, then removed
     * from the manager. A player with a null href is always removed, and a null page leaves all
     * players alone.
     */
    public void continueCheck(@Nullable ISv2PageData nextPageData) {
        if(nextPageData == null) return;

        IRdkMediaPlayerManager mediaPlayerManager = mApplication.getMediaPlayerManager();
        if(mediaPlayerManager != null) {
            mediaPlayerManager.foreach(new IRdkMediaPlayerManager.ILambda() {
                @Override
                public void execute(IRdkMediaPlayerManager manager, IRdkMediaPlayer rdkMediaPlayer) {
                    if(rdkMediaPlayer == null) return;

                    boolean bStop = true;
                    String mediaHref = rdkMediaPlayer.getHref();
                    // The single-pass do/while lets break skip the search when the href is null
                    // while still reaching the stop-and-remove step.
                    do {
                        if(mediaHref == null) break;

                        for(ISv2Area area : nextPageData.getSv2TapAreas()) {
                            if(area instanceof ISv2AreaAudio) {
                                Logger.info("Sv2AreaAudio %s", area.toString());
                                String audioElemHref = ((ISv2AreaAudio)area).getAudioElement().getHref();
                                if(mediaHref.equals(audioElemHref)) {
                                    bStop = false;
                                    break;
                                }
                            }
                        }
                    } while(false);

                    if(bStop) {
                        // stop it if it is playing
                        if(rdkMediaPlayer.isPlaying()) {
                            ICallback callback = callback();
                            if(callback != null) {
                                callback.stopSound(rdkMediaPlayer.getAudioElementCfi());
                            }
                        }

                        // remove
                        mediaPlayerManager.remove(rdkMediaPlayer);
                    }
                }
            });
        }
    }

    /**
     * Same rule for two pages: returning early from execute keeps a player whose href matches an
     * audio area on either page. Unlike the one-page form, it still runs when both pages are null,
     * in which case every player is stopped and removed.
     */
    public void continueCheck(@Nullable ISv2PageData pageData1, @Nullable ISv2PageData pageData2) {
        IRdkMediaPlayerManager mediaPlayerManager = mApplication.getMediaPlayerManager();
        if(mediaPlayerManager != null) {
            mediaPlayerManager.foreach(new IRdkMediaPlayerManager.ILambda() {
                @Override
                public void execute(IRdkMediaPlayerManager manager, IRdkMediaPlayer rdkMediaPlayer) {
                    if(rdkMediaPlayer == null) return;

                    String mediaHref = rdkMediaPlayer.getHref();
                    if(mediaHref != null) {
                        // keep it if it belongs to either page
                        if(pageData1 != null) {
                            for(ISv2Area area : pageData1.getSv2TapAreas()) {
                                if(area instanceof ISv2AreaAudio) {
                                    Logger.info("Sv2AreaAudio %s", area.toString());
                                    if(mediaHref.equals(((ISv2AreaAudio)area).getAudioElement().getHref())) {
                                        return;
                                    }
                                }
                            }
                        }
                        if(pageData2 != null) {
                            for(ISv2Area area : pageData2.getSv2TapAreas()) {
                                if(area instanceof ISv2AreaAudio) {
                                    Logger.info("Sv2AreaAudio %s", area.toString());
                                    if(mediaHref.equals(((ISv2AreaAudio)area).getAudioElement().getHref())) {
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // stop it if it is playing
                    if(rdkMediaPlayer.isPlaying()) {
                        ICallback callback = callback();
                        if(callback != null) {
                            callback.stopSound(rdkMediaPlayer.getAudioElementCfi());
                        }
                    }

                    // remove
                    mediaPlayerManager.remove(rdkMediaPlayer);
                }
            });
        }
    }

    /**
     * Rebuilds the page info for the current page and pushes it to the host.
     */
    @Override
    public void currentPageUpdated() {
        mCurrentPageInfo = mRootRenderer.makeEpubPageInfo(mCurrentPageData);
        ICallback callback = callback();
        if(callback != null) callback.onPageChanged(mCurrentPageInfo);
    }

    /**
     * Moves one page on the caller's thread, without shift callbacks or onPageTurnCompleted, and
     * with a lazy pool refresh. kOPE_JUMP and unknown values do nothing, and nothing happens at
     * either end of the book. It expects mCurrentPageData to be set.
     */
    @Override
    public void forceShift(int direction) {
        if(direction == kOPE_BACKWARD) {
            ISv2PageData pageData = mCurrentPageData.prevPageData();
            if(pageData != null) {
                setCurrentPageData(pageData, kOPE_BACKWARD, true);
            }
        } else if(direction == kOPE_FORWARD) {
            ISv2PageData pageData = mCurrentPageData.nextPageData();
            if(pageData != null) {
                setCurrentPageData(pageData, kOPE_FORWARD, true);
            }
        }
    }

    /**
     * Flags the renderer to reload its page data on the next frame and requests that frame.
     */
    @Override
    public void forceUpdatePageData() {
        mRootRenderer.setUpdateDataFlag();

        requestRender();
    }

    /**
     * Passes through only content directions 0 and 1; any other value, or no package, gives -1.
     */
    @Override
    public int getContentDirection() {
        if(mEpubPackage != null) {
            switch(mEpubPackage.getDirection()) {
                case 0:
                    return 0;
                case 1:
                    return 1;
            }
        }
        return -1;
    }

    /**
     * Computes the reading position as a CFI, from the absolute scroll position in webtoon mode or
     * from the page's CFI step otherwise. It stores that CFI in both the renderer and mStartCfi
     * and returns it at once. When a lambda is given, it later receives the same position with a
     * screenshot. Returns null when no page is current.
     */
    @Override
    public String getCurrentReadingPosition(@Nullable IEpubReader2.ICurrentReadingPositionLambda callback) {
        if(mCurrentPageData == null) return null;

        String cfiString;
        Sv2WebtoonUniqueDataBridge wdb = Sv2WebtoonUniqueDataBridge.getInstance();
        if(wdb.isWebtoonEnabled()) {
            cfiString = wdb.absPosToCfiString(wdb.getAbsolutePosition(true));
        } else {
            cfiString = EpubCfi.toCfi(mCurrentPageData.getCfiStep());
        }
        mRootRenderer.setStartCfi(cfiString);
        setStartCfi(cfiString);

        if(callback != null) {
            final String position = cfiString;
            // Always null, so the lambda's third argument is always null.
            final JSONObject jsonObject = null;

            mRootRenderer.takeAScreenShot(new IRootRenderer.IScreenShotCallback() {
                @Override
                public void onScreenShot(Bitmap bitmap) {
                    callback.onResult(position, bitmap, jsonObject != null ? jsonObject.toString() : null);
                }
            });
        }

        return cfiString;
    }

    /**
     * Returns 2 unless the package orientation is 1, or the package orientation is 0 and the
     * device is landscape; both of those give 1. For example, orientation 0 on a 1920x1080 view
     * gives 1, and a null package always gives 2.
     */
    @Override
    public int getDisplayOrientation() {
        int orientation = 2;
        if(mEpubPackage != null) {
            switch(mEpubPackage.getOrientation()) {
                case 0: {
                    switch (deviceOrientation()) {
                        case kDeviceLandscape:
                            orientation = 1;
                            break;
                        case kDevicePortrait:
                        default:
                            break;
                    }
                }
                break;
                case 1:
                    orientation = 1;
                    break;
            }
        }

        return orientation;
    }

    @Override
    public float getDistanceForVolumeKey() { return mApplication != null ? mApplication.getDistanceForVolumeKey() : 0.67F; }

    @Override
    public long getDurationPerPage() {
        return mApplication != null ? mApplication.getMinDuration() : 500;
    }

    @Override
    public IEpubSetting getEpubSetting() {
        return mEpubPackage != null ? mEpubPackage.getSetting() : null;
    }

    @Override
    public long getMaxDuration() {
        return mApplication != null ? mApplication.getMaxDuration() : 1000;
    }

    @Override
    public float getMaxScrollDistance() {
        return mApplication != null ? mApplication.getMaxScrollDistance() : 2.5F;
    }

    @Override
    public long getMinDuration() {
        return mApplication != null ? mApplication.getMinDuration() : 500;
    }

    @Override
    public float getOverScrollLength() {
        return mApplication != null ? mApplication.getOverScrollLength() : 0;
    }

    @Override
    @Nullable
    public ISv2PageData getPageData(int pageIndex) {
        return mPageDataFactory.get(pageIndex - 1);
    }

    @Override
    public int getPageIndex(String cfiStep) {
        // Delegates CFI-step lookup to the factory.
        return mPageDataFactory.getPageIndexFromCfi(cfiStep);
    }

    @Override
    public float getVelocityAdjust() {
        return mApplication != null ? mApplication.getVelocityAdjust() : 0.5F;
    }

    @Override
    public void jump(@NonNull final ISv2PageData targetPageData, @Nullable final IJumpCallback jpCallback) {
        if(mCurrentPageData == null) return;

        Sv2WebtoonUniqueDataBridge wdb = Sv2WebtoonUniqueDataBridge.getInstance();
        if(wdb.isWebtoonEnabled() || (mCurrentPageData.getPageIndex() != targetPageData.getPageIndex())) {
            mRootRenderer.takeAScreenShot(new IRootRenderer.IScreenShotCallback() {
                @Override
                public void onScreenShot(Bitmap bitmap) {
                    ICallback callback = callback();
                    if (callback != null) callback.showLoadingDialog(true, bitmap != null, bitmap);

                    queueEvent(new JumpCommand(targetPageData, jpCallback));
                }
            });
        } else {
            if(jpCallback != null)
                jpCallback.onCompleted(false, null, null);
        }
    }

    @Override
    public void load(@NonNull final IEpubPackage epubPackage, @Nullable final String startCfi, @Nullable final String mediaPlayerStatus, @Nullable ICallback callback) {
        Logger.info("load( %s, %s, %s ) - bgn", epubPackage.toString(), startCfi, mediaPlayerStatus );

        mEpubPackage = epubPackage;

        JSONObject mediaPlayerJson = null;
        mMediaPlayerStatus = null;
        if(!TextUtils.isEmpty(mediaPlayerStatus)) {
            try {
                mediaPlayerJson = new JSONObject(mediaPlayerStatus);
                mMediaPlayerStatus = mediaPlayerJson;
            } catch (JSONException e) {
                // mMediaPlayerStatus stays null here, so resumeCheck restores nothing for invalid
                // JSON.
                mediaPlayerJson = null;
            }
        } else {
            mMediaPlayerStatus = new JSONObject();
        }

        // Only weakly held, so the host must keep its own reference or notifications stop.
        mRefCallback = new WeakReference<>(callback);
        mStartCfi = startCfi;

        // update settings
        IEpubSetting epubSetting = mEpubPackage.getSetting();
        updateSettings(epubSetting);
        mMotionEventHandler.setQuickScaleEnabled(epubSetting.enableQuickZoom());

        if((mLoadExecutorService == null) || mLoadExecutorService.isShutdown()) {
            mLoadExecutorService = Executors.newSingleThreadExecutor();
        }

        // Paired with the unlock in LoadRunnable's finally block, which runs on every exit once
        // the task starts and the package is still reachable.
        mApplication.getEpubPackageManager().lock(mEpubPackage);

        loadRunnable = new LoadRunnable(new WeakReference<>(mEpubPackage));
        mLoadExecutorService.execute(loadRunnable);
    }

    @Override
    public void mark(ISv2PageData pageData, boolean marked) {
        ISv2MarkupStore markupStore = mPageDataFactory.getMarkupStore();
        if(markupStore != null) {
            markupStore.mark(pageData, marked);
            pageData.updateBookmark();
            if (mRootRenderer.isShownPage(pageData)) currentPageUpdated();
        }
        mRootRenderer.setUpdateDataFlag();
        requestRender();
    }

    @Override
    public void nextPosition() {
        // The renderer takes 0 as forward here and 1 as backward in prevPosition.
        mRootRenderer.nextPosition(0);
    }

    @Override
    public void onConfigurationChanged(@NonNull IEpubSetting epubSetting) {
        // update settings
        updateSettings(epubSetting);
        mMotionEventHandler.setQuickScaleEnabled(epubSetting.enableQuickZoom());

        requestRender();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info( "onDetachedFromWindow -bgn" );

        if((mLoadExecutorService != null) && !mLoadExecutorService.isShutdown()) {
            Logger.info("request shutdown loading task to worker-thread");
            if(loadRunnable != null) {
                loadRunnable.forceQuit();
                loadRunnable = null;
            }
            mLoadExecutorService.shutdown();
            try {
                if(!mLoadExecutorService.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                    mLoadExecutorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                // An interrupted wait is only logged; teardown still continues.
                e.printStackTrace();
            }
            Logger.info("shutdown loading task to worker-thread done");
        }

        Logger.info( "onDetachedFromWindow -end" );

        if(mRootRenderer != null) mRootRenderer.close();

        cleanPageData();
        mCurrentPageInfo = null;
        mCurrentSpreadPage = null;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        boolean result;
        if(mApplication.ignoreDoubleTap()) result = onSingleTap(ev);
        else if (mApplication.ignoreDoubleTapInPageTurnArea()) {
            switch (detectTapShiftArea(ev)) {
                case kOPE_BACKWARD:
                    result = true;
                    prevPosition();
                    break;
                case kOPE_FORWARD:
                    result = true;
                    nextPosition();
                    break;
                case kOPE_JUMP:
                    result = mRootRenderer.onDoubleTap(ev.getX(), ev.getY());
                    break;
                default:
                    result = false;
                    break;
            }
        } else {
            result = mRootRenderer.onDoubleTap(ev.getX(), ev.getY());
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Starts a gesture in the renderer at the touch point.
        return mRootRenderer.onDown(event.getX(), event.getY());
    }

    @Override
    public void onExternalLinkTapped(String s) {
        Logger.info("onExternalLinkTapped(%s)", s);
        ICallback callback = callback();
        if(callback != null) {
            callback.onExternalLinkTapped(s);
        }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Passes the displacement from the first to the second event plus both velocities; for
        // example, down at x=800 and up at x=200 gives dx = -600.
        return mRootRenderer.onFling(motionEvent1.getX() - motionEvent.getX(), motionEvent1.getY() - motionEvent.getY(), v, v1);
    }

    @Override
    public void onInternalLinkTapped(String s) {
        Logger.info("onInternalLinkTapped(%s)", s);
        ICallback callback = callback();
        if(callback != null) {
            callback.onInternalLinkTapped(s);
        }
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        if(mMotionEventHandler.isScaleInProgress() || mMotionEventHandler.isMultiTouch()) return;

        Logger.info("onLongPress(%s)", motionEvent.toString());

        if((mEpubPackage != null) && mEpubPackage.getSetting().enableMagnify()) {
            if(mMagnifyFrameView != null) {
                mMagnifyFrameView.show(motionEvent.getX() / getWidth(), motionEvent.getY() / getHeight(), new IExtensionView.ICallback() {
                    @Override
                    public void onClose() {
                        IMagnifyFeature feature = mRootRenderer.getMagnifyFeature();
                        if(feature != null) feature.closeMagnify();
                        requestRender();
                    }

                    @Override
                    public void onMagnify(float focusX, float focusY) {
                        IMagnifyFeature feature = mRootRenderer.getMagnifyFeature();
                        if(feature != null) feature.setFocus(focusX, focusY);
                        requestRender();
                    }

                    @Override
                    public void onOpen(float focusX, float focusY) {
                        IMagnifyFeature feature = mRootRenderer.getMagnifyFeature();
                        if(feature != null) feature.openMagnify(focusX, focusY);
                        requestRender();
                    }
                });
            }
        }

    }

    @Override
    public boolean onLongPressFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        if((mMagnifyFrameView != null) && (mMagnifyFrameView.getVisibility() == View.VISIBLE))
            mMagnifyFrameView.onSingleTapUp(motionEvent);
        else onFling(motionEvent, motionEvent1, v, v1);

        return true;
    }

    @Override
    public boolean onLongPressScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        boolean bHandled = false;
        if((mMagnifyFrameView != null) && (mMagnifyFrameView.getVisibility() == View.VISIBLE))
            bHandled = mMagnifyFrameView.onScroll(motionEvent, motionEvent1, v, v1);
        else
            onScroll(motionEvent, motionEvent1, v, v1);

        return bHandled;
    }

    @Override
    public boolean onLongPressScrollUp(MotionEvent motionEvent, MotionEvent motionEvent1) {
        if((mMagnifyFrameView != null) && (mMagnifyFrameView.getVisibility() == View.VISIBLE))
            mMagnifyFrameView.onSingleTapUp(motionEvent);
        else
            onScrollUp(motionEvent, motionEvent1);

        return true;
    }

    @Override
    public boolean onLongPressUp(MotionEvent motionEvent, MotionEvent motionEvent1) {
        if((mMagnifyFrameView != null) && (mMagnifyFrameView.getVisibility() == View.VISIBLE))
            mMagnifyFrameView.onSingleTapUp(motionEvent);

        return true;
    }

    @Override
    public void onPageChanged() {
        currentPageUpdated();
    }

    @Override
    public void onPageTurnCompleted(int pageResult) {
        ICallback callback = callback();
        if(callback != null) {
            switch(pageResult) {
                case 1:
                    callback.onPageTurnCompleted(1);
                    break;
                case 2:
                    callback.onPageTurnCompleted(2);
                    break;
                case 3:
                    callback.onPageTurnCompleted(3);
                    break;
                case 4:
                    callback.onPageTurnCompleted(4);
                    break;
                case 0:
                    callback.onPageTurnCompleted(0);
                    break;
                default:
            }
            if(pageResult != 0) {
                mCurrentPageInfo = mRootRenderer.makeEpubPageInfo(mCurrentPageData);
                callback.onPageChanged(mCurrentPageInfo);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mRootRenderer.resetZoomAndScroll();
        mRootRenderer.setUpdateDataFlag();
        mRootRenderer.resumeDrawPosition();
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float focusX = scaleGestureDetector.getFocusX();
        float focusY = scaleGestureDetector.getFocusY();
        if(mApplication.ignoreFocusInQuickZooming()) {
            // anchored quickZooming
            if((scaleGestureDetector instanceof IMyScaleGestureDetectorExt) && ((IMyScaleGestureDetectorExt)scaleGestureDetector).inAnchoredScaleModeDoubleTap()) {
                focusX = mRootRenderer.getScreenWidth() / 2.0F;
                focusY = mRootRenderer.getScreenHeight() / 2.0F;
            }
        }

        return mRootRenderer.onScale(scaleGestureDetector.getScaleFactor(), focusX, focusY);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        float focusX = scaleGestureDetector.getFocusX();
        float focusY = scaleGestureDetector.getFocusY();
        if(mApplication.ignoreFocusInQuickZooming()) {
            // anchored quickZooming
            if((scaleGestureDetector instanceof IMyScaleGestureDetectorExt) && ((IMyScaleGestureDetectorExt)scaleGestureDetector).inAnchoredScaleModeDoubleTap()) {
                focusX = mRootRenderer.getScreenWidth() / 2.0F;
                focusY = mRootRenderer.getScreenHeight() / 2.0F;
            }
        }

        Logger.info("##ON_SCALE_BEGIN");

        return mRootRenderer.onScaleBegin(scaleGestureDetector.getScaleFactor(), focusX, focusY);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        float focusX = scaleGestureDetector.getFocusX();
        float focusY = scaleGestureDetector.getFocusY();
        if(mApplication.ignoreFocusInQuickZooming()) {
            // anchored quickZooming
            if((scaleGestureDetector instanceof IMyScaleGestureDetectorExt) && ((IMyScaleGestureDetectorExt)scaleGestureDetector).inAnchoredScaleModeDoubleTap()) {
                focusX = mRootRenderer.getScreenWidth() / 2.0F;
                focusY = mRootRenderer.getScreenHeight() / 2.0F;
            }
        }

        Logger.info("##ON_SCALE_END");

        mRootRenderer.onScaleEnd(scaleGestureDetector.getScaleFactor(), focusX, focusY);
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return mRootRenderer.onScroll(motionEvent1.getX() - motionEvent.getX(), motionEvent1.getY() - motionEvent.getY());
    }

    @Override
    public boolean onScrollUp(MotionEvent motionEvent, MotionEvent motionEvent1) {
        return mRootRenderer.onScrollUp(motionEvent1.getX() - motionEvent.getX(), motionEvent1.getY() - motionEvent.getY());
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        boolean bHandled = mRootRenderer.onTap(event.getX(), event.getY(), this);

        if(!bHandled) {
            switch(detectTapShiftArea(event)) {
                case kOPE_BACKWARD:
                    prevPosition();
                    bHandled = true;
                    break;
                case kOPE_FORWARD:
                    nextPosition();
                    bHandled = true;
                    break;
                case kOPE_JUMP:
                default:
                    break;
            }
        }

        if (!bHandled) {
            ICallback callback1 = callback();
            if(callback1 != null)
                callback1.onToggleOverlayUx(0);
        }

        requestRender();

        return true;
    }

    @Override
    public void onSurfaceUpdated(int w, int h) {
        forceUpdatePageData();
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }

        // Check OMF
        switch(mRootRenderer.getPageTransitionEffect()) {
            case 4:
            case 5:
                mMotionEventHandler.setFlingSensitivityFactor(kOmfSensitivityFactor);
                break;
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
                mMotionEventHandler.setFlingSensitivityFactor(kDefaultSensitivityFactor);
                break;
            default:
                break;
        }

        return mMotionEventHandler.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void playSound(final IAudioElement audioElement) {
        Logger.info("playSound %s", audioElement.toString());
        ICallback callback = callback();
        if(callback != null) callback.playSound(audioElement);
    }

    @Override
    public void prevPosition() {
        mRootRenderer.nextPosition(1);
    }

    public boolean resumeCheck(@Nullable ISv2PageData nextPageData) {
        // Returns false when it resumed something, which stops the caller's auto-start. With no
        // page or no saved status it returns true at once. First, a playing last-controlled player
        // whose href matches a video element on the page has its view shown again. Then each audio
        // area whose saved status is marked resume is replayed through the host.
        if(nextPageData == null) return true;
        if(mMediaPlayerStatus == null) return true;

        boolean bContinue = true;

        IRdkMediaPlayerManager mediaPlayerManager = mApplication.getMediaPlayerManager();
        do {
            if(mediaPlayerManager == null) break;

            // check if the media player is playing
            IRdkMediaPlayer mediaPlayer = mediaPlayerManager.getLastControlledPlayer();
            String href = null;
            if((mediaPlayer != null) && mediaPlayer.isPlaying()) {
                href = mediaPlayer.getHref();
            }
            if(href != null) {
                for (ISv2Area area : nextPageData.getSv2TapAreas()) {
                    if (area instanceof ISv2AreaAudio) {
                        IAudioElement audioElement = ((ISv2AreaAudio)area).getAudioElement();
                        // check video
                        if (audioElement.isVideo() && href.equals(audioElement.getHref())) {
                            // show the playing video again instead of starting it
                            mediaPlayer.showPlayerView(true);
                            // All matching elements are visited; the same player is told to show
                            // its view for each one.
                            bContinue = false;
                        }
                    }
                }
            }

            for (ISv2Area area : nextPageData.getSv2TapAreas()) {
                if (area instanceof ISv2AreaAudio) {
                    IAudioElement audioElement = ((ISv2AreaAudio)area).getAudioElement();
                    IRdkMediaPlayerManager.IStatus status = mediaPlayerManager.getStatus(mMediaPlayerStatus, audioElement);
                    if((status != null) && status.isResume()) {
                        ICallback callback = callback();
                        if(callback != null) {
                            callback.playSoundResume(audioElement, status);
                            bContinue = false;
                        }
                    }
                }
            }
        } while(false);

        return bContinue;
    }

    /**
     * Log labels for shift requests; any value outside the three kOPE_ constants logs as
     * "unknown".
     */
    private String toStringRequest(int req) {
        switch(req) {
            case kOPE_FORWARD:
                return "kForward";
            case kOPE_BACKWARD:
                return "kBackward";
            case kOPE_JUMP:
                return "kStay";
        }
        return "unknown";
    }

    @Override
    public void shift(final int shift, @Nullable final IShiftCallback callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if((mEpubPackage != null) && (mCurrentPageData != null)) {
                    Logger.info("###### SHIFT %s #######", toStringRequest(shift));
                    switch(shift) {
                        case kOPE_JUMP:
                            // no page move
                            if(callback != null) callback.onCompleted(shift);
                            onPageTurnCompleted(0);
                            break;
                        case kOPE_FORWARD:
                            do {
                                if (mCurrentPageData.nextPageData() != null) {
                                    setCurrentPageData(mCurrentPageData.nextPageData(), shift, true);
                                    if(callback != null) callback.onCompleted(shift);
                                    currentPageUpdated();
                                    onPageTurnCompleted(1);
                                } else {
                                    if(callback != null) callback.onCompleted(kOPE_JUMP);
                                    onPageTurnCompleted(2);
                                }
                            } while (false);
                            break;
                        case kOPE_BACKWARD:
                            do {
                                if (mCurrentPageData.prevPageData() != null) {
                                    setCurrentPageData(mCurrentPageData.prevPageData(), shift, true);
                                    if(callback != null) callback.onCompleted(shift);
                                    currentPageUpdated();
                                    onPageTurnCompleted(1);
                                } else {
                                    if(callback != null) callback.onCompleted(kOPE_JUMP);
                                    onPageTurnCompleted(3);
                                }
                            } while (false);
                            break;
                    }
                }

                requestRender();
            }
        });
    }

    @Override
    public void shiftSpreadPage(final int shift, @Nullable final IShiftCallback callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if((mEpubPackage != null) && (mCurrentSpreadPage != null)) {
                    switch(shift) {
                        case kOPE_JUMP:
                            // no page move
                            onPageTurnCompleted(0);
                            break;
                        case kOPE_FORWARD:
                            do {
                                ISpreadPage spreadPage = mCurrentSpreadPage.next();
                                if (spreadPage != null) {
                                    setCurrentPageData(spreadPage.getProxyPageData(), shift, true);
                                    if(callback != null) callback.onCompleted(shift);
                                    currentPageUpdated();
                                    onPageTurnCompleted(1);
                                } else {
                                    if(callback != null) callback.onCompleted(kOPE_JUMP);
                                    onPageTurnCompleted(2);
                                }
                            } while (false);
                            break;
                        case kOPE_BACKWARD:
                            do {
                                ISpreadPage spreadPage = mCurrentSpreadPage.prev();
                                if (spreadPage != null) {
                                    setCurrentPageData(spreadPage.getProxyPageData(), shift, true);
                                    if(callback != null) callback.onCompleted(shift);
                                    currentPageUpdated();
                                    onPageTurnCompleted(1);
                                } else {
                                    if(callback != null) callback.onCompleted(kOPE_JUMP);
                                    onPageTurnCompleted(3);
                                }
                            } while (false);
                            break;
                    }
                }

                requestRender();
            }
        });
    }

    @Override
    public void tapBookmark(ISv2PageData pageData) {
        Logger.info("tapBookmark %s", pageData.toString());
        ISv2MarkupStore markupStore = mPageDataFactory.getMarkupStore();
        if(markupStore != null) {
            mark(pageData, !markupStore.isMarked(pageData));
        }
    }

    @Override
    @Nullable
    public ISv2PageData getPageData(String cfi) {
        Logger.info("getSpine(%s)", cfi == null ? "(null)" : cfi);
        // check specific page
        if(!TextUtils.isEmpty(cfi) && (mEpubPackage != null)) {
            return mPageDataFactory.get(cfi);
        }
        return null;
    }

    @Override
    @Nullable
    public ISv2PageData getPageData(Uri uri) {
        ISv2PageData pageData = null;
        if(uri != null) {
            Logger.info("getPageData(Uri:%s)", uri.toString());
            pageData = mPageDataFactory.get(uri);
        }
        return pageData;
    }

    @Override
    public void setCurrentPageData(ISv2PageData pageData, boolean lazyUpdatePool) {
        mCurrentPageData = pageData;
        if(pageData != null) {
            if (lazyUpdatePool) {
                lazyUpdateBitmapPool();
            } else {
                updateBitmapPool();
            }
        }
    }

    @Override
    public void mark(String cfi, boolean marked) {
        ISv2PageData pageData = mPageDataFactory.get(cfi);
        if(pageData != null) mark(pageData, marked);
    }

    @Override
    public void setCurrentPageData(int pageIndex, boolean lazyUpdatePool) {
        if(pageIndex < 0) return;

        if(mCurrentPageData != null) {
            int pageIndexC = mCurrentPageData.getPageIndex();
            if(pageIndexC == pageIndex) {
                // same
                return;
            }
            if(pageIndex < pageIndexC) {
                for(ISv2PageData pageData = mCurrentPageData.prevPageData(); pageData != null; pageData = pageData.prevPageData()) {
                    if(pageData.getPageIndex() == pageIndex) {
                        mCurrentPageData = pageData;
                        break;
                    }
                }
            } else if (pageIndexC < pageIndex) {
                for(ISv2PageData pageData = mCurrentPageData.nextPageData(); pageData != null; pageData = pageData.nextPageData()) {
                    if(pageData.getPageIndex() == pageIndex) {
                        mCurrentPageData = pageData;
                        break;
                    }
                }
            }
        }

        if(mCurrentPageData != null) {
            if (lazyUpdatePool) {
                lazyUpdateBitmapPool();
            } else {
                updateBitmapPool();
            }
        }
    }

    /**
     * Runs on the GL thread through jump(). It records the CFI of the page being left, resets the
     * factory and makes the target current. After the next frame, a no-move shift reports the old
     * CFI and the target to the jump callback, updates the host, hides the loading dialog and
     * resets the zoom.
     */
    public class JumpCommand implements Runnable {
        @NonNull
        ISv2PageData mTargetPageData;
        @Nullable
        IJumpCallback mJumpCallback;

        public JumpCommand(@NonNull ISv2PageData pageData, @Nullable IJumpCallback jpCallback) {
            super();
            mTargetPageData = pageData;
            mJumpCallback = jpCallback;
        }

        @Override
        public void run() {
            Logger.info("JumpCommand#run %s", mTargetPageData.toString());

            // The returned page info is discarded here; the completion callback rebuilds it.
            mRootRenderer.makeEpubPageInfo(mCurrentPageData);
            if(mCurrentPageData != null) {
                final String cfiString;
                Sv2WebtoonUniqueDataBridge wdb = Sv2WebtoonUniqueDataBridge.getInstance();
                if(wdb.isWebtoonEnabled()) {
                    // Read before the factory reset and page switch, so it still describes the
                    // page being left.
                    cfiString = wdb.getCurrentCfiString();
                } else {
                    cfiString = EpubCfi.toCfi(mCurrentPageData.getCfiStep());
                }

                mPageDataFactory.reset();

                setCurrentPageData(mTargetPageData, kOPE_JUMP, false);

                mRootRenderer.setUpdateDataFlag();

                mRootRenderer.callAfterNextRendering(new Runnable() {
                    @Override
                    public void run() {
                        // shift
                        shift(kOPE_JUMP, new IShiftCallback() {
                            @Override
                            public void onCompleted(int shiftResult) {
                                if(mJumpCallback != null) {
                                    mJumpCallback.onCompleted(true, cfiString, mTargetPageData);
                                }

                                ICallback callback = callback();
                                if(callback != null) {
                                    mCurrentPageInfo = mRootRenderer.makeEpubPageInfo(mCurrentPageData);
                                    Sv2WebtoonUniqueDataBridge wdb = Sv2WebtoonUniqueDataBridge.getInstance();
                                    if(!wdb.isWebtoonEnabled())
                                        callback.onPageChanged(mCurrentPageInfo);
                                    callback.showLoadingDialog(false, false, null);
                                }

                                mRootRenderer.resetZoomAndScroll();

                                requestRender();
                            }
                        });
                        requestRender();
                    }
                });

                requestRender();
            }
        }
    }

    /**
     * Background loader. It also acts as the spine list's setup callback, so setup can poll beQuit
     * and stop early.
     */
    public class LoadRunnable implements Runnable, ISpineList.ISetupCallback {
        /**
         * Volatile because forceQuit writes it on the UI thread while the loader thread reads it.
         */
        private volatile boolean bQuit = false;
        /**
         * Weak, so an abandoned package can be collected; if it is gone, loading stops and no
         * unlock is attempted.
         */
        private WeakReference<IEpubPackage> mPkg;

        public LoadRunnable(WeakReference<IEpubPackage> pkg) {
            super();
            mPkg = pkg;
        }

        @Override
        public void run() {
            try {
                Logger.info( "loading - begin" );
                Logger.info("waiting GLSurface initialization");
                // Poll every 200 ms until the renderer reports ready. A quit request or an
                // interrupt ends the wait and loads nothing, so loading never proceeds against an
                // uninitialised surface.
                while(!mRootRenderer.isReady()) {
                    if(bQuit) return;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                Logger.info("GLSurface Ready!");

                IEpubPackage pkg = mPkg.get();
                if(pkg == null) return;

                // Queued to the GL thread, so the tap layout follows the book's direction soon
                // after loading starts.
                setPageDirection(pkg.getDirection());

                final ISv2SpineList spineList = Sv2SpineList.newInstance(mApplication, pkg, pkg.getOpfPath());
                spineList.setup(this);
                // The factory is cleared before it is given the new package and spine list, so no
                // pages from a previous load remain.
                mPageDataFactory.reset();
                mPageDataFactory.setEpubPackage(pkg, spineList);

                // Get starting page
                ISv2PageData startPage = mPageDataFactory.get(mStartCfi);
                // When no page matches the start CFI, loading falls back to the first page.
                if(startPage == null) {
                    // goto first page
                    startPage = mPageDataFactory.get(0);
                    if(startPage == null) {
                        // not found
                        ICallback callback = callback();
                        if(callback != null) {
                            // -1 pages and a null page tell the host that nothing could be shown.
                            callback.onLoaded(-1, null);
                            callback.onPageChanged(null);
                            callback.showLoadingDialog(false, false, null);
                        }
                        return;
                    }
                }

                Sv2WebtoonUniqueDataBridge wdb = Sv2WebtoonUniqueDataBridge.getInstance();
                BitmapPool bitmapPool = BitmapPool.getInstance();
                bitmapPool.setForceOddWidthToEven(mApplication.forceOddWidthToEven());
                bitmapPool.setMaxTextureSize(mApplication.getMaxTextureSize());
                bitmapPool.setMaxBytesCount(mApplication.getMaxBytesCount());
                if(wdb.isWebtoonEnabled()) {
                    bitmapPool.limitByBytesCount();
                } else {
                    bitmapPool.limitByTextureSize();
                    long maxPoolSize = bitmapPool.getMaxPoolSize();
                    // Caps the pool at 30 MiB (31,457,280 bytes); for example, 64 MiB becomes 30
                    // MiB while 20 MiB is kept.
                    if(maxPoolSize >= 30*1024*1024)
                        maxPoolSize = 30*1024*1024;
                    bitmapPool.setMaxPoolSize(maxPoolSize);
                }
                bitmapPool.load(mEpubPackage, spineList, startPage.getPageIndex());

                if(wdb.isWebtoonEnabled()) {
                    // Setup viewport
                    wdb.setViewportHeight(mRootRenderer.getViewportHeight());
                    wdb.setRealScreenHeight(mRootRenderer.getScreenHeight());
                    wdb.setRealScreenWidth(mRootRenderer.getScreenWidth());
                    wdb.setImageCount(mPageDataFactory.getMaxPageNumber());
                    wdb.setScaleFactor(1.0F);
                    wdb.setOverScrollLength(mRootRenderer.getOverScrollLength());
                    // Records each loaded image's size, CFI step and its width divided by the
                    // screen width, which the webtoon bridge needs to map scroll positions to
                    // images.
                    for (int i = 0; i < bitmapPool.size(); i++) {
                        BitmapPool.BitmapInfo info = bitmapPool.getInfo(i);
                        if(info != null)
                            wdb.setImageMetrics(i, info.getWidth(), info.getHeight(), info.getWidth() / mRootRenderer.getScreenWidth(), info.getCfiStep());
                    }
                }

                startPage.updateBookmark();

                // The page is set with an immediate pool refresh; the following no-move shift is
                // queued to the GL thread, so onLoaded reaches the host afterwards.
                setCurrentPageData(startPage, kOPE_JUMP, false);
                // shift
                shift(kOPE_JUMP, new IShiftCallback() {
                    @Override
                    public void onCompleted(int shiftResult) {
                        ICallback callback = callback();
                        if(callback != null) {
                            mCurrentPageInfo = mRootRenderer.makeEpubPageInfo(mCurrentPageData);
                            Sv2WebtoonUniqueDataBridge wdb = Sv2WebtoonUniqueDataBridge.getInstance();
                            if(wdb.isWebtoonEnabled()) {
                                float totalLength = wdb.getTotalImageLength();
                                float realScreenHeight = wdb.getScaledScreenHeight(mCurrentPageData.getPageIndex());

                                Logger.info("[SeekBar] max=%d totalLength=%.4f screenHeight=%.4f",
                                        (int)(totalLength - realScreenHeight), totalLength, realScreenHeight);

                                // Webtoon page count is the total length over the screen height
                                // plus one; for example, 10000 / 1920 is about 5.2, which becomes
                                // 5 + 1 = 6.
                                callback.onLoaded((int)(totalLength / realScreenHeight) + 1, mCurrentPageInfo);
                            } else {
                                callback.onLoaded(mPageDataFactory.getMaxPageNumber(), mCurrentPageInfo);
                                callback.onPageChanged(mCurrentPageInfo);
                            }
                            // The loading dialog is hidden only after a frame with the new page
                            // has been drawn.
                            mRootRenderer.callAfterNextRendering(new Runnable() {
                                @Override
                                public void run() {
                                    callback.showLoadingDialog(false, false, null);
                                }
                            });
                        }
                    }
                });
                requestRender();
            } catch (XmlPullParserException e) {
                // interrupted
                Logger.error(e, "it may be interrupted");
            } finally {
                // Runs on every exit after the task starts, including the early returns, and
                // unlocks the package that load() locked.
                IEpubPackage pkg = mPkg.get();
                if(pkg != null)
                    mApplication.getEpubPackageManager().unlock(pkg);
                Logger.info("loading - end");
            }
        }

        @Override
        public boolean beQuit() {
            return bQuit;
        }

        public void forceQuit() {
            // Checked by the ready-wait loop and by beQuit.
            bQuit = true;
        }
    }

    @Override
    public void setMagnifyFrameView(@NonNull MagnifyFrameView v) { mMagnifyFrameView = v; }

    @Override
    @Nullable
    public ISv2PageData getCurrentPageData() { return mCurrentPageData; }

    @Override
    @Nullable
    public ISpreadPage getCurrentSpreadPage() { return mCurrentSpreadPage; }

    @Override
    @Nullable
    public String getStartCfi() { return mStartCfi; }

    @Override
    public void setStartCfi(String v) {mStartCfi = v; }
}
