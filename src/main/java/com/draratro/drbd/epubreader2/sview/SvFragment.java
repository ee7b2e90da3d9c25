/*
 * Hosts an OpenGL page-turning EPUB view in a fragment: touch, scale and tap gestures from a
 * MotionEventHandler become drag positions, operation directions and animation goals on a shared
 * drawing context. The GL thread renders the pages each frame. On each frame it advances the
 * position interpolator in applyValues, runs the queued page commands, draws, and then handles a
 * pending magnifier capture or screenshot. Lifecycle callbacks open and close the book package,
 * restore or save the reading position, media-player status and startup bitmap, and start or stop
 * the sound proxy. UI-thread work that the GL thread or gestures trigger is posted to the surface
 * view.
 */
package com.draratro.drbd.epubreader2.sview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.drbd.epubreader2.HistoryManager;
import com.draratro.drbd.epubreader2.IEpubBookmark;
import com.draratro.drbd.epubreader2.IEpubMarkup;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubReader2;
import com.draratro.drbd.epubreader2.IEpubSearchResult;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.IHistoryManager;
import com.draratro.drbd.epubreader2.IMagnifySetting;
import com.draratro.drbd.epubreader2.IMotionEventHandler;
import com.draratro.drbd.epubreader2.IMyScaleGestureDetectorExt;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.IReaderActivity;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.IReaderStateListener;
import com.draratro.drbd.epubreader2.ISearchFeature;
import com.draratro.drbd.epubreader2.ISettingsUX;
import com.draratro.drbd.epubreader2.MotionEventHandler;
import com.draratro.drbd.epubreader2.R;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.ThumbnailManager;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media2.AudioSpec;
import com.draratro.drbd.epubreader2.media2.ISoundProxy;
import com.draratro.drbd.epubreader2.media2.SoundProxy;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.opf.ISvPage;
import com.draratro.drbd.epubreader2.renderer.AccDecPositionInterpolator;
import com.draratro.drbd.epubreader2.renderer.IPageTexture;
import com.draratro.drbd.epubreader2.renderer.IPositionInterpolator;
import com.draratro.drbd.epubreader2.sview2.Sv2Fragment;

import app.opengl.BufferUtils;
import app.opengl.GlInfo;
import app.opengl.GlShaderProgram;
import app.opengl.GlTexture;
import app.opengl.Texture;

import logging.Logger;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class SvFragment extends Fragment implements GLSurfaceView.Renderer,
                                                    IEpubReader2,
                                                    View.OnTouchListener,
                                                    IMotionEventHandler.IListener,
                                                    ScaleGestureDetector.OnScaleGestureListener,
                                                    IEpubSetting.IObserver,
                                                    ISvDrawingContextRef,
                                                    ISvDrawingContext.ICallback
{

    /**
     * Debug switch for screenshot monitoring.
     */
    private static final boolean bMonitorScreenShot   =  true;

    //local private members.
    private long    currentTick;

    /**
     * Host activity, captured in onAttach only when the context implements the reader interface;
     * every call to it is guarded by a null check.
     */
    @Nullable
    private IReaderActivity mReaderActivity = null;
    /**
     * Opened book package. It is set in onViewCreated and closed and cleared in onDestroyView, or
     * right away when it reports a DRM error.
     */
    @Nullable
    private IEpubPackage    mEpubPackage    = null;
    @Nullable
    private SView           mSView          = null;
    @Nullable
    private MagnifyFrameView    mMagnifyView    = null;
    /**
     * Shared state between gesture callbacks on the UI thread and the renderer on the GL thread.
     * It is created in onCreateView, and onResume throws if it is still missing.
     */
    @Nullable
    private ISvDrawingContext mSvDrawingContext;

    /**
     * Texture made from the saved last-page bitmap. It is drawn while the drawing context is not
     * ready, and it is dropped on the first ready frame.
     */
    @Nullable
    private Texture mStartupTexture = null;
    /**
     * Size of the startup bitmap. The texture is drawn only when this size equals the surface
     * size, so a bitmap saved in another orientation is never stretched.
     */
    private int mStartupTextureWidth;
    private int mStartupTextureHeight;
    private DrawTextureProgram  mDrawTextureProgram;
    
    //for recovery
    @Nullable
    private String   startCfi = null;
    /**
     * Plays the book's audio. It is created in onViewCreated when a context exists, and onStop
     * closes it.
     */
    @Nullable
    private ISoundProxy mSoundProxy = null;
    
    
    /**
     * Bundle keys used both for the newInstance arguments and for saved instance state.
     */
    private static final String ARG_CONTENT_PATH = "content_path";
    private static final String ARG_START_CFI    = "start_cfi";

    private static final String ARG_MEDIA_PLAYER_STATUS = "media_player_status";
    private static final String ARG_START_BITMAP = "start_bitmap";
    /**
     * Bitmap popped from the application's image cache in onStart. It is recycled when onPause
     * stores a newer one.
     */
    @Nullable
    private Bitmap mStartupBitmap = null;
    @Nullable
    private String mediaPlayerStatus = null;
    /**
     * Key of the last-page bitmap in the application's image cache, so that the bitmap itself
     * never goes into the Bundle.
     */
    @Nullable
    private String startBitmapKey    = null;
    /**
     * Set by stopAllSounds. It makes onStop stop and fully close the sound proxy instead of
     * leaving background playback running.
     */
    private boolean bCloseBackgroundPlaybackService = false;
    private IReaderApplication mApplication = null;
    
    /**
     * Resolves and caches the application on first use. If the application context does not
     * implement IReaderApplication, it reports error code 100 to the state listener and then
     * throws, so callers never receive null.
     */
    private IReaderApplication getApplication() {
        if (mApplication == null) {
            if (getContext() != null && getContext().getApplicationContext() instanceof IReaderApplication) {
                mApplication = (IReaderApplication) getContext().getApplicationContext();
            }
            else {
                notifyError(100, null, 0);
                throw new RuntimeException("ReaderApplication required");
            }
        }
        return mApplication;
    }
    
    /**
     * Returns the media manager's current status as JSON text, or null when there is no manager;
     * onSaveInstanceState stores it.
     */
    @Nullable
    private String getMediaPlayerStatus() {
        String status = null;
        IRdkMediaPlayerManager mrdk = getApplication().getMediaPlayerManager();
        if (mrdk != null) {
            status = mrdk.saveStatus().toString();
        }
        return status;
    }
    
    /**
     * Created in onSurfaceCreated on the GL thread. applyValues resets it and onDrawFrame draws
     * with it, so neither may run before the surface exists.
     */
    private ISvRendererFunction mRendererFunction;
    
    /**
     * Runs once per frame on the GL thread before the command queue executes. It applies pending
     * renderer resets and page direction, advances a running animation, and when no animation is
     * running it turns newly set interpolator values into a new one.
     */
    private void applyValues() {
        if (mSvDrawingContext != null) {
    
            // The reset flag is cleared here right after use, so one request causes exactly one
            // renderer reset.
            if (mSvDrawingContext.isRequestResetRenderer()) {
                mRendererFunction.reset();
                mSvDrawingContext.setRequestResetRenderer(false);
            }
            mSvDrawingContext.applyPageDirection();
    
            if (bDoAnimation) {
                // The first animated frame stamps the start time, so elapsed time is measured from
                // the frame that began the animation and not from the gesture.
                if (mAnimationStartTick == -1)
                    mAnimationStartTick = currentTick;
    
                long diff = currentTick - mAnimationStartTick;
                // onDown sets this flag when a touch lands during an animation. Passing an elapsed
                // time far beyond the duration lets the running animation finish on this frame, so
                // the new drag starts from a settled page.
                if (bResetInterpolator) {
                    diff = mSvDrawingContext.getDuration() + 100000;
                    bResetInterpolator   = false;
                }
    
                // A true result ends the animation. The start tick goes back to -1 so that the
                // next animation stamps its own start.
                if (mPositionInterpolator.getPosition(diff, mInterpolatorCallback)) {
                    bDoAnimation = false;
                    mAnimationStartTick = -1;
    
                    // Attitude 1 commits the animation's outcome. Decided direction 0 shifts by 0
                    // (stays), 1 moves forward and 2 moves backward, matching the tap codes below.
                    // The drag position is then reset and the renderer rebuilt for the new page.
                    if (mSvDrawingContext.getDecidedOperationAttitude() == 1) {
                        int decided = mSvDrawingContext.getDecidedOperationDirection();
                        switch (decided) {
                            case kTapNoMove:
                                mSvDrawingContext.shift(0, false);
                                break;
                            case kTapForward:
                                mSvDrawingContext.shift(1, false);
                                break;
                            case kTapBackward:
                                mSvDrawingContext.shift(2, false);
                                break;
                        }
                    }
                    mSvDrawingContext.resetPosition();
                    mSvDrawingContext.setRequestResetRenderer(true);
                }
            }
    
            // Applies any page-data change that is due at this tick. A change needs another frame,
            // so rendering is requested.
            if (mSvDrawingContext.applyChangePageData(currentTick)) {
                requestRenderer();
            }
    
            mSvDrawingContext.applyPosition();
            // Operations, transition effects and new interpolator values are applied only between
            // animations, so a gesture that ends mid-animation cannot restart the interpolator
            // before the current run completes.
            if (!bDoAnimation) {
                mSvDrawingContext.applyOperation();
                if (mSvDrawingContext.applyPageTransitionEffect()) {
                    requestRenderer();
                }
    
                // New values were posted by shift, onFling or onScrollUp. The interpolator gets
                // the start, goal and duration, and the renderer keeps running until getPosition
                // reports the end.
                if (mSvDrawingContext.applyInterpolatorValues()) {
                    bDoAnimation = true;
                    mPositionInterpolator.setInitialPosition(
                            mSvDrawingContext.getStartPos(),
                            mSvDrawingContext.getGoalPos(),
                            mSvDrawingContext.getDuration());
                    requestRenderer();
                }
            }
        }
    }
                                                        
    /**
     * Created in onViewCreated. It is driven only from applyValues and reports positions through
     * mInterpolatorCallback.
     */
    private IPositionInterpolator   mPositionInterpolator;
    /**
     * Tap-area codes. The same values 0, 1 and 2 serve as operation directions: 1 is forward, 2 is
     * backward and 0 is no move.
     */
    private static final int kTapNoMove   = 0;
    private static final int kTapForward  = 1;
    private static final int kTapBackward = 2;
    /**
     * Maps a tap to a page turn using the normalized tap position and the context's tap rectangle,
     * which are both in 0..1 view units. For example, a tap at x=54 on a 1080-px view gives 0.05.
     * That lies left of the rectangle whenever its left edge is above 0.05, which means backward
     * in left-to-right order and forward in right-to-left order. It returns kTapNoMove when
     * screen-tap turning is off, a view or context is missing, or the tap falls inside the
     * rectangle.
     */
    private int detectTapShiftArea(MotionEvent e) {
        final int resultAreaByEvent = kTapNoMove;
        if (mEpubPackage != null && mEpubPackage.getSetting().getTurnByScreenTap()) {
            if (mSView != null) {
                if (mSvDrawingContext != null) {
                    int result = kTapNoMove;
                    RectF SystemTapAreaFor6inch = mSvDrawingContext.getSystemTapArea();

                    // In the vertical scrolling effect only y matters: above the rectangle goes
                    // back and below it goes forward.
                    if (mSvDrawingContext.getPageTransitionEffect() == ISvDrawingContext.kOmfVertical) {
                        //vertical moving
                        float y = e.getY() / mSView.getHeight();
                        if (y < SystemTapAreaFor6inch.top) {
                            //Prev Page
                            result = kTapBackward;
                        }
                        else if (SystemTapAreaFor6inch.bottom < y) {
                            //Next Page
                            result = kTapForward;
                        }
                    }
                    else {
                        // Page direction 0 is left to right and 1 is right to left, so the same
                        // screen edge means opposite turns. Any other direction value leaves
                        // kTapNoMove.
                        int pageDirection = mSvDrawingContext.getPageDirection();
                        float x = e.getX() / mSView.getWidth();
                        if (x < SystemTapAreaFor6inch.left) {
                            switch (pageDirection) {
                                case 0:
                                    result = kTapBackward;
                                    break;
                                case 1:
                                    result = kTapForward;
                                    break;
                            }
                        }
                        else if (SystemTapAreaFor6inch.right < x) {
                            switch (pageDirection) {
                                case 0:
                                    result = kTapForward;
                                    break;
                                case 1:
                                    result = kTapBackward;
                                    break;
                            }
                        }
                    }
                return result;
                }
            }
        }
        return resultAreaByEvent;
    }

    /**
     * Page-turn animation length in milliseconds: 300 by default, or 500 when the page option is
     * 1.
     */
    private long duration() {
        long defaultValue = 300;
        if (mSvDrawingContext != null && mSvDrawingContext.getPageOption() == 1) {
            defaultValue = 500;
        }
        return defaultValue;
    }

    /**
     * Leaves zoom by resetting texture coordinates, and does nothing when the scale is already
     * exactly 1.
     */
    private void escapeFromZoomingMode() {
        if (inZoom()) {
            if (mSvDrawingContext != null)
                mSvDrawingContext.resetTexCoord();
        }
    }

    private boolean inZoom() {
        return mSvDrawingContext != null && mSvDrawingContext.getScale() != 1.0f;
    }
                                                
    /**
     * FPS
     */
    private static final float kFPS = 30;
    /*
    Animation Control Variables;
     */

    private boolean bDoAnimation = false;
    /**
     * Normalized drag needed before a scroll locks in an operation direction: 0.01 of the view
     * size.
     */
    private static final float mThresholdAnimationX = 0.01f;
    private static final float mThresholdAnimationY = 0.01f;
    /**
     * Normalized drag needed at release for onScrollUp to commit a turn instead of snapping back:
     * 0.1 of the view size.
     */
    private static final float mThresholdTurnX  = 0.1f;
    private static final float mThresholdTurnY  = 0.1f;


    /**
     * Receives interpolated offsets and adds them to the stored touch-down point to form the
     * current drag position. Once the animation flag has been cleared it only logs, so late
     * results cannot move the page.
     */
    private IPositionInterpolator.IResult mInterpolatorCallback = new IPositionInterpolator.IResult() {
        @Override
        public void onPosition(float x, float y) {
            if (bDoAnimation && mSvDrawingContext != null) {
                float[] down = mSvDrawingContext.getDown();
                float[] now  = {0, 0};
                now[0]  = x + down[0];
                now[1]  = y + down[1];
                mSvDrawingContext.setNow(now);
            }
            else {
                Logger.log("Already Animation has been stopped!");
            }
        }
    };
    /**
     * Set by onDown during an animation so that applyValues finishes the running animation on the
     * next frame. The paths that start new interpolator values clear it.
     */
    private boolean  bResetInterpolator = false;
    /**
     * Start time of the running animation in milliseconds, or -1 when no frame has stamped it yet.
     */
    long mAnimationStartTick = -1;


    // for screen shot
    @Nullable
    private Bitmap mScreenShotBitmap = null;
    /**
     * Request flag read at the end of onDrawFrame. The screenshot is taken from the frame just
     * drawn and the flag is then cleared.
     */
    private boolean bTakeAScreenShot = false;
    private int surfaceWidth;
    private int surfaceHeight;
    private IScreenShotCallback mScreenShotCallback;


    /**
     * Fling sensitivity passed to the motion handler. onTouch uses 1 for transition effects 0 to 3
     * and 8 for effects 4 and 5.
     */
    private static final int kDefaultSensitivityFactor = 1;
    private static final int kOmfSensitivityFactor     = 8;


    /**
     * in zooming and scrolling mode;
     * Be sure only 1 pointer scrolling
     */

    private boolean bInZoomingPan = false;


    /**
     * Scrolling Operation Variables
     */
    private boolean bOperationDirectionSet = false;

    /**
     * Magnify
     */
    private float mMagnifyFocusX = 0;
    /**
     * Magnifier focus in normalized view units, updated by the magnify view callbacks.
     */
    private float mMagnifyFocusY = 0;
    /**
     * Third GL texture name from initTextures. It receives the screen capture that the magnifier
     * samples.
     */
    private int mMagnifyTextureName;
    /**
     * Set when the magnifier opens. The next frame copies the drawn screen into the magnify
     * texture and then turns on bShowMagnify.
     */
    private boolean bInitMagnify = false;
    private boolean bShowMagnify = false;
    /**
     * Set when the magnifier closes. The next frame clears both flags, so the magnifier stops
     * being drawn.
     */
    private boolean bQuitMagnify = false;

    private static final String ARG_REQUEST_NUMBER = "request_number";

    private static final String ARG_HISTORY = "history";


    /**
     * Commands added from the UI thread and executed on the GL thread by onDrawFrame after
     * applyValues. Page turns therefore always run against the renderer's thread state.
     */
    @NonNull
    private ISvCommandQueue mCommandQueue = new SvCommandQueue();
    
    /**
     * Queued forward page turn. It runs shift on the GL thread and ignores its argument in favour
     * of the fragment's own context.
     */
    public class SvNextPage implements ISvCommand {
        private SvNextPage() {
        }

        @Override
        public void execute(ISvDrawingContext drawingContext) {
            shift(true);
        }
    }
    
    public class SvPrevPage implements ISvCommand {
        private SvPrevPage() {
        }

        @Override
        public void execute(ISvDrawingContext drawingContext) {
            shift(false);
        }
    }
    
    /**
     * Queued re-layout that calls shift(0, true) on the context. It is enqueued after settings,
     * configuration or surface-size changes.
     */
    public class SvRefresh implements ISvCommand {
        private SvRefresh() {
        }

        @Override
        public void execute(ISvDrawingContext drawingContext) {
            if (drawingContext != null) {
                drawingContext.shift(0, true);
            }
        }
    }

    /**
     * Starts an animated turn. OMF effects move by position through the context. Other effects set
     * operation direction 1 (forward) or 2 (backward), request a renderer reset, and animate from
     * {0,0} to a full-width goal. In left-to-right order, forward goes to x = -1, so the page
     * slides off to the left. Passing 1 as the diff argument marks the turn as committed.
     * applyValues picks the values up on the next frame.
     */
    private void shift(final boolean bForward) {
        if (mSvDrawingContext != null) {
            if (isOmfMode()) {
                mSvDrawingContext.nextPosition(bForward);
            }
            else {
                int shiftDirection;
                if (bForward) {
                    mSvDrawingContext.setOperationDirection(1);
                    shiftDirection = 1;
                }
                else {
                    mSvDrawingContext.setOperationDirection(2);
                    shiftDirection = 2;
                }

                mSvDrawingContext.setRequestResetRenderer(true);

                float[]  now = { 0, 0 };
                float[] goal = { 0, 0 };
                final int direction = mSvDrawingContext.getPageDirection();
                switch (direction) {
                    case 0:
                        //left to right.
                        if (bForward) {
                            goal[0] = -1.f;
                        }
                        else {
                            goal[0] = 1.f;
                        }
                        break;
                    case 1:
                        //right to left.
                        if (bForward) {
                            goal[0] = 1.f;
                        }
                        else {
                            goal[0] = -1.f;
                        }
                        break;
                }
                mSvDrawingContext.setDown(now);
                mSvDrawingContext.setNow(now);
                setInterpolatorValues(now, goal, 1, shiftDirection);
                bResetInterpolator = false;
                requestRenderer();
            }
        }
    }
                                                


    /**
     * Continuous mode lets the interpolator advance every frame. Idle frames switch back to
     * on-demand rendering.
     */
    private void startRenderer() {
        if (mSView != null)
            mSView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    private void stopRenderer() {
        if (mSView != null)
            mSView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Turns the page for a forward or backward tap code. While zoomed, the page turns only when
     * the fit-to-page setting is on; otherwise the tap just leaves zoom. It returns true for
     * either turn code even if only the zoom was reset, and false for kTapNoMove or a missing
     * context.
     */
    private boolean tapShift(final int i) {
        if (mSvDrawingContext != null) {
            switch (i) {
                case kTapForward:
                    if (inZoom()) {
                        if (mEpubPackage != null
                                && mEpubPackage.getSetting().useFitToPage()) {
                            nextPage();
                        }
                        else {
                            escapeFromZoomingMode();
                        }
                    }
                    else {
                        nextPage();
                    }
                    return true;
                case kTapBackward:
                    if (inZoom()) {
                        if (mEpubPackage != null
                                && mEpubPackage.getSetting().useFitToPage()) {
                            prevPage();
                        }
                        else {
                            escapeFromZoomingMode();
                        }
                    }
                    else {
                        prevPage();
                    }
                    return true;
            }
        }
        return false;
    }

    private boolean  isVerticalMove() {
        return mSvDrawingContext != null && mSvDrawingContext.getPageTransitionEffect() == ISvDrawingContext.kOmfVertical;
    }

    /**
     * OMF mode covers the vertical and horizontal OMF transition effects. In those modes gestures
     * go straight to the drawing context's own handlers.
     */
    private boolean isOmfMode() {
        return mSvDrawingContext != null
                && (mSvDrawingContext.getPageTransitionEffect() == ISvDrawingContext.kOmfVertical
                    || mSvDrawingContext.getPageTransitionEffect() == ISvDrawingContext.kOmfHorizontal);
    }

    /**
     * Turns are queued rather than applied here, so calls from the UI thread reach the drawing
     * context only on the GL thread. The render request wakes a renderer that may be in on-demand
     * mode.
     */
    @Override
    public void nextPage() {
        mCommandQueue.add(new SvNextPage());
        requestRenderer();
    }

    @Override
    public void prevPage() {
        mCommandQueue.add(new SvPrevPage());
        requestRenderer();
    }


    /**
     * Setting observer, registered in onViewCreated. It re-lays the page only when updateSettings
     * reports a change, but always copies the quick-zoom flag to the gesture handler.
     */
    @Override
    public void onConfigurationChanged(IEpubSetting setting) {
        Logger.log("onConfigurationChanged(IEpubSetting)");
        if (mSvDrawingContext != null) {
            if (mSvDrawingContext.updateSettings(setting)) {
                mCommandQueue.add(new SvRefresh());
                requestRenderer();
            }
            mMotionEventHandler.setQuickScaleEnabled(setting.enableQuickZoom());
        }
    }

    /**
     * Rotation or any other configuration change queues a refresh, and the surface-change callback
     * then resizes textures.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSvDrawingContext != null) {
            mCommandQueue.add(new SvRefresh());
            requestRender();
        }
    }

    //region Activity Life Cycle
    //--------------------------------------------------------- Activity Life Cycle
    @Override
    public void onAttach(Context context) {
        // Captures the activity as reader host and state listener only when it implements those
        // interfaces, so other hosts leave these fields null. The sound proxy is cleared because
        // onViewCreated creates a new one.
        super.onAttach(context);
        Logger.log("onAttach - bgn");
        if (context instanceof IReaderActivity) {
            mReaderActivity = (IReaderActivity) context;
        }
        if (context instanceof IReaderStateListener) {
            mReaderStateListener = (IReaderStateListener) context;
        }
        mSoundProxy = null;
        Logger.log("onAttach - end");
    }

    /**
     * The motion handler must exist before onViewCreated and onTouch, which use it without null
     * checks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMotionEventHandler = MotionEventHandler.newInstance(getContext());
        mMotionEventHandler.setListener(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Logger.log("onCreateView - bgn");
        // The drawing context is created here, before onViewCreated, which loads the package into
        // it. The SView gets this fragment as renderer, touch listener and context holder.
        View v = inflater.inflate(R.layout.fragment_sv, container, false);
        mSvDrawingContext = SvDrawingContext.newInstance(getContext());
        mSvDrawingContext.setCallback(this);
        View glFrame = v.findViewById(R.id.sview);
        if (glFrame instanceof SView) {
            mSView = (SView) glFrame;
            mSView.setRenderer(this);
            mSView.setOnTouchListener(this);
            mSView.setDrawingContextRef(this);
        }
        Logger.log("onCreateView - end");
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        // Opens the package named in the arguments. The package-manager error returns early with
        // code 1000, and a DRM error closes the package and returns with code 500. It then
        // restores the start position, bitmap key, media status and history, either from saved
        // state or from the application's last reading position, and finally loads the spine list
        // on a background thread.
        super.onViewCreated(view, savedInstanceState);
        Logger.log("onViewCreated - bgn");
        // The interpolator has to exist before any gesture can post interpolator values.
        mPositionInterpolator = AccDecPositionInterpolator.newInstance(getContext());
        Bundle args = getArguments();
        if (args != null) {
            String contentPath = args.getString(ARG_CONTENT_PATH);
            if (!TextUtils.isEmpty(contentPath)) {
                Logger.log("setupPackageProvider(%s)", contentPath);
                mEpubPackage = getApplication().setupPackageProvider(contentPath);
                if (mEpubPackage == null) {
                    notifyError(1000, null, 0);
                    return;
                }
                else if (mEpubPackage.getLastError() != 0) {
                    // DRM failures go to the activity first and then to the state listener along
                    // with the path, after the package is closed and cleared.
                    final int drm_error = mEpubPackage.getLastError();
                    if (mReaderActivity != null) {
                        mReaderActivity.onDrmError(drm_error);
                    }
                    getApplication().getEpubPackageManager().close(mEpubPackage);
                    mEpubPackage = null;
                    notifyError(500, contentPath, drm_error);
                    return;
                }
                // Thumbnails are provided only for layout 1. Other layouts report 0 thumbnails and
                // null images.
                if (mEpubPackage.getLayout() == 1) {
                    mThumbnailManager = ThumbnailManager.newInstance(mEpubPackage);
                }
                if (savedInstanceState != null) {
                    Logger.log("restore savedInstanceStates - bgn");
                    startCfi = savedInstanceState.getString(ARG_START_CFI, null);
                    startBitmapKey = savedInstanceState.getString(ARG_START_BITMAP,null);
                    mediaPlayerStatus = savedInstanceState.getString(ARG_MEDIA_PLAYER_STATUS, null);
                    Serializable h = savedInstanceState.getSerializable(ARG_HISTORY);
                    if (h instanceof IHistoryManager) {
                        mHistoryManager = (IHistoryManager) h;
                    }
                    Logger.log("restore savedInstanceStates - end");
                }
                else {
                    // On a fresh start, the requested CFI from the arguments wins. The stored
                    // bitmap and media status are kept only when the stored position is the same
                    // CFI, or when no CFI was requested.
                    startCfi = args.getString(ARG_START_CFI, null);
                    getApplication()
                            .getLastReadingPosition(contentPath, new IReaderApplication.ILastReadingPositionCallback() {
                                @Override
                                public void onResult(@Nullable Bitmap bitmap, @Nullable String contentCfi, @Nullable String rdkMediaStatus) {
                                    if (startCfi != null && !startCfi.equals(contentCfi)) {
                                        mediaPlayerStatus = null;
                                        startBitmapKey = null;
                                    }
                                    else {
                                        mediaPlayerStatus = rdkMediaStatus;
                                        if (bitmap != null) {
                                            // The bitmap is parked in the image cache under a key.
                                            // onStart pops it and shows it in the loading dialog.
                                            startBitmapKey = getApplication().getImageCache().push(bitmap);
                                        }
                                    }
                                }
                            });
                }
                if (mSvDrawingContext != null) {
                    if (!TextUtils.isEmpty(startCfi))
                        mSvDrawingContext.setCfi(startCfi);
                    IEpubSetting setting = mEpubPackage.getSetting();
                    setting.registerObserver(this);
                    mMotionEventHandler.setQuickScaleEnabled(setting.enableQuickZoom());
                    bCloseBackgroundPlaybackService = false;
                    
                    if (getContext() != null) {
                        mSoundProxy = SoundProxy.newInstance(getContext());
                        mSoundProxy.changeEpubPackage(mEpubPackage, null);
                    }
    
                    // A single-thread executor keeps package loading off the UI thread. A new one
                    // is made if the previous view shut the old one down.
                    if (mLoadExecutor == null || mLoadExecutor.isShutdown()) {
                        mLoadExecutor = Executors.newSingleThreadExecutor();
                    }
                    mLoadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Setting the package and building the spine list run in the
                            // background. onDrawFrame keeps calling setupSpineList and requesting
                            // frames until the context reports ready.
                            mSvDrawingContext.setEpubPackage(mEpubPackage);
                            mSvDrawingContext.setupSpineList();
                            requestRenderer();
                        }
                    });
                }
            }
        }
        View magnify = view.findViewById(R.id.magnify);
        if (magnify instanceof MagnifyFrameView) {
            mMagnifyView = (MagnifyFrameView) magnify;
        }

        Logger.log("onViewCreated - end");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("onStart - bgn  startCfi:%s",  !TextUtils.isEmpty(startCfi) ? startCfi : "(null)" );
        if (!TextUtils.isEmpty(startBitmapKey)) {
            // pop takes the bitmap out of the cache, so the key is used up. onPause stores a new
            // key after the next screenshot.
            mStartupBitmap = getApplication().getImageCache().pop(startBitmapKey);
        }
        if (mReaderActivity != null) {
            if (!TextUtils.isEmpty(startCfi)) {
                mReaderActivity.showLoadingDialog(true, true, mStartupBitmap);
            }
            else {
                mReaderActivity.showLoadingDialog(true, false, null);
            }
        }
        if (mSvDrawingContext != null) {
            if (!TextUtils.isEmpty(startCfi))
                mSvDrawingContext.setCfi(startCfi);
            // The status is cleared only after it parses, so a malformed string is kept and parsed
            // again on the next start. With no status, null is passed to restore.
            if (!TextUtils.isEmpty(mediaPlayerStatus)) {
                try {
                    JSONObject jsonObject = new JSONObject(mediaPlayerStatus);
                    mSvDrawingContext.restoreMediaPlayerStatus(jsonObject);
                    mediaPlayerStatus = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                mSvDrawingContext.restoreMediaPlayerStatus(null);
            }
        }
        startRenderer();

        Logger.log("onStart - end");
    }
    @Override
    public void onResume() {
        // The SView has to resume its GL thread, and the drawing context is required from this
        // point; its absence throws.
        super.onResume();
        Logger.log("onResume - bgn");
        if (mSView != null)
            mSView.onResume();
        if (mSvDrawingContext == null) {
            throw new RuntimeException("missing SvDrawingContext");
        }
        mSvDrawingContext.onResume();
        Logger.log("onResume - end");
    }
    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause - bgn");

        // The position callback runs only after the next frame takes a screenshot, so the save
        // happens on the GL thread after onPause returns.
        getCurrentReadingPosition(new ICurrentReadingPositionLambda() {
            @Override
            public void onResult(String cfi, @Nullable Bitmap bitmap, @Nullable String mediaPlayerStatus) {
                if (!TextUtils.isEmpty(cfi)) {
                    Logger.log("save LastReadingPosition(cfi:%s) start", cfi);
                    if (mEpubPackage != null) {
                        int currentProgress = 0;
                        int currentPage = 0;
                        int totalPage = 0;
                        if (mSvDrawingContext != null) {
                            IEpubPageInfo page = mSvDrawingContext.getCurrentSvPageData();
                            totalPage = mSvDrawingContext.getMaxPageNumber();
                            // Progress is a truncated percentage, set to 100 on the last page. For
                            // example, page 37 of 120 gives 3700 / 120 = 30. With no page info or
                            // zero total pages, 0 is saved for all three values.
                            if (page != null && totalPage > 0) {
                                currentPage = page.getCurrentPageNumber();
                                if (page.isLastPage()) {
                                    currentProgress = 100;
                                }
                                else {
                                    currentProgress = currentPage * 100 / totalPage;
                                }
                            }
                        }
                        getApplication().saveLastReadingPosition(mEpubPackage.getContentPath()
                                , bitmap
                                , cfi
                                , currentProgress
                                , currentPage
                                , totalPage
                                , mediaPlayerStatus);
                    }
                    Logger.log("save LastReadingPosition(cfi:%s) done", cfi);
                    // Keeps the saved CFI, status and bitmap key in the fragment, so onStart and
                    // onSaveInstanceState reuse them without waiting for the application store.
                    startCfi = cfi;
                    SvFragment.this.mediaPlayerStatus = mediaPlayerStatus;
                    if (mStartupBitmap != null && !mStartupBitmap.isRecycled()) {
                        Logger.log("recycle startup bitmap");
                        mStartupBitmap.recycle();
                        mStartupBitmap = null;
                    }
                    mStartupBitmap = null;
                    startBitmapKey = null;
                    if (bitmap != null) {
                        startBitmapKey = getApplication().getImageCache().push(bitmap);
                    }
                }
            }
        });
        
        if (mSvDrawingContext != null) {
            mSvDrawingContext.onPause();
        }
        Logger.log("onPause - end");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("onStop - bgn");
        if (mEpubPackage != null) {
            getApplication().getEpubPackageManager().save(mEpubPackage);
        }
        else {
            Logger.log("### mEpubPackage is already null!! ###");
        }
        if (mSView != null)
            mSView.onPause();
        if (mSvDrawingContext != null)
            mSvDrawingContext.onStop();
        Logger.log("bCloseBackgroundPlaybackService %b", bCloseBackgroundPlaybackService);
        if (mSoundProxy != null) {
            if (!bCloseBackgroundPlaybackService
                    && getApplication().enableBackgroundPlayback()) {
                Logger.log("mSoundProxy.close(true)");
                mSoundProxy.close(true);
            }
            else {
                Logger.log("mSoundProxy.stop()/close(false)");
                mSoundProxy.stop();
                mSoundProxy.close(false);
            }
        }
        Logger.log("onStop - end");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("onDestroyView - bgn");
        // shutdown lets a running load task finish but accepts no new ones. The package is closed
        // through the cached application only, so this path never throws from getApplication.
        if (mLoadExecutor != null && !mLoadExecutor.isShutdown()) {
            Logger.log("force shutdown loading task");
            mLoadExecutor.shutdown();
        }
        if (mApplication != null && mEpubPackage != null) {
            mApplication.getEpubPackageManager().close(mEpubPackage);
            mEpubPackage = null;
        }
        Logger.log("onDestroyView - end");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("onDestroy - bgn");
        Logger.log("onDestroy - end");
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log("onSavedInstanceState - bgn");
        outState.putString(ARG_START_CFI, startCfi);

        outState.putString(ARG_MEDIA_PLAYER_STATUS, getMediaPlayerStatus());
        outState.putString(ARG_START_BITMAP, startBitmapKey);
        outState.putSerializable(ARG_HISTORY, mHistoryManager);
        Logger.log("onSavedInstanceState - end");
    }
    //endregion

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        
        // Runs on the GL thread whenever the EGL context is created. It reports the device's
        // maximum texture size to the application, builds the magnify program and renderer
        // function, and creates the GL textures. Since a new context invalidates earlier GL names,
        // all of these are rebuilt on each call.
        GlInfo.logInfo();
        int maxTextureSize[] = new int[1];
        maxTextureSize[0] = -1;
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        IReaderApplication app = getApplication();
        if (app instanceof ReaderApplication) {
            ((ReaderApplication)app).setMaxTextureSize(maxTextureSize[0]);
        }
        
        Logger.log("onSurfaceCreated - bgn");
        mMagnifyProgram = MagnifyProgram.newInstance();

        mRendererFunction = SvRendererFunction.newInstance(getContext(), mSvDrawingContext);
        initTextures();
        Logger.log("onSurfaceCreated - end");
        // The startup texture needs mStartupBitmap, which onStart popped before rendering began.
        initStartupTexture();
        
        if (mSvDrawingContext != null) {
            mSvDrawingContext.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        Logger.log("onSurfaceChanged - bgn %d %d", width, height);
        // The viewport matches the new surface. The page textures, page-data factory and renderer
        // are then resized in place, and the current CFI is re-applied so pages are laid out again
        // at the new size.
        GLES20.glViewport(0, 0, width, height);

        if (mSvDrawingContext != null) {
            //texture
            IPageTexture[] texture = mSvDrawingContext.getPageTextures();
            // The cast relies on initTextures having filled every slot with SvPageTexture
            // instances.
            for (IPageTexture t : texture) {
                ((SvPageTexture) t).setSize(width, height);
            }
            //pageData
            IPageDataFactory factory = mSvDrawingContext.getPageDataFactory();
            mSvDrawingContext.initScreenSize(width, height);
            factory.reset(width, height, mSvDrawingContext.getPageOption());

            //set current cfi or restored cfi
            String cfi = mSvDrawingContext.getCurrentCfi();
            if (!TextUtils.isEmpty(cfi)) {
                mSvDrawingContext.setCfi(cfi);
            }

            mRendererFunction.setup(width, height);
            // A refresh is queued so the next frame re-lays the current page with the new
            // dimensions.
            mCommandQueue.add(new SvRefresh());
        }
        // Kept for glReadPixels in magnifier capture and screenshots, and for matching the startup
        // bitmap's size.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        Logger.log("onSurfaceChanged - end");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // One tick per frame drives both the animation clock and the frame-pacing sleep at the
        // end.
        currentTick = getTick();

        // The screen-marker app flag changes the clear color, with red set to zero, so marked
        // builds are easy to tell apart.
        if (mSvDrawingContext != null && mSvDrawingContext.checkAppFlags(ReaderApplication.kDrawScreenMarker))
            GLES20.glClearColor(0.0f, 0.53333f, 0.53333f, 1.0f);
        else
            GLES20.glClearColor(0.53333f, 0.53333f, 0.53333f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (mSvDrawingContext != null && mSvDrawingContext.isReady()) {
            mSvDrawingContext.setCurrentTick(currentTick);
            // Once the context is ready, the startup texture is never drawn again.
            mStartupTexture = null;
            // Rendering drops to on-demand mode when nothing is animating or queued. applyValues
            // may start an animation, and in that case continuous mode is turned back on right
            // after it.
            if (!bDoAnimation && mCommandQueue.size() <= 0 && !mSvDrawingContext.hasAnimation())
                stopRenderer();

            applyValues();
            if (bDoAnimation || mSvDrawingContext.hasAnimation()) {
                startRenderer();
            }
            // Queued commands run after applyValues, so a page turn queued this frame posts
            // interpolator values that applyValues picks up on the next frame.
            mCommandQueue.execute(mSvDrawingContext);
            mRendererFunction.draw(mSvDrawingContext);
            // The magnifier samples a copy of the frame just drawn. glReadPixels returns rows
            // bottom-up, the same order the texture uses, so the copy needs no flip.
            if (bInitMagnify) {
                bInitMagnify = false;
                final int size = surfaceHeight * surfaceWidth * 4;
                ByteBuffer bufferDisplay = ByteBuffer.allocate(size);
                bufferDisplay.order(ByteOrder.nativeOrder());
                GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bufferDisplay);
                //create gl texture of capture
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Nearest filtering and edge clamping on the capture texture. glTexImage2D
                // reallocates it at full surface size on every open.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMagnifyTextureName);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, surfaceWidth, surfaceHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bufferDisplay);
                bShowMagnify = true;
            }
            if (bQuitMagnify) {
                bQuitMagnify = false;
                bShowMagnify = false;
            }

            if (bShowMagnify) {
                if (mSView != null) {
                    IMagnifySetting magnify = getApplication().getMagnifySetting();
                    float zoomFactor = magnify.getZoomFactor();
                    float width = magnify.getMagnifyWidthRatio();
                    float height = magnify.getMagnifyHeightRatio();
                    float offsetX = magnify.getMagnifyOffsetX();
                    float offsetY = magnify.getMagnifyOffsetY();
                    // Scales the lens ratio along the shorter side, so a square lens stays square
                    // on screen. For example, on a 1080x1920 portrait surface the width ratio is
                    // multiplied by 1920/1080 ≈ 1.78.
                    if (mSView.getWidth() > mSView.getHeight()) {
                        height *= (float)mSView.getWidth() / (float)mSView.getHeight();
                    }
                    else {
                        width *= (float)mSView.getHeight() / (float)mSView.getWidth();
                    }
                    // Focus y is flipped because view coordinates grow downward while GL texture
                    // coordinates grow upward.
                    mMagnifyProgram.draw(mSvDrawingContext
                            , mMagnifyTextureName
                            , mMagnifyFocusX
                            , 1.0f - mMagnifyFocusY
                            , zoomFactor
                            , width
                            , height
                            , offsetX
                            , offsetY
                            );
                }
            }
        }
        else {
            // Until the spine list is ready, each frame retries setup and requests another frame.
            // Meanwhile the saved page image is shown if its size matches the surface.
            mSvDrawingContext.setupSpineList();
            requestRenderer();
            if (mStartupTexture != null && mDrawTextureProgram != null && mStartupTextureHeight == surfaceHeight && mStartupTextureWidth == surfaceWidth) {
                mDrawTextureProgram.draw(mStartupTexture);
            }
        }

        if (bTakeAScreenShot) {
            //Map to Cache.
            final int numPixels = surfaceHeight * surfaceWidth;
            ByteBuffer bufferDisplay = ByteBuffer.allocateDirect(numPixels * 4);
            bufferDisplay.order(ByteOrder.nativeOrder());
            gl.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bufferDisplay);
            int pixelsBuffer[] = new int[numPixels];
            bufferDisplay.asIntBuffer().get(pixelsBuffer);

            //Create Bitmap, don't forget to switch R and B order;)
            Bitmap bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.RGB_565);
            // The bitmap is registered with the application's object monitor when the app
            // implements IReaderApplication.
            if (getContext() != null && getContext().getApplicationContext() instanceof IReaderApplication) {
                ((IReaderApplication) getContext().getApplicationContext()).getObjectMonitor().register(bitmap);
            }
            // A negative stride with an offset at the last row writes the GL rows, which start at
            // the bottom, in reverse order, so the bitmap comes out upright.
            bitmap.setPixels(pixelsBuffer, numPixels - surfaceWidth, -surfaceWidth, 0, 0, surfaceWidth, surfaceHeight);
            short sBuffer[] = new short[numPixels];
            ShortBuffer sb = ShortBuffer.wrap(sBuffer);
            bitmap.copyPixelsToBuffer(sb);

            //Making created bitmap (from OpenGL points) compatible with Android bitmap
            for (int i = 0; i < numPixels; ++i) {
                // R,G,B from OpenGL are reversed
                short v = sBuffer[i];
                // Swaps the 5-bit fields at bits 0–4 and 11–15 of each RGB565 pixel and keeps the
                // 6-bit green field. For example, 0xF800 becomes 0x001F.
                sBuffer[i] = (short) ((((v & 0x1f) << 11) | (v & 0x7E0) | ((v & 0xF800) >> 11)));
            }
            sb.rewind();
            bitmap.copyPixelsFromBuffer(sb);

            // Only the latest screenshot is kept. The bitmap given to one callback is recycled
            // when the next screenshot is taken.
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                mScreenShotBitmap.recycle();
            }
            mScreenShotBitmap = bitmap;
            bTakeAScreenShot = false;
            if (mScreenShotCallback != null) {
                Logger.log("take a screen shot done");
                mScreenShotCallback.onScreenShot(mScreenShotBitmap);
            }
        }



        //Sleep
        long startTick = currentTick;
        // Caps the frame rate near 30 fps. The target is 1000 / 30 = 33 ms in integer math, so a
        // frame that took 10 ms sleeps 23 ms, and a frame over 33 ms does not sleep.
        currentTick = getTick();
        long target = 1000 / 30;
        long duration = currentTick - startTick;
        if (target - duration > 0) {
            try {
                Thread.sleep(target - duration);
            } catch (InterruptedException e) {
            }
        }
    }
                                                
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick on release keeps the view's click and accessibility handling working while
        // touches are consumed here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        if (v == mSView) {
            if (mSvDrawingContext != null) {
                // The fling sensitivity is set per event from the current transition effect before
                // the motion handler sees the event.
                switch (mSvDrawingContext.getPageTransitionEffect()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        mMotionEventHandler.setFlingSensitivityFactor(kDefaultSensitivityFactor);
                        break;
                    case 4:
                    case 5:
                        mMotionEventHandler.setFlingSensitivityFactor(kOmfSensitivityFactor);
                }
            }
            return mMotionEventHandler.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void updateDebugMonitor() {

    }

    @Override
    public boolean onLongPressFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * fling gesture
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // OMF modes receive the normalized drag and velocity. In the normal mode, a fling commits
        // a turn only when the drag moved in the same direction as the velocity; otherwise it
        // snaps back to goal 0 with diff 2. Flings while zoomed outside OMF are ignored, and the
        // method always returns true.
        if (mSvDrawingContext != null && mSView != null) {
            if (isOmfMode()) {
                mSvDrawingContext.onFling((e2.getX()-e1.getX())/mSView.getWidth()
                        , (e2.getY()-e1.getY())/mSView.getWidth()
                        , velocityX/mSView.getWidth()
                        , velocityY/mSView.getHeight());
            }
            else if (!inZoom()) {
                int pageDirection = mSvDrawingContext.getPageDirection();

                float now[] = {0, 0};
                now[0] = e2.getX() / mSView.getWidth();
                now[1] = e2.getY() / mSView.getHeight();

                float down[] = {0, 0};
                down[0] = e1.getX() / mSView.getWidth();
                down[1] = e1.getY() / mSView.getHeight();

                float diff = now[0] - down[0];

                // In the vertical effect the y axis stands in for x, and page direction is treated
                // as 0, so a downward velocity counts as backward.
                if (isVerticalMove()) {
                    pageDirection = 0;
                    diff = now[1] - down[1];
                    velocityX = velocityY;
                }

                float direction[] = {now[0] - down[0], now[1] - down[1]};
                float goal[]      = {0, 0};

                int operationDirection;
                // Positive velocity means backward in left-to-right order. For example, in
                // left-to-right order with velocityX = -2000 and diff = -0.3, operation direction
                // is 1 and the goal x is -1, so the page is committed forward.
                if (velocityX > 0) {
                    //prev
                    if (pageDirection == 0) {
                        operationDirection = 2;
                    } else {
                        operationDirection = 1;
                    }
                    if (diff > 0) {
                        diff = 1;
                        if (isVerticalMove())
                            goal[1] = 1.0f;
                        else
                            goal[0] = 1.f;
                    } else {
                        diff = 2;
                        goal[0] = 0;
                        goal[1] = 0;
                    }
                } else {
                    //next
                    if (pageDirection == 0) {
                        operationDirection = 1;
                    } else {
                        operationDirection = 2;
                    }
                    if (diff < 0) {
                        diff = 1;
                        if (isVerticalMove())
                            goal[1] = -1.0f;
                        else
                            goal[0] = -1.f;
                    } else {
                        goal[0] = 0;
                        goal[1] = 0;
                        diff = 2;
                    }
                }
                // direction is the drag offset at release and serves as the animation start. The
                // interpolator moves it to goal and adds the result to the touch-down point.
                setInterpolatorValues(direction, goal, (int) diff, operationDirection);
                bResetInterpolator = false;
                requestRenderer();
            }
        }

        return true;
    }
                                                
    /**
     * Hands the start, goal, diff code and direction to the drawing context with the current
     * duration. applyValues starts the animation on the next frame.
     */
    private void setInterpolatorValues(float[] down, float[] goal, final int diff, final int operationDirection) {
        if (mSvDrawingContext != null) {
            mSvDrawingContext.setInterpolatorValues(down, goal, duration(),
                    diff, operationDirection);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // An open magnifier takes scrolls to move its lens. OMF modes get normalized deltas, and
        // zoom pans only when the gesture began with a single pointer.
        if (mMagnifyView != null && mMagnifyView.getVisibility() == View.VISIBLE) {
            mMagnifyView.onScroll(e1, e2, distanceX, distanceY);
        }
        else if (isOmfMode()) {
            if (mSvDrawingContext != null && mSView != null) {
                mSvDrawingContext.onScroll((e2.getX()-e1.getX())/mSView.getWidth(), (e2.getY()-e1.getY())/mSView.getWidth());
            }
        }
        else if (inZoom()) {
            if (bInZoomingPan) {
                if (mSvDrawingContext != null && mSView != null) {
                    // Scroll distances are normalized per axis before panning.
                    mSvDrawingContext.scroll(distanceX / mSView.getWidth(), distanceY / mSView.getHeight());
                    requestRenderer();
                }
            }
        }
        else {
            if (mSvDrawingContext != null && mSView != null) {
                //default mode
                float down[] = {0, 0};
                float now[] = {0, 0};
                down[0] = e1.getX() / mSView.getWidth();
                down[1] = e1.getY() / mSView.getHeight();
                now[0] = e2.getX() / mSView.getWidth();
                now[1] = e2.getY() / mSView.getHeight();
                // Outside zoom and OMF, the drag follows the finger. down stays at the gesture
                // start and now tracks the current point.
                mSvDrawingContext.setDown(down);
                mSvDrawingContext.setNow(now);

                int pageDirection = mSvDrawingContext.getPageDirection();
                float diff = now[0] - down[0];

                if (isVerticalMove()) {
                    diff = now[1] - down[1];
                    pageDirection = 0;
                }


                // Locks the operation direction once the drag passes 0.01 of the view. For
                // example, a rightward drag of 0.05 in left-to-right order locks direction 2
                // (backward). The lock holds until the next onDown, so turning back mid-drag does
                // not flip it.
                if (!bOperationDirectionSet) {
                    if (diff > mThresholdAnimationX) {
                        if (pageDirection == 0)
                            mSvDrawingContext.setOperationDirection(2);
                        else
                            mSvDrawingContext.setOperationDirection(1);
                        bOperationDirectionSet = true;
                    }
                    else if (diff < -mThresholdAnimationX) {
                        if (pageDirection == 0)
                            mSvDrawingContext.setOperationDirection(1);
                        else
                            mSvDrawingContext.setOperationDirection(2);
                        bOperationDirectionSet = true;
                    }
                    else
                        mSvDrawingContext.setOperationDirection(0);
                }
                requestRenderer();
            }
        }
        return true;
    }

    @Override
    public boolean onLongPressScrollUp(MotionEvent e1, MotionEvent e2) {
        if (mMagnifyView != null) {
            mMagnifyView.onSingleTapUp(e1);
        }
        return true;
    }

    @Override
    public boolean onScrollUp(MotionEvent e1, MotionEvent e2) {

        // At release the drag either commits or snaps back. Beyond ±0.1 it commits with goal ±1
        // and diff 1. Between ±0.01 and ±0.1 it keeps the direction but snaps back to 0 with diff
        // 2. Within ±0.01 it sets direction 0 and snaps back. For example, -0.15 in left-to-right
        // order commits forward, and -0.05 snaps back.
        if (mSvDrawingContext != null  && mSView != null) {
            if (isOmfMode()) {
                mSvDrawingContext.onScrollUp((e2.getX() - e1.getX()) / mSView.getWidth(), (e2.getY() - e1.getY()) / mSView.getWidth());
            }
            else if (!inZoom()) {
                float down[] = {0, 0};
                float now[] = {0, 0};
                down[0] = e1.getX() / mSView.getWidth();
                down[1] = e1.getY() / mSView.getHeight();
                now[0] = e2.getX() / mSView.getWidth();
                now[1] = e2.getY() / mSView.getHeight();

                int pageDirection = mSvDrawingContext.getPageDirection();

                float diff = now[0] - down[0];

                if (isVerticalMove()) {
                    pageDirection = 0;
                    diff = now[1] - down[1];
                }

                float direction[] = {now[0] - down[0], now[1] - down[1]};
                float goal[] = {0, 0};

                int operationDirection;

                if (diff > mThresholdAnimationX) {
                    if (pageDirection == 0) {
                        operationDirection = 2;
                    } else {
                        operationDirection = 1;
                    }
                    if (diff > mThresholdTurnX) {
                        diff = 1;
                        if (isVerticalMove())
                            goal[1] = 1.0f;
                        else
                            goal[0] = 1.f;
                    } else {
                        diff = 2;
                        goal[0] = 0;
                        goal[1] = 0;
                    }
                } else if (diff < -mThresholdAnimationX) {
                    if (pageDirection == 0) {
                        operationDirection = 1;
                    } else {
                        operationDirection = 2;
                    }
                    if (diff < -mThresholdTurnX) {
                        diff = 1;
                        if (isVerticalMove())
                            goal[1] = -1.0f;
                        else
                            goal[0] = -1.f;
                    } else {
                        goal[0] = 0;
                        goal[1] = 0;
                        diff = 2;
                    }
                } else {
                    diff = 2;
                    operationDirection = 0;
                }

                // When the renderer demands a strict direction, a release whose direction differs
                // from the one locked during the scroll is forced to snap back.
                if (operationDirection != mSvDrawingContext.getOperation().direction()
                        && mRendererFunction.isStrictDirection(mSvDrawingContext)) {
                    diff = 2;
                    goal[0] = 0;
                    goal[1] = 0;
                }

                setInterpolatorValues(direction, goal, (int) diff, operationDirection);
                bResetInterpolator = false;
            }
        }
        requestRenderer();
        return true;
    }

    @Override
    public boolean  onSingleTap(final MotionEvent e) {
        // Tap handling runs in priority order. The drawing context first gets the tap (for example
        // links), then an edge tap turns the page, and otherwise the overlay UI is toggled on the
        // UI thread. Every handled tap requests a frame.
        boolean bEventProcessed = false;
        if (mSvDrawingContext != null) {
            bEventProcessed = mSvDrawingContext.onTap(e.getX(), e.getY(), this);
        }

        if (!bEventProcessed) {
            int i = detectTapShiftArea(e);
            bEventProcessed = tapShift(i);
        }
        if (!bEventProcessed && mReaderActivity != null) {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    mReaderActivity.onToggleOverlayUx(0);
                }
            });
            bEventProcessed = true;
        }

        if (bEventProcessed)
            requestRenderer();

        return bEventProcessed;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        // In the normal mode a double tap leaves zoom when zoomed, turns the page on an edge area,
        // and otherwise passes the event to initByDoubleTap.
        if (mSvDrawingContext != null) {
            if (isOmfMode()) {
                if (mSvDrawingContext != null && mSView != null) {
                    mSvDrawingContext.onDoubleTap(e.getX()/mSView.getWidth(), e.getY()/mSView.getWidth() );
                }
            }
            else {
                if (inZoom()) {
                    escapeFromZoomingMode();
                }
                else {
                    int i = detectTapShiftArea(e);
                    if (i != kTapNoMove) {
                        tapShift(i);
                    }
                    else {
                        mSvDrawingContext.initByDoubleTap(e);
                    }
                }
            }
            requestRenderer();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // OMF modes get the normalized touch point. While zoomed, only a single-pointer down
        // allows panning. Otherwise a running animation is set to finish, the direction lock is
        // released, and down and now both start at the touch point.
        if (mSvDrawingContext != null) {
            if (isOmfMode()) {
                if (mSvDrawingContext != null && mSView != null) {
                    mSvDrawingContext.onDown(e.getX()/mSView.getWidth(), e.getY()/mSView.getHeight());
                }
            }
            else {
                if (inZoom()) {
                    bInZoomingPan = (e.getPointerCount() == 1);
                }
                else {
                    if (bDoAnimation)
                        bResetInterpolator = true;

                    mSvDrawingContext.setOperationDirection(0);
                    mSvDrawingContext.setOperationAttitude(2);
                    if (mSView != null) {
                        float[] down = {0, 0};
                        float[] now = {0, 0};
                        down[0] = e.getX() / mSView.getWidth();
                        down[1] = e.getY() / mSView.getHeight();
                        now[0] = e.getX() / mSView.getWidth();
                        now[1] = e.getY() / mSView.getHeight();
                        mSvDrawingContext.setRequestResetRenderer(true);

                        mSvDrawingContext.setDown(down);
                        mSvDrawingContext.setNow(now);
                    }
                    bOperationDirectionSet = false;
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Long presses that overlap a pinch or a multi-touch are dropped, so the magnifier does
        // not open mid-gesture.
        if (mMotionEventHandler.isScaleInProgress() || mMotionEventHandler.isMultiTouch()) {
            Logger.log("Cancel onLongPress");
            return;
        }
        else {
            Logger.log("onLongPress %s", e.toString());
        }
        if (mEpubPackage != null && mEpubPackage.getSetting().enableMagnify()) {
            if (mSView != null && mMagnifyView != null) {
                float x = e.getX() / mSView.getWidth();
                float y = e.getY() / mSView.getHeight();
                // The magnifier callbacks only set flags and focus. onDrawFrame does the GL
                // capture and drawing on the GL thread.
                mMagnifyView.show(x, y, new IExtensionView.ICallback() {
                    @Override
                    public void onOpen(float focusX, float focusY) {
                        bInitMagnify = true;
                        onMagnify(focusX, focusY);
                    }

                    @Override
                    public void onMagnify(float focusX, float focusY) {
                        mMagnifyFocusX = focusX;
                        mMagnifyFocusY = focusY;
                        requestRenderer();
                    }

                    @Override
                    public void onClose() {
                        bQuitMagnify = true;

                        requestRenderer();
                    }
                });
            }
        } else {
            Logger.log("magnify feature is disabled.");
        }
    }

    @Override
    public boolean onLongPressScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mMagnifyView != null) {
            return mMagnifyView.onScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    @Override
    public boolean onLongPressUp(MotionEvent e1, MotionEvent e2) {
        if (mMagnifyView != null) {
            mMagnifyView.onSingleTapUp(e1);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean intercept = false;
        Logger.log("onScale");
        // OMF modes scale around the normalized focus point. It is pinned to the centre (0.5, 0.5)
        // when the application ignores focus in quick zooming and the detector is in anchored
        // double-tap scale mode. Other modes give the detector to the context's scaling methods
        // and always intercept.
        if (mSvDrawingContext != null && mSView != null) {
            if (isOmfMode()) {
                //omf
                float pivotX = detector.getFocusX() / mSView.getWidth();
                float pivotY = detector.getFocusY() / mSView.getHeight();
                if (mApplication.ignoreFocusInQuickZooming()
                        && detector instanceof IMyScaleGestureDetectorExt
                        && ((IMyScaleGestureDetectorExt) detector).inAnchoredScaleModeDoubleTap()) {
                    pivotX = 0.5f;
                    pivotY = 0.5f;
                }
                intercept = mSvDrawingContext.onScale(detector.getScaleFactor(), pivotX, pivotY);
            }
            else {
                mSvDrawingContext.scalingApplyGesture(detector);
                mSView.invalidate();
                intercept = true;
            }
            requestRenderer();
        }
        return intercept;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        boolean intercept = false;
        Logger.log("onScaleBegin");
        if (mSvDrawingContext != null && mSView != null) {
            if (isOmfMode()) {
                //omf
                float pivotX = detector.getFocusX() / mSView.getWidth();
                float pivotY = detector.getFocusY() / mSView.getHeight();
                if (mApplication.ignoreFocusInQuickZooming()
                        && detector instanceof IMyScaleGestureDetectorExt
                        && ((IMyScaleGestureDetectorExt) detector).inAnchoredScaleModeDoubleTap()) {
                    pivotX = 0.5f;
                    pivotY = 0.5f;
                }
                intercept = mSvDrawingContext.onScaleBegin(detector.getScaleFactor(), pivotX, pivotY);
            }
            else {

                mSvDrawingContext.scalingInitPivot(detector);
                mSView.invalidate();
                intercept = true;
            }
            requestRenderer();
        }
        return intercept;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Logger.log("onScaleEnd");
        if (mSvDrawingContext != null && mSView != null) {
            if (isOmfMode()) {
                float pivotX = detector.getFocusX() / mSView.getWidth();
                float pivotY = detector.getFocusY() / mSView.getHeight();
                if (mApplication.ignoreFocusInQuickZooming()
                        && detector instanceof IMyScaleGestureDetectorExt
                        && ((IMyScaleGestureDetectorExt) detector).inAnchoredScaleModeDoubleTap()) {
                    pivotX = 0.5f;
                    pivotY = 0.5f;
                }
                mSvDrawingContext.onScaleEnd(detector.getScaleFactor(), pivotX, pivotY);
            }
            else {
                mSvDrawingContext.scalingDone(detector);
                mSView.invalidate();
            }
            requestRenderer();
        }
    }

    @Override
    public void jumpToCfi(String cfi) {
        if (mSvDrawingContext != null) {
            jump(mSvDrawingContext.getPage(cfi), new ISvDrawingContext.IJumpLambda() {
                @Override
                public void onCompleted(boolean succeeded, @Nullable String cfi, @Nullable ISvPage page) {
                    if (succeeded && !TextUtils.isEmpty(cfi)) {
                        mHistoryManager.push(cfi);
                    }
                }
            });
            requestRenderer();
        }
    }

    @Override
    public void requestSearchFeature(ISearchFeature.ICallback callback) {
        // No search feature exists in this view, so the callback gets null right away.
        if (callback != null)
            callback.onInitialized(null);
    }

    @Override
    public void terminateSearchOperation(ISearchFeature feature) {
    }

    @Override
    public void jumpToUrl(String url) {
        jumpToUrl(url, null);
    }

    @Override
    public void jumpToUrl(final String url, @Nullable final IJumpToUrlLambda callback) {
        if (mSvDrawingContext != null) {
            if (!TextUtils.isEmpty(url)) {
                final Uri uri = Uri.parse(url);
                final ISvPage page = mSvDrawingContext.getPage(uri);
                if (page != null) {
                    jump(page, new ISvDrawingContext.IJumpLambda() {
                        @Override
                        public void onCompleted(boolean succeeded, @Nullable String cfi, @Nullable ISvPage page) {
                            if (succeeded && !TextUtils.isEmpty(cfi)) {
                                mHistoryManager.push(cfi);
                            }
                            if (callback != null) {
                                callback.onResult(succeeded, false, uri);
                            }
                        }
                    });
                }
                else if (callback != null && uri != null) {
                    if (mEpubPackage != null && mEpubPackage.isVirtualPath(uri.getPath())) {
                        callback.onResult(false, false, uri);
                    }
                    else {
                        callback.onResult(false, true, uri);
                    }
                }
            }
        }
    }

    @Override
    public String getCurrentReadingPosition(@Nullable final ICurrentReadingPositionLambda callback) {
        String cfi = null;
        JSONObject status = null;
        if (mSvDrawingContext != null) {
            if (mEpubPackage != null) {
                status = mSvDrawingContext.saveMediaPlayerStatus();
            }
            IPageData[] pageData = mSvDrawingContext.getPageData();
            IPageData lowerPageData = pageData[1];
            if (lowerPageData != null && lowerPageData instanceof ISvPageData) {
                cfi = ((ISvPageData) lowerPageData).getLowerPageTopCfi();
            }
            if (callback != null) {
                final String _cfi = cfi;
                final JSONObject _mediaPlayerStatus = status;
                takeAScreenShot(new IScreenShotCallback() {
                    @Override
                    public void onScreenShot(Bitmap bitmap) {
                        callback.onResult(_cfi, bitmap, _mediaPlayerStatus != null ? _mediaPlayerStatus.toString() : null );
                    }
                });
            }
        }
        return cfi;
    }
    
    @Override
    public void jumpToPage(int page) {
        if (mSvDrawingContext != null) {
            jump(mSvDrawingContext.getPage(page), new ISvDrawingContext.IJumpLambda() {
                @Override
                public void onCompleted(boolean succeeded, @Nullable String cfi, @Nullable ISvPage page) {
                    if (succeeded && !TextUtils.isEmpty(cfi)) {
                        mHistoryManager.push(cfi);
                    }
                }
            });
            requestRenderer();
        }
    }

    /**
     * Jumps only to a different page id than the current page. It first takes a screenshot so the
     * loading dialog can show the old page, then jumps on the UI thread. A null page, missing page
     * data or the same page completes with false. When no activity is attached it returns without
     * jumping or calling back.
     */
    private void jump(@Nullable final ISvPage page, @Nullable final ISvDrawingContext.IJumpLambda callback) {
        if (mSvDrawingContext != null && page != null) {
            ISvPageData svPageData = mSvDrawingContext.getCurrentSvPageData();
            if (svPageData != null && page.getPageId() != svPageData.getSvPage().getPageId()) {
                if (mReaderActivity != null) {
                    takeAScreenShot(new IScreenShotCallback() {
                        @Override
                        public void onScreenShot(final Bitmap bitmap) {
                            if (mSView != null) {
                                mSView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mReaderActivity.showLoadingDialog(true, bitmap != null, bitmap);
                                        mSvDrawingContext.jump(page, callback);
                                        requestRenderer();
                                    }
                                });
                            }
                        }
                    });
                }
                return;
            }
        }
        if (callback != null) {
            callback.onCompleted(false, null, null);
        }
    }

    /**
     * ISvDrawingContextRef
     */
    @Override
    @Nullable
    public ISvDrawingContext getDrawingContext() {
        return mSvDrawingContext;
    }

    @Override
    public void onPageChanged() {
        if (mReaderActivity != null) {
            if (mSvDrawingContext != null) {
                final ISvPageData pageData = mSvDrawingContext.getCurrentSvPageData();
                if (pageData != null && mSView != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            mReaderActivity.showLoadingDialog(false, false, null);
                            mReaderActivity.onSetTotalPageCounts(mSvDrawingContext.getMaxPageNumber());
                            mReaderActivity.onSetCurrentPageInfo(pageData);
                        }
                    });
                }
            }
            if (mRendererFunction != null && mRendererFunction.notifyPageChanged(mSvDrawingContext)) {
                requestRenderer();
            }
        }
    }

    @Override
    public void onPageTurnCompleted(final int pageTurnResult) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mReaderActivity != null) {
                    mReaderActivity.onPageTurnCompleted(pageTurnResult);
                }
            }
        });
    }

    @Override
    public void onExternalLinkTapped(String url) {
        if (mReaderActivity != null) {
            mReaderActivity.onExternalLinkTapped(url);
        }
    }

    @Override
    public void onInternalLinkTapped(String url) {
        if (mReaderActivity != null) {
            mReaderActivity.onInternalLinkTapped(url, 0);
        }
    }
    
    
    //-- Rendering with OpenGL
    private void initTextures() {
        // Must run on the GL thread. It creates three texture names: two hold the left and right
        // dog-ear bitmaps shared by every page texture, and the third becomes the magnifier
        // capture target.
        if (mSvDrawingContext != null) {
            IPageTexture[] pageTextures = mSvDrawingContext.getPageTextures();
            int[] glTextures = new int[3];
            glTextures[0] = -1;
            glTextures[1] = -1;
            glTextures[2] = -1;
            GLES20.glGenTextures(3, glTextures, 0);
            GlTexture leftTexture   = GlTexture.createWithBitmap(glTextures[0]
                    , BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_dogear_left));
            GlTexture rightTexture  = GlTexture.createWithBitmap(glTextures[1]
                    , BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_dogear_right));
            for (int i = 0; i < pageTextures.length; ++i) {
                pageTextures[i] = SvPageTexture.newInstance(getContext(), leftTexture, rightTexture);
            }
            mMagnifyTextureName = glTextures[2];
        }
    }
    
    @Override
    public void requestRender() {

        requestRenderer();
    }

    /**
     * Wakes the GL thread for one frame. It does nothing before onCreateView finds the SView.
     */
    private void requestRenderer() {
        if (mSView != null)
            mSView.requestRender();
    }

    public interface InitMagnifyTextureCallback {
        void onCompleted();
    }

    private void initMagnifyTexture(InitMagnifyTextureCallback callback) {
        callback.onCompleted();
    }

    @Nullable
    private ExecutorService mLoadExecutor = null;

    /**
     * Draws one texture over the whole viewport, as used for the startup page image.
     */
    public static class DrawTextureProgram extends GlShaderProgram
    {
        private final static String vertexShader =
                  "precision highp float;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec2 aTexCoord;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main(){\n"
                + "  gl_Position = aPosition;\n"
                + "  vTexCoord = aTexCoord;\n"
                + "}\n";
        private final static String fragmentShader =
                  "precision highp float;\n"
                + "uniform sampler2D uTex;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main(){\n"
                + "  gl_FragColor = texture2D(uTex,vTexCoord);\n"
                + "}\n";
        /**
         * Field initializers run after the superclass constructor, so these lookups happen after
         * super(vertexShader, fragmentShader).
         */
        int    aPosition = getAttribLocation("aPosition");
        int    aTexCoord = getAttribLocation("aTexCoord");
        int    uTex      = getUniformLocation("uTex");

        /**
         * Shared by all instances, and each constructor overwrites them with the same quad.
         */
        static FloatBuffer  position = null;
        static FloatBuffer  texCoord = null;

        public DrawTextureProgram() {
            super(vertexShader, fragmentShader);
            // Full-viewport quad as a triangle strip: bottom-left, top-left, bottom-right,
            // top-right.
            float pos[] = new float[]{
                    -1,-1,0,
                    -1, 1,0,
                     1,-1,0,
                     1, 1,0,
            };
            position = BufferUtils.toFloatBuffer(pos);
            // V is flipped against the positions (bottom-left samples v=1), so the bitmap's first
            // row shows at the top of the screen.
            float texc[] = new float[]{
                    0,1,
                    0,0,
                    1,1,
                    1,0,
            };
            texCoord = BufferUtils.toFloatBuffer(texc);
        }

        public void draw(Texture texture) {
            if (position != null && texCoord != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
                useProgram();
                GLES20.glEnableVertexAttribArray(aPosition);
                // Stride 12 is three 4-byte floats per vertex. The tex-coord stride of 8 is two
                // floats.
                GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 12, position);
                GLES20.glEnableVertexAttribArray(aTexCoord);
                GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 8, texCoord);
                GLES20.glUniform1i(uTex, 0);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glDisableVertexAttribArray(aPosition);
                GLES20.glDisableVertexAttribArray(aTexCoord);
            }
        }

    }

    private void initStartupTexture() {

        // Builds the startup texture only when onStart popped a live bitmap. Its size is kept so
        // onDrawFrame can skip it when the surface size differs.
        if (mStartupBitmap != null && !mStartupBitmap.isRecycled()) {
            int[] glTextures = new int[1];
            glTextures[0] = -1;
            GLES20.glGenTextures(1, glTextures, 0);
            mStartupTexture = GlTexture.createWithBitmap(glTextures[0], mStartupBitmap);
            mStartupTextureWidth = mStartupBitmap.getWidth();
            mStartupTextureHeight = mStartupBitmap.getHeight();
            mDrawTextureProgram = new DrawTextureProgram();
        }
    }
    
    /**
     * Runs the task on the UI thread through the view. Without a view the task is dropped.
     */
    private void postCallback(@NonNull Runnable runnable) {
        if (mSView != null)
            mSView.post(runnable);
    }
    
    /**
     * Wall-clock milliseconds, shared by animation timing and frame pacing.
     */
    private long getTick() {
        return System.currentTimeMillis();
    }

    @Override
    public void setBookmark(final IEpubBookmark bookmark, final boolean val, final int i) {
        // Chooses which spine of the page holding the bookmark to mark. A centre spine always
        // wins. Otherwise i=0 picks the left spine in left-to-right order and the right spine in
        // right-to-left order, and i=1 the opposite. For example, right-to-left with i=0 marks the
        // right spine.
        Logger.log("setBookmark(%s)", bookmark.toString());
        if (mSvDrawingContext != null) {
            final String cfi      = bookmark.getStartCfi();
            ISvPage      svPage   = mSvDrawingContext.getPage(cfi);
            final int direction   = mSvDrawingContext.getPageDirection();
            if (svPage != null) {
                ISpine spine = null;
                if (svPage.getCenterSpine() != null)
                    spine = svPage.getCenterSpine();
                else if (i == 0) {
                    switch (direction) {
                        case 0:
                            spine = svPage.getLeftSpine();
                            break;
                        case 1:
                            spine = svPage.getRightSpine();
                            break;
                    }
                }
                else if (i == 1) {
                    switch (direction) {
                        case 0:
                            spine = svPage.getRightSpine();
                            break;
                        case 1:
                            spine = svPage.getLeftSpine();
                            break;
                    }
                }
                if (spine != null) {
                    mSvDrawingContext.mark(spine, val);
                    requestRenderer();
                }
            }
        }
    }

    @Override
    public void forceReloadMarkupStore() {
        if (mSvDrawingContext != null) {
            mSvDrawingContext.forceUpdatePages();
        }
    }

    /** ---------------------
     *   Mark up
     */
    @Override
    public void deleteMarkup(IEpubMarkup markOut) {
        // Clears the mark at the markup's start CFI and redraws; an empty CFI only redraws.
        Logger.log("deleteMarkup");
        if (markOut != null) {
            String cfi = markOut.getStartCfi();
            if (!TextUtils.isEmpty(cfi)) {
                if (mSvDrawingContext != null) {
                    mSvDrawingContext.mark(cfi, false);
                }
            }
            requestRenderer();
        }
    }

    @Override
    public void unsetHighlight() {

    }

    @Override
    public void setHighlight() {
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void getSelectedText(@NonNull ISelectedTextLambda lambda) {

    }

    @Override
    public void getSearchKeyword(@NonNull ISelectedTextLambda lambda) {

    }

    @Override
    public int getCurrentViewPosition() {
        // Same truncated percentage as onPause saves, for example page 37 of 120 gives 30, with
        // 100 on the last page. It returns -1 when there is no page info or the total is 0.
        int result = -1;
        if (mSvDrawingContext != null) {
            IEpubPageInfo pageInfo = mSvDrawingContext.getCurrentSvPageData();
            int total = mSvDrawingContext.getMaxPageNumber();
            if (pageInfo != null && total > 0) {
                int page = pageInfo.getCurrentPageNumber();
                if (pageInfo.isLastPage()) {
                    result = 100;
                }
                else {
                    result = page * 100 / total;
                }
            }
        }
        return result;
    }

    @Override
    public void setSearchResult(IEpubSearchResult[] result) {
    }

    @Override
    public void stopAllSounds() {
        // Only sets the flag. onStop then stops and closes the sound proxy instead of keeping
        // background playback.
        bCloseBackgroundPlaybackService = true;
    }
    
    public interface IScreenShotCallback {
        public void onScreenShot(Bitmap bitmap);
    }
    
    /**
     * Only one request is pending at a time; a second call before the next frame replaces the
     * callback. The callback runs on the GL thread.
     */
    public void takeAScreenShot(@Nullable IScreenShotCallback callback) {
        Logger.log("request take a screen shot!");
        mScreenShotCallback = callback;
        bTakeAScreenShot = true;
        requestRenderer();
    }

    @NonNull
    public static Fragment newInstance(@NonNull Context context, @NonNull String contentPath, @Nullable String startCfi) {
        // Returns the newer fragment when the application enables experimental feature 1, and this
        // fragment otherwise.
        if (context.getApplicationContext() instanceof IReaderApplication
                && ((IReaderApplication) context.getApplicationContext()).useExperimentalFeature(1)) {
            return Sv2Fragment.newInstance(contentPath, startCfi, 0);
        }
        return newInstance(contentPath, startCfi, 0);
    }
    
    @NonNull
    public static SvFragment newInstance(@NonNull String contentPath, @Nullable String startCfi, int requestNumber) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CONTENT_PATH, contentPath);
        bundle.putString(ARG_START_CFI, startCfi);
        bundle.putInt(ARG_REQUEST_NUMBER, requestNumber);
        SvFragment instance = new SvFragment();
        instance.setArguments(bundle);
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   implements sound controller.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void playSound(final IAudioElement audioElement) {
        // An audio element with an empty href pauses the current sound; otherwise playback starts
        // with a spec built from the book path.
        if ( mSoundProxy != null && audioElement != null && mEpubPackage != null) {
            String contentPath = mEpubPackage.getContentPath();
            if (!TextUtils.isEmpty(contentPath)) {
                if (TextUtils.isEmpty(audioElement.getHref())) {
                    mSoundProxy.pause();
                }
                else {
                    mSoundProxy.play(AudioSpec.newInstance(contentPath, audioElement));
                }
            }
        }
    }

    @Override
    public void playSoundAutoStart(final IAudioElement audioElement) {
        // Checks on the UI thread whether this href already plays, and asks the activity to start
        // it at its initial position only when it does not.
        if (mSoundProxy != null && audioElement != null) {
            if (mSView != null) {
                mSView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSoundProxy.isPlaying(audioElement.getHref(), new ISoundProxy.IPlayedCallback() {
                            @Override
                            public void onResult(ISoundProxy soundProxy, boolean isPlaying) {
                                if (mEpubPackage != null) {
                                    String contentPath = mEpubPackage.getContentPath();
                                    if (!TextUtils.isEmpty(contentPath) && !isPlaying) {
                                        int initPos = audioElement.getInitialPosition();
                                        AudioSpec spec = AudioSpec.newInstance(contentPath, audioElement);
                                        if (getContext() instanceof IReaderActivity) {
                                            ((IReaderActivity) getContext()).onStartAudioPlay(soundProxy,spec, false, initPos);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void playSoundResume(final IAudioElement audio, final IRdkMediaPlayerManager.IStatus status) {
        // Like auto-start, but a resume status with a start position other than -1 overrides the
        // element's initial position. For example, a saved position of 42000 becomes initPos
        // 42000.
        if (mSoundProxy != null && audio != null) {
            if (mSView != null) {
                mSView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSoundProxy.isPlaying(audio.getHref(), new ISoundProxy.IPlayedCallback() {
                            @Override
                            public void onResult(ISoundProxy soundProxy, boolean isPlaying) {
                                if (!isPlaying && mEpubPackage != null) {
                                    String contentPath = mEpubPackage.getContentPath();
                                    if (!TextUtils.isEmpty(contentPath)) {
                                        int initPos = audio.getInitialPosition();
                                        boolean isResume = status != null && status.isResume();
                                        if (isResume && status.startPos() != -1L) {
                                            initPos = (int) status.startPos();
                                        }
                                        AudioSpec spec = AudioSpec.newInstance(contentPath, audio);
                                        if (getContext() instanceof IReaderActivity) {
                                            ((IReaderActivity) getContext()).onStartAudioPlay(mSoundProxy, spec, isResume, initPos);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void stopSound(String s) {
        // The argument is not used; this stops whatever the proxy is playing, posted to the UI
        // thread.
        if (mSoundProxy != null) {
            if (mSView != null) {
                mSView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSoundProxy.stop();
                    }
                });
            }
        }
    }
    
    /**
     * Forwards an error code, path and DRM code to the state listener when one is attached.
     */
    private void notifyError(int code, String contentPath, int drmError) {
        if (mReaderStateListener != null) {
            mReaderStateListener.onError(code, contentPath, drmError);
        }
    }
    @Nullable
    private IReaderStateListener mReaderStateListener;

    @Nullable
    ThumbnailManager mThumbnailManager;

    public interface ISetupEpubPackageCallback {
        void onCompleted(IEpubPackage epubPackage);
    }
    
    @Override
    public int getThumbnailCount() {
        return mThumbnailManager != null ? mThumbnailManager.getImageCount() : 0;
    }

    @Nullable
    @Override
    public Bitmap getThumbnailImage(int width, int height, int index) {
        return mThumbnailManager != null
                ? mThumbnailManager.getThumbnail(width, height, index)
                : null;
    }

    private MotionEventHandler mMotionEventHandler;

    /**
     * History Manager
     */
    private IHistoryManager mHistoryManager = HistoryManager.newInstance();

    @Override
    public boolean hasHistory() {
        return !mHistoryManager.isEmpty();
    }
    @Override
    public void historyBack() {
        // Pops the last CFI and jumps there without a callback, so going back does not push the
        // entry again.
        if (mSvDrawingContext != null) {
            String cfi = mHistoryManager.pop();
            if (!TextUtils.isEmpty(cfi)) {
                ISvPage page = mSvDrawingContext.getPage(cfi);
                jump(page, null);
            }
        }
    }

    @Override
    public boolean beginSettings(ISettingsUX settingsUX) {
        // No settings UI is handled here, so settings are always allowed to begin.
        return true;
    }

    private MagnifyProgram mMagnifyProgram;
}
