/*
 * Holds the state that the page renderers share while drawing a book: a three-slot window of
 * previous, current and next page data, the zoom matrices and the texture window they produce,
 * interpolation and touch values, and the active transition effect and page layout option.
 * Event-side setters write t-prefixed pending fields, and the apply* methods copy them into the
 * live fields at the start of a drawing cycle; several of these pairs are synchronized. Page turns
 * are recorded with shift() and carried out by applyChangePageData(), which slides or rebuilds the
 * window through SvPageDataFactory and then sets up audio players for the new page. Gestures and
 * taps are handled here for the slide, peel, flip and fade effects, and are forwarded through
 * mEventCallback to the horizontal or vertical OMF renderer when one of those effects is active.
 */
package com.draratro.drbd.epubreader2.sview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubBookInfo;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.IMyScaleGestureDetectorExt;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.IPageRenderer;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.IResourceProvider;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.IMedia;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.opf.ISpineList;
import com.draratro.drbd.epubreader2.opf.ISvPage;
import com.draratro.drbd.epubreader2.renderer.IPageTexture;
import com.draratro.drbd.epubreader2.sview.area.ISvArea;
import com.draratro.drbd.epubreader2.sview.area.ISvAreaAudio;

import java.util.Iterator;
import java.util.Locale;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawing context shared by the page renderers.
 */
class SvDrawingContext implements ISvDrawingContext {

    /**
     * Lowest zoom level scale() allows; the zoom level is 1 divided by the span of the texture
     * window, so 1.0 shows the whole page width.
     */
    private static final float mMinScale = 1.0f;

    /**
     * Highest zoom level scale() allows; at 4.0 the drawing matrix spans a quarter of the texture,
     * so getScale() returns 0.25.
     */
    private static final float mMaxScale = 4.0f;

    /**
     * Results of deviceOrientation(); equal width and height count as portrait there.
     */
    private static final int kUnknown= -1, kPortrait = 0, kLandscape = 1;

    /**
     * When true, updateSettings() picks the vertical OMF effect whenever deviceOrientation() is
     * not kPortrait, kUnknown included, before the OMF option mode is consulted.
     */
    private static final boolean bDetectScreenOrientationForOmfOptionMode = true;

    // Callback set by setCallback().
    @Nullable
    private ISvDrawingContext.ICallback mCallback;

    // Callback receiving the event methods, e.g. onDoubleTap().
    @Nullable
    private ISvDrawingContext.IEventCallback mEventCallback;

    /**
     * Used for resources, the window service and the application object, and checked for Activity
     * in deviceOrientation().
     */
    private Context mContext;
    /**
     * Both OMF renderers stay null until initOmfHorizontalRenderer() and initOmfVerticalRenderer()
     * run; applyPageTransitionEffect(), onSurfaceCreated(), nextPosition() and onTap() call into
     * them when an OMF effect is active.
     */
    private SvOmfHorizontalRenderer mSvOmfHorizontalRenderer;
    private SvOmfVerticalRenderer mSvOmfVerticalRenderer;
    /**
     * Hands out page data by page id; applyChangePageData() gets from it and disposes the slot
     * that drops out when the window slides.
     */
    private SvPageDataFactory mPageDataFactory;
    /**
     * Three slots addressed by idxPrev, idxCurrent and idxNext; any slot may be null, for example
     * before the first applyChangePageData().
     */
    private ISvPageData mPageData[];
    // Position of prev, current and next in mPageData, in nutshell.
    private final int idxPrev = 0;
    private final int idxCurrent = 1;
    private final int idxNext = 2;
    /**
     * Screen size given to initScreenSize(); touch positions are divided by it to get focus
     * fractions and deviceOrientation() compares the two values, so both are 0 until that call.
     */
    private float mWidth;
    private float mHeight;
    /**
     * Projection times view matrix, built once by setupPvMatrix() in the constructor and handed
     * out by getPvMatrix().
     */
    private float mPV[] = {0,0,0,0,  0,0,0,0,  0,0,0,0,  0,0,0,0};
    /**
     * setLookAtM arguments: eye at (0,0,2), looking at (0,0,-2), with +y as up.
     */
    private float mCamera[] = { 0,0,2,  0,0,-2,  0,1,0 };

    /**
     * Live page direction; setEpubPackage() stores the package direction through
     * setPageDirection() and applyPageDirection() copies it here.
     */
    private int mPageDirection;
    // temporary, applied at the beginning of the next drawing cycle.
    private int tPageDirection;

    /**
     * Display density from the context's resources, read once in the constructor.
     */
    private float mDensity;

    /**
     * Live operation read by renderers through getOperation(); applyOperation() overwrites its
     * fields from tOperationAttitude and tOperationDirection.
     */
    private Operation operation = new Operation();
    private int tOperationAttitude;
    private int tOperationDirection;

    // remember start and goal points of interpolations,
    // and duration.
    // ip-prefixed variables are used in rendering procedure.
    // another set of variables, t-prefixed, are preserved
    // for setting values at the beginning of every rendering.
    private float ipStart[] = {0.0f, 0.0f};
    private float ipGoal[] = {0.0f, 0.0f};
    /**
     * Live current and pointer-down positions copied from tNow and tDown by applyPosition();
     * getNow() and getDown() return these arrays themselves.
     */
    private float now[] = { 0.0f, 0.0f };
    private float down[] = { 0.0f, 0.0f };

    // duration of animation.
    private long duration;
    /**
     * Pending duration written by setInterpolatorValues() and moved to duration by
     * applyInterpolatorValues().
     */
    private long tDuration;

    // interpolator decided operation attitude.
    private int mDecidedOperationAttitude;
    private int tDecidedOperationAttitude;

    // interpolator decided operation direction.
    private int mDecidedOperationDirection;
    private int tDecidedOperationDirection;

    // request to reset the renderer.
    private boolean bResetRenderer = false;

    // set by setInterpolatorValues(), consumed by applyInterpolatorValues().
    private boolean bSetInterpolatorValues = false;

    // values stored by setInterpolatorValues(), setNow() and setDown(),
    // copied at the beginning of the next rendering.
    private float tIpStart[] = { 0.0f, 0.0f };
    private float tIpGoal[] = { 0.0f, 0.0f };
    private float tNow[] = { 0.0f, 0.0f };
    private float tDown[] = { 0.0f, 0.0f };

    /**
     * CFI the page window is rebuilt from after cleanup(); applyChangePageData() resolves it to a
     * page id and falls back to page id 0 when no page matches.
     */
    @Nullable
    private String mStartCfi = null;
    /**
     * Key passed to getSpineList() and to the factory reset; holds ISpineList layout values such
     * as kSpreadOn, kSpreadOff, kOmfHorizontal or kOmfVertical, chosen by updateSettings() and
     * committed by applyPageOption().
     */
    private int mPageOption = 0;
    // temporary, applied at the beginning of the next drawing cycle.
    private int tPageOption;
    /**
     * Live transition effect, one of kSlide, kPeel, kFlip, kFade, kOmfHorizontal or kOmfVertical;
     * tPageTransitionEffect is the pending value that applyPageTransitionEffect() commits.
     */
    private int mPageTransitionEffect;
    private int tPageTransitionEffect;

    /**
     * Recomputed by setCanPeelState() on each canPeel() call; true when isSameViewport() finds the
     * facing viewports of the neighbour and the current page alike.
     */
    private boolean bCanPeelPrev;
    private boolean bCanPeelNext;

    // offsets of the matrices in matrix[].
    private final int kTentativeMatrix = 0;
    /**
     * Each of the three 4x4 matrices takes 16 floats; the drawing matrix is tentative times base,
     * where base holds the committed zoom and scroll and tentative the pinch in progress.
     */
    private final int kBaseMatrix = 16;
    private final int kDrawingMatrix = 32;
    private float matrix[] = new float[48];
    /**
     * Frame time stored by setCurrentTick() and passed to tap areas; lastTick is when
     * frameChange() last advanced a spine animation, starting at -1 so the first delay check can
     * pass.
     */
    private long currentTick;
    private long lastTick = -1L;

    /**
     * Visible window of the page texture as x0, y0, x1, y1 in texture units; the default covers
     * the whole texture, and updateDrawingMatrix() recomputes it from the drawing matrix.
     */
    private float mTexCoord[] = {0.0f, 0.0f, 1.0f, 1.0f};

    /**
     * True only after setupSpineList() built the spine list without an exception; cleanup() and
     * onStop() clear it.
     */
    private boolean bReady = false;

    /**
     * Saved player snapshot from restoreMediaPlayerStatus(); setupMediaPlayers() reads it for one
     * page and then clears it.
     */
    @Nullable
    private JSONObject mMediaPlayerStatus;

    /**
     * Set together with the media player manager and resource provider only when the application
     * context implements IReaderApplication; otherwise all three stay null.
     */
    private IReaderApplication mApplication;
    @Nullable
    private IRdkMediaPlayerManager mMediaPlayerManager;
    @Nullable
    private IResourceProvider mResourceProvider;

    @Nullable
    private IEpubPackage mEpubPackage;

    /**
     * Pending page turn set by shift(): 0 none, 1 next, 2 previous; applyChangePageData() resets
     * it to 0 once the current slot is filled.
     */
    private int mPageChangeRequest;
    /**
     * When true, applyChangePageData() resolves mStartCfi again and fetches all three slots from
     * the factory instead of sliding the existing ones.
     */
    private boolean bRefreshPageData;
    /**
     * Textures for the three slots; cleanup() resets every entry that is an SvPageTexture.
     */
    private IPageTexture mPageTextures[];
    /**
     * Spine-list id of the page in idxCurrent; -1 until the first applyChangePageData() resolves
     * mStartCfi.
     */
    private int mCurrentPageId;
    // guards against re-entering setupSpineList().
    private boolean bInSetup = false;
    /**
     * Lets at most one audio element auto-start per page; each accepted next or previous turn sets
     * it again, and it is cleared once a player is resumed or auto-started.
     */
    private boolean bCheckAutoStart = true;

    // private constructor.
    private SvDrawingContext(Context context) {
        mContext = context;
        mPageDataFactory = SvPageDataFactory.newInstance(mContext);
        mPageData = new ISvPageData[3];
        // The projection-view matrix depends only on the fixed camera, so it is built once here.
        setupPvMatrix();
        mDensity = mContext.getResources().getDisplayMetrics().density;
        bRefreshPageData = false;
        mPageTextures = new IPageTexture[3];
        // -1 makes the first applyChangePageData() resolve mStartCfi.
        mCurrentPageId = -1;
        // Identity matrices match the default mTexCoord covering the whole texture, so no
        // updateDrawingMatrix() call is needed here.
        Matrix.setIdentityM(matrix, kBaseMatrix);
        Matrix.setIdentityM(matrix, kTentativeMatrix);
        Matrix.setIdentityM(matrix, kDrawingMatrix);

        // The application services are taken only from an application context that implements
        // IReaderApplication.
        if ( context.getApplicationContext() instanceof IReaderApplication) {
            mApplication = (IReaderApplication)context.getApplicationContext();
            mMediaPlayerManager = mApplication.getMediaPlayerManager();
            mResourceProvider = mApplication.getResourceProvider();
        }
    }

    /**
     * Commits the pending page option. When it differs, the current page's lower top CFI becomes
     * the start CFI so the same content reopens in the new layout, and cleanup() rebuilds
     * everything; mPageOption is assigned first because cleanup() resets the factory with
     * getPageOption().
     */
    private void applyPageOption() {
        if (tPageOption != mPageOption) {
            mPageOption = tPageOption;
            IEpubPageInfo pageInfo = mPageData[idxCurrent];
            if (pageInfo != null) {
                mStartCfi = pageInfo.getLowerPageTopCfi();
            }
            cleanup();
        }
    }

    /**
     * Drops everything derived from the current layout: textures and zoom are reset, the factory
     * is reset for the current page option, and the two flags make the next applyChangePageData()
     * reload all three slots from mStartCfi and the renderer reset itself. mCurrentPageId is left
     * as is, since the refresh flag alone forces the CFI lookup.
     */
    private void cleanup() {
        bReady = false;

        // 1. reset PageTextures
        for (IPageTexture pageTexture : mPageTextures) {
            if (pageTexture instanceof SvPageTexture) ((SvPageTexture)pageTexture).reset();
        }
        // 2. reset tex coord.
        resetTexCoord();
        if (mPageDataFactory != null) mPageDataFactory.reset(0, 0, getPageOption());
        bRefreshPageData = true;
        setRequestResetRenderer(true);
    }

    /**
     * Uses the stored screen size once initScreenSize() has set both values, otherwise the decor
     * view of an Activity context; with neither it returns kUnknown. Example: 1080 x 1920 gives
     * kPortrait, 1920 x 1080 gives kLandscape.
     */
    private int deviceOrientation() {
        int rc = kUnknown;
        do {
            if (mWidth != 0 && mHeight != 0) {
                if (mWidth > mHeight) rc = kLandscape;
                else rc = kPortrait;
                break;
            }
            if (!(mContext instanceof Activity)) break;
            View decor = ((Activity)mContext).getWindow().getDecorView();
            if (decor.getWidth() > decor.getHeight()) rc = kLandscape;
            else rc = kPortrait;
        } while (false);
        return rc;
    }

    /**
     * Compares only widths and heights, not positions; the differences are squared, so the
     * negative signs of left minus right cancel. Example: widths 800 and 804 differ by 4, and 16
     * <= 25 counts as the same; 800 and 806 give 36, not the same. A null rectangle gives false.
     */
    private boolean isSameSize(RectF r1, RectF r2) {
        boolean rc = false;
        do {
            if (r1 == null || r2== null) break;
            float x1 = r1.left - r1.right;
            float y1 = r1.top - r1.bottom;
            float x2 = r2.left - r2.right;
            float y2 = r2.top - r2.bottom;
            // tolerate a difference of up to 5 in width and height.
            x1 = x1 - x2;
            y1 = y1 - y2;
            if ((x1 * x1) <= 25.0f &&
                (y1 * y1) <= 25.0f ) rc = true;
        } while (false);
        return rc;
    }

    /**
     * Both pages must exist and be valid. With a spread, the right viewport of p1 is compared with
     * the left viewport of p2, the two halves that meet during a turn; otherwise the two centre
     * viewports. Any other mix, such as a spread next to a single page, gives false.
     */
    private boolean isSameViewport(ISvPageData p1, ISvPageData p2) {
        boolean rc = false;
        do {
            if (p1 == null || !p1.isValid()) break;
            if (p2 == null || !p2.isValid()) break;
            // hasMultiviewport
            IEpubViewport v1 = p1.getViewport();
            IEpubViewport v2 = p2.getViewport();
            if (v1.getRightViewport() != null && v2.getLeftViewport() != null) {
                rc = isSameSize(v1.getRightViewport(), v2.getLeftViewport());
            } else
            if (v1.getCenterViewport() != null && v2.getCenterViewport() != null) {
                rc = isSameSize(v1.getCenterViewport(), v2.getCenterViewport());
            }
        } while (false);
        return rc;
    }

    static public SvDrawingContext newInstance(Context context) {
        return new SvDrawingContext(context);
    }

    /**
     * Formats a 4x4 matrix stored in OpenGL column-major order, row by row.
     *
     * @param msg - message to be attached to the first line.
     * @param p - prefix of each line.
     * @param m - matrix
     * @param base - offset of the matrix in m.
     *
     * @return - formatted string of matrix, likes below.
     *
     *     p [msg]
     *     p 0000 0000 0000 0000
     *     p 0000 0000 0000 0000
     *     p 0000 0000 0000 0000
     *     p 0000 0000 0000 0000
     *     p ---- ---- ---- ----
     */
    static private String printMatrix(String msg, String p, float[] m, int base) {
        // Column-major storage puts row r at base+r, base+r+4, base+r+8 and base+r+12, so the
        // translation in elements 12 to 14 shows in the last column.
        return String.format(Locale.US, "%s %s\n" +
                        "%s %.2f %.2f %.2f %.2f\n" +
                        "%s %.2f %.2f %.2f %.2f\n" +
                        "%s %.2f %.2f %.2f %.2f\n" +
                        "%s %.2f %.2f %.2f %.2f\n" +
                        "%s ---- ---- ---- ----",
                p, msg,
                p, m[base], m[base + 4], m[base + 8], m[base + 12],
                p, m[base + 1], m[base + 5], m[base + 9], m[base + 13],
                p, m[base + 2], m[base + 6], m[base + 10], m[base + 14],
                p, m[base + 3], m[base + 7], m[base + 11], m[base + 15],
                p);
    }

    /**
     * Scales the tentative matrix around the focus point.
     * The resulting scale is clamped to mMinScale..mMaxScale and the page is kept inside the screen.
     *
     * @param factor - scale factor, greater than 1.0f zooms in.
     * @param focusX - 0.0f (left side of the screen) -- 1.0f (right side of the screen)
     * @param focusY - 0.0f (upper side of the screen) -- 1.0f (bottom side of the screen)
     *
     */
    synchronized private void scale(float factor, float focusX, float focusY) {
        // The matrices hold the span of texture shown, so zooming in by a factor shrinks the span
        // by it; multiplying by the current tentative scale makes successive steps of one gesture
        // accumulate, while the tentative translation is rebuilt from the current focus. Example:
        // a first step of 2.0 on an identity tentative gives 0.5.
        factor = 1.0f / factor;
        factor *= matrix[kTentativeMatrix];

        // Zoom level the result would have; with base span 1 and factor 0.5 it is 2, inside 1..4.
        final float tentativeScale = 1.0f / (matrix[kBaseMatrix] * factor);

        // fx and fy become the focus in texture units: base offset plus base span times the screen
        // fraction. Example: base offset 0.25, span 0.5 and focus 0.5 give 0.5.
        float fx = 0.0f;
        float fy = 0.0f;

        // Clamping replaces the factor by the one that lands exactly on the limit: with base span
        // 1, a requested level of 8 gives factor 0.25, level 4; a level below 1 gives factor
        // 1/base, back to the whole page.
        if (tentativeScale > mMaxScale) factor = (1 / mMaxScale) / matrix[kBaseMatrix];
        if (tentativeScale < mMinScale) factor = 1 / matrix[kBaseMatrix];

        // focus point relative to the base matrix.
        fx = matrix[kBaseMatrix + 12] + matrix[kBaseMatrix] * focusX;
        fy = matrix[kBaseMatrix + 13] + matrix[kBaseMatrix] * focusY;

        // Translate, scale, translate back keeps the texel under the focus fixed; with focus 0.5
        // and factor 0.5 the offset becomes 0.25, so the window is 0.25 to 0.75.
        Matrix.setIdentityM(matrix, kTentativeMatrix);
        Matrix.translateM(matrix, kTentativeMatrix, fx, fy, 0.0f);
        Matrix.scaleM(matrix, kTentativeMatrix, factor, factor, 0.0f);
        Matrix.translateM(matrix, kTentativeMatrix, -fx, -fy, 0.0f);

        // re-calc bottom left
        {
            // Pushes the window back inside 0..1 on each axis; moving one edge can push the other
            // past its limit, so the checks repeat until nothing changes, at most five passes.
            int i = 5; // retry count. for avoiding fall into infinite loop.
            do {
                i--;
                boolean bModify = false;
                // The drawing offset, tentative span times base offset plus tentative offset, must
                // not go below 0.
                if (matrix[kTentativeMatrix + 12] < -matrix[kTentativeMatrix] * matrix[kBaseMatrix + 12]) {
                    matrix[kTentativeMatrix + 12] = -matrix[kTentativeMatrix] * matrix[kBaseMatrix + 12];
                    bModify = true;
                }
                if (matrix[kTentativeMatrix + 13] < -matrix[kTentativeMatrix] * matrix[kBaseMatrix + 13]) {
                    matrix[kTentativeMatrix + 13] = -matrix[kTentativeMatrix] * matrix[kBaseMatrix + 13];
                    bModify = true;
                }
                // Drawing offset plus drawing span, the far edge of the window, must not go above
                // 1; with base offset 0, span 0.5 and tentative offset 0.6 the offset is pulled
                // back to 0.5.
                if (matrix[kTentativeMatrix + 12] + (matrix[kTentativeMatrix] * matrix[kBaseMatrix + 12]) + (matrix[kBaseMatrix] * matrix[kTentativeMatrix]) > 1.0f) {
                    matrix[kTentativeMatrix + 12] = 1.0f - (matrix[kTentativeMatrix] * matrix[kBaseMatrix + 12]) - (matrix[kBaseMatrix] * matrix[kTentativeMatrix]);
                    bModify = true;
                }
                if (matrix[kTentativeMatrix + 13] + (matrix[kTentativeMatrix] * matrix[kBaseMatrix + 13]) + (matrix[kBaseMatrix] * matrix[kTentativeMatrix]) > 1.0f) {
                    matrix[kTentativeMatrix + 13] = 1.0f - (matrix[kTentativeMatrix] * matrix[kBaseMatrix + 13]) - (matrix[kBaseMatrix] * matrix[kTentativeMatrix]);
                    bModify = true;
                }
                if (!bModify) break;
            } while ( i > 0 );
        }

        // Rebuilds the drawing matrix and the texture window from the clamped tentative matrix.
        updateDrawingMatrix();
    }

    /**
     * Starts a pinch from the committed base: only the tentative matrix is cleared, so the drawing
     * matrix equals the base again.
     */
    synchronized private void scaleBegin(float factor, float focusX, float focusY) {
        Matrix.setIdentityM(matrix, kTentativeMatrix);
        updateDrawingMatrix();
    }

    /**
     * Commits the pinch: the drawing matrix already holds tentative times base, so copying it over
     * the base and clearing the tentative keeps the view unchanged; the copy has to come before
     * the reset or the pinch would be lost.
     */
    synchronized private void scaleEnd(float factor, float focusX, float focusY) {
        // 1. base plus tentative.
        System.arraycopy(matrix, kDrawingMatrix, matrix, kBaseMatrix, 16);

        // 2. reset tentative.
        Matrix.setIdentityM(matrix, kTentativeMatrix);

        // done.
        updateDrawingMatrix();
    }

    /**
     * Peel is only offered between pages whose facing viewports match. Package directions 0 and 1
     * compute the same pair of flags, -1 turns both off, and any other value or a missing package
     * leaves the previous flags unchanged.
     */
    private void setCanPeelState() {
        do {
            if (mEpubPackage == null) break;
            switch (mEpubPackage.getDirection()) {
                case 0:
                    bCanPeelPrev = isSameViewport(mPageData[0], mPageData[1]);
                    bCanPeelNext = isSameViewport(mPageData[1], mPageData[2]);
                    break;
                case 1:
                    bCanPeelPrev = isSameViewport(mPageData[0], mPageData[1]);
                    bCanPeelNext = isSameViewport(mPageData[1], mPageData[2]);
                    break;
                case -1:
                    // invalid direction.
                    bCanPeelPrev = false;
                    bCanPeelNext = false;
                    break;
                default:
                    break;
            }
        } while (false);
    }

    /**
     * Runs after each page change or refresh in two passes: players whose href is not an audio
     * area of the current page are stopped and removed, then each audio area is resumed from the
     * saved snapshot or considered for auto-start. Nothing happens while the current slot is empty
     * or without a player manager.
     */
    private void setupMediaPlayers() {
        Logger.log("setupMediaPlayers()");
        // stop media-player which the href isn't in current page.
        if ( mPageData[idxCurrent] != null && mMediaPlayerManager != null) {
            mMediaPlayerManager.foreach(new IRdkMediaPlayerManager.ILambda() {
                @Override
                public void execute(IRdkMediaPlayerManager manager, IRdkMediaPlayer mediaPlayer) {
                    // Returning from execute() keeps this player; the stop path is reached when
                    // its href is null or no audio area on the page carries the same href.
                    if (mediaPlayer == null) return;
                    // check current page.
                    do {
                        String playingId = mediaPlayer.getHref();
                        if (playingId == null) break;
                        for (ISvArea itr : mPageData[idxCurrent].getSvTapAreas()) {
                            if ((itr instanceof ISvAreaAudio)) {
                                Logger.log("SvAreaAudio %s", itr.toString());
                                String searchingId = ((ISvAreaAudio) itr).getAudioElement().getHref();
                                if (playingId.equals(searchingId)) return;
                            }
                        }
                    } while (false);
                    // in case of href isn't found at this current page.
                    if (mCallback != null) mCallback.stopSound(mediaPlayer.getAudioElementCfi());
                    // stopSound is reported with the element's CFI before the player leaves the
                    // manager.
                    mMediaPlayerManager.remove(mediaPlayer);
                }
            });

            // restore previous status and check auto-start
            for (ISvArea itr : mPageData[idxCurrent].getSvTapAreas()) {
                // A resume needs a saved status marked for resume and a callback; it clears the
                // snapshot and blocks any auto-start on the areas that follow.
                if ((itr instanceof ISvAreaAudio)) {
                    IAudioElement audioElement = ((ISvAreaAudio)itr).getAudioElement();
                    IRdkMediaPlayerManager.IStatus status = mMediaPlayerManager.getStatus(mMediaPlayerStatus, audioElement);
                    if (status != null && status.isResume()) {
                        if (mCallback != null) {
                            mMediaPlayerStatus = null;
                            mCallback.playSoundResume(audioElement, status);
                            bCheckAutoStart = false;
                        }
                    }
                    // These checks allow at most one auto-start per page; with two auto-start
                    // areas, only the first one met plays.
                    if (!bCheckAutoStart) continue;
                    // mEpubPackage is set whenever a current slot exists, because
                    // applyChangePageData() fills slots only after checking it.
                    if (!mEpubPackage.getSetting().enableAutoStart()) continue;
                    if (!audioElement.isAutoStart()) continue;
                    bCheckAutoStart = false;
                    if (mCallback != null) mCallback.playSoundAutoStart(audioElement);
                }
            }
            // The snapshot serves this page only, whether or not any area matched it.
            mMediaPlayerStatus = null;
        }
    }

    /**
     * Orthographic volume -1..1 on x and y with near 0.2 and far 10; the camera sits at z=2 facing
     * -z, so the page plane at z=0 lies 2 units away, inside that range.
     */
    private void setupPvMatrix() {
        float proj[] = { 0,0,0,0,  0,0,0,0,  0,0,0,0, 0,0,0,0 };
        float view[] = { 0,0,0,0,  0,0,0,0,  0,0,0,0, 0,0,0,0 };
        Matrix.orthoM(proj, 0, -1.0f, 1.0f, -1.0f, 1.0f, 0.2f, 10.0f);
        Matrix.setLookAtM(view, 0,
                mCamera[0], mCamera[1], mCamera[2], mCamera[3], mCamera[4], mCamera[5], mCamera[6], mCamera[7], mCamera[8]);
        Matrix.multiplyMM(mPV, 0, proj, 0, view, 0);
    }

    private void updateDrawingMatrix() {

        // The translation of the drawing matrix (elements 12 and 13) gives the window origin and
        // element 0, used for both axes because the zoom is uniform, gives the span. Example:
        // offset 0.25, 0.25 with span 0.5 gives 0.25, 0.25, 0.75, 0.75.
        Matrix.multiplyMM(matrix, kDrawingMatrix, matrix, kTentativeMatrix, matrix, kBaseMatrix);

        // recalculate tex coord.
        mTexCoord[0] = matrix[kDrawingMatrix + 12];
        mTexCoord[1] = matrix[kDrawingMatrix + 13];
        mTexCoord[2] = mTexCoord[0] + matrix[kDrawingMatrix];
        mTexCoord[3] = mTexCoord[1] + matrix[kDrawingMatrix];

    }

    /**
     * Called each frame to carry out a turn recorded by shift() or a refresh set by cleanup() or
     * setupSpineList(). It waits until the package's spine list for the current option exists and
     * is ready, then resolves the current id, updates the three slots, sets the first and last
     * flags, runs media setup and callbacks on change, and ticks tap areas. Returns true when a
     * render is needed.
     */
    @Override
    public boolean applyChangePageData(long currentTick) {
        boolean bNeedRender = false;
        do {
            if (mEpubPackage == null) break;
            ISpineList spineList = mEpubPackage.getSpineList(mPageOption);
            // spineList is null or not ready while it is being filled.
            if (spineList == null || !spineList.isReady()) {
                Logger.log("pageData not ready");
                break;
            }
            boolean bChanged = false;
            // A refresh or the very first call resolves mStartCfi, falling back to page id 0 for
            // an unknown CFI; this alone counts as a change.
            if ( bRefreshPageData || mCurrentPageId == -1 ) {
                ISvPage startPage = spineList.getSvPageByCfi(mStartCfi);
                if (startPage != null) {
                    mCurrentPageId = startPage.getPageId();
                } else {
                    Logger.log("startCfi isn't valid.");
                    mCurrentPageId = 0;
                }
                bChanged = true;
            }
            int currentId = mCurrentPageId;
            // Neighbour ids come from the spine list, -1 where none exists, and are taken before
            // the switch so the turn can be checked against them.
            int nextId = spineList.nextPageId(currentId);
            int prevId = spineList.prevPageId(currentId);
            // 前後の情報を更新する
            switch (mPageChangeRequest) {
                // No turn: slots are reloaded only on refresh and kept otherwise.
                case 0:
                    if (bRefreshPageData) {
                        mPageData[0] = mPageDataFactory.get(prevId);
                        mPageData[1] = mPageDataFactory.get(currentId);
                        mPageData[2] = mPageDataFactory.get(nextId);
                    }
                    break;
                case 1: // NEXT
                    // Example: slots hold ids 4, 5, 6 with current 5; a next turn makes 6 current
                    // and loads 7 as its next, while the data for 4 is disposed and 5 and 6 move
                    // down. With a refresh all three come fresh from the factory.
                    if (nextId != -1) {
                        bCheckAutoStart = true;
                        int nextNextId = spineList.nextPageId(nextId);
                        mCurrentPageId = nextId;
                        if (bRefreshPageData) {
                            mPageData[0] = mPageDataFactory.get(currentId);
                            mPageData[1] = mPageDataFactory.get(nextId);
                            mPageData[2] = mPageDataFactory.get(nextNextId);
                        } else {
                            mPageDataFactory.dispose(mPageData[0]);
                            mPageData[0] = mPageData[1];
                            mPageData[1] = mPageData[2];
                            mPageData[2] = mPageDataFactory.get(nextNextId);
                            bChanged = true;
                        }
                        // prevId and nextId now describe the new current page, for the first and
                        // last flags below.
                        prevId = currentId;
                        nextId = nextNextId;
                    } else {
                        // At the last page the turn is dropped; the current id stays and the slots
                        // change only on refresh.
                        if (bRefreshPageData) {
                            mPageData[0] = mPageDataFactory.get(prevId);
                            mPageData[1] = mPageDataFactory.get(currentId);
                            mPageData[2] = mPageDataFactory.get(nextId);
                        }
                    }
                    break;
                case 2: // PREV
                    // Mirror of the next case: ids 4, 5, 6 become 3, 4, 5 and the data for 6 is
                    // disposed.
                    if (prevId != -1) {
                        bCheckAutoStart = true;
                        int prevPrevId = spineList.prevPageId(prevId);
                        mCurrentPageId = prevId;
                        if (bRefreshPageData) {
                            mPageData[0] = mPageDataFactory.get(prevPrevId);
                            mPageData[1] = mPageDataFactory.get(prevId);
                            mPageData[2] = mPageDataFactory.get(currentId);
                        } else {
                            mPageDataFactory.dispose(mPageData[2]);
                            mPageData[2] = mPageData[1];
                            mPageData[1] = mPageData[0];
                            mPageData[0] = mPageDataFactory.get(prevPrevId);
                            bChanged = true;
                        }
                        prevId = prevPrevId;
                        nextId = currentId;
                    } else {
                        if (bRefreshPageData) {
                            mPageData[0] = mPageDataFactory.get(prevId);
                            mPageData[1] = mPageDataFactory.get(currentId);
                            mPageData[2] = mPageDataFactory.get(nextId);
                        }
                    }
                    break;
            }
            // 各ページ最初と最後だったらフラグを設定する。
            ISvPageData pageData = mPageData[idxCurrent];
            // Requests are cleared only once a current slot exists, so while it is null the same
            // turn or refresh is retried on the next call. The cast expects the factory's own
            // SvPageData type.
            if (pageData != null) {
                ((SvPageDataFactory.SvPageData) pageData).bFirstPage = prevId == -1;
                ((SvPageDataFactory.SvPageData) pageData).bLastPage = nextId == -1;
                // call callback method.
                if (bChanged || bRefreshPageData) {
                    // Media setup runs on a change or refresh, before the refresh flag is cleared.
                    Logger.log("#### PageChanged (equals to Spine Changed) idx:%d ####", idxCurrent);
                    setupMediaPlayers();
                }
                bRefreshPageData = false;
                mPageChangeRequest = 0;
                // A refresh also sets bChanged above, so it reports onPageChanged() and
                // onPageTurnCompleted(1) too.
                if (bChanged) {
                    if (mCallback != null) {
                        mCallback.onPageChanged();
                        mCallback.onPageTurnCompleted(1);
                    }
                    bNeedRender = true;
                }
                // Every tap area gets the tick; if any returns true a render is requested even
                // without a page change.
                for (ISvArea itr : mPageData[idxCurrent].getSvTapAreas()) {
                    if (itr.setTick(currentTick)) {
                        bNeedRender = true;
                    }
                }
            }
        } while (false);
        return bNeedRender;
    }

    /**
     * Takes the pending interpolation at most once per set: the flag is cleared here, so later
     * calls return false until setInterpolatorValues() runs again. It shares the lock with the
     * block in setInterpolatorValues(), so start, goal, duration and decisions are copied as one
     * set.
     */
    @Override
    synchronized public boolean applyInterpolatorValues() {
        boolean bRendered = false;
        if (bSetInterpolatorValues) {
            ipStart[0] = tIpStart[0];
            ipStart[1] = tIpStart[1];
            ipGoal[0] = tIpGoal[0];
            ipGoal[1] = tIpGoal[1];
            duration = tDuration;
            bSetInterpolatorValues = false;
            mDecidedOperationAttitude = tDecidedOperationAttitude;
            mDecidedOperationDirection = tDecidedOperationDirection;
            bRendered = true;
        }
        return bRendered;
    }

    /**
     * Copies the pending attitude and direction into the live operation at the start of a cycle.
     */
    @Override
    public void applyOperation() {
        operation.mAttitude = tOperationAttitude;
        operation.mDirection = tOperationDirection;
    }

    /**
     * Commits the pending transition effect; returns true when it changed, so the renderer gets
     * reset.
     */
    @Override
    public boolean applyPageTransitionEffect() {
        boolean setRequestResetRenderer = false;
        // even if OMF mode.
        // in landscape, prevent from drawing HORIZONTAL mode.
        if (
            tPageTransitionEffect == kOmfHorizontal &&
            mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            // The pending value itself is rewritten, so horizontal OMF stays replaced by vertical
            // OMF until a new effect is set.
            tPageTransitionEffect = kOmfVertical;
        }
        if (mPageTransitionEffect != tPageTransitionEffect) {
            // Entering or leaving an OMF effect, or moving between the two, commits the pending
            // page option; applyPageOption() rebuilds only when that option actually differs.
            if (mPageTransitionEffect == kOmfHorizontal ||
                    mPageTransitionEffect == kOmfVertical ||
                    tPageTransitionEffect == kOmfHorizontal ||
                    tPageTransitionEffect == kOmfVertical
            ) {
                applyPageOption();
            }
            mPageTransitionEffect = tPageTransitionEffect;
            setRequestResetRenderer = true;
            // Slide, peel, flip and fade handle gestures in this class, so the event callback is
            // cleared; the OMF effects re-init their renderer and receive the events, so the
            // matching init*Renderer() must have run before.
            switch (mPageTransitionEffect) {
                case kSlide:
                case kPeel:
                case kFlip:
                case kFade:
                    setEventCallback(null);
                    break;
                case kOmfHorizontal:
                    mSvOmfHorizontalRenderer.init();
                    setEventCallback(mSvOmfHorizontalRenderer);
                    break;
                case kOmfVertical:
                    mSvOmfVerticalRenderer.init();
                    setEventCallback(mSvOmfVerticalRenderer);
                    break;
            }
        }
        return setRequestResetRenderer;
    }

    @Override
    public void applyPosition() {
        // Copies the pending now and down positions into the live arrays returned by getNow() and
        // getDown().
        now[0] = tNow[0];
        now[1] = tNow[1];
        down[0] = tDown[0];
        down[1] = tDown[1];
    }

    /**
     * Direction 1 checks the next page and direction 2 the previous one; any other direction gives
     * false.
     */
    @Override
    public boolean canPeel() {
        setCanPeelState();
        return (operation.mDirection == 1 && bCanPeelNext) ||
                (operation.mDirection == 2 && bCanPeelPrev);
    }

    /**
     * Bit test against the extension flags of ReaderApplication; flag 4 against flags 6 gives
     * true, against 3 false. Any other application class gives 0 and so false.
     */
    @Override
    public boolean checkAppFlags(int flag) {
        int appFlags = 0;
        Context context = mContext.getApplicationContext();
        if (context instanceof ReaderApplication) {
            appFlags = ((ReaderApplication) context).getExtFlags();
        }
        return (flag & appFlags) != 0;
    }

    /**
     * Updates every loaded slot and then asks for a render.
     */
    @Override
    public void forceUpdatePages() {
        for (ISvPageData pageData : mPageData) {
            if (pageData != null) pageData.update();
        }
        requestRender();
    }

    /**
     * Advances animation frames of the current page's spines at most once per spine delay,
     * measured in ticks. With a centre spine, lastTick 1000 and delay 100 skip at tick 1100 and
     * advance at 1101. In a spread the left and right spines test the same lastTick, which is
     * updated after either one advances.
     */
    @Override
    public void frameChange(@NonNull ISvPageData pageData) {
        ISpine spineCenter = pageData.getSvPage().getCenterSpine();
        if( spineCenter != null ) {
            // Spines without an active animation leave lastTick untouched.
            if (!spineCenter.hasAnimation() || !spineCenter.isAnimationActive()) return;
            int delay = spineCenter.getDelay();
            if (lastTick + delay >= getCurrentTick()) return;
            spineCenter.advance();
            lastTick = getCurrentTick();
        } else {
            boolean bAdvanced = false;
            ISpine spineLeft = pageData.getSvPage().getLeftSpine();
            if( spineLeft != null && spineLeft.hasAnimation() && spineLeft.isAnimationActive() ) {
                int delay = spineLeft.getDelay();
                if ( lastTick + delay < getCurrentTick() ) {
                    bAdvanced = true;
                    spineLeft.advance();
                }
            }
            ISpine spineRight = pageData.getSvPage().getRightSpine();
            if( spineRight != null && spineRight.hasAnimation() && spineRight.isAnimationActive() ) {
                int delay = spineRight.getDelay();
                if ( lastTick + delay < getCurrentTick() ) {
                    spineRight.advance();
                    lastTick = getCurrentTick();
                    return;
                }
            }
            if ( bAdvanced ) {
                lastTick = getCurrentTick();
            }
        }
    }

    /**
     * Null until the current slot is filled.
     */
    @Override
    public String getCurrentCfi() {
        final IEpubPageInfo pageInfo = mPageData[idxCurrent];
        return (pageInfo == null) ? null: pageInfo.getLowerPageTopCfi();
    }

    @Override
    @Nullable
    public ISvPageData getCurrentSvPageData() {
        return mPageData[idxCurrent];
    }

    /**
     * -1 without a package or a spine list for the current option.
     */
    @Override
    public int getMaxPageNumber() {
        do {
            if (mEpubPackage == null) break;
            ISpineList spineList = mEpubPackage.getSpineList(mPageOption);
            if (spineList == null) break;
            return spineList.getMaxPageNumber();
        } while (false);
        return -1;
    }

    /**
     * Looks up the spine list of the current page option; null without a package or list.
     */
    @Override
    @Nullable
    public ISvPage getPage(int pageNo) {
        ISvPage page = null;
        do {
            if (mEpubPackage == null) break;
            ISpineList spineList = mEpubPackage.getSpineList(mPageOption);
            if (spineList == null) break;
            page = spineList.getPageByPageNumber(pageNo);
        } while (false);
        return page;
    }

    /**
     * Span of texture shown: 1 unzoomed, 0.5 at 2x zoom; onTap() multiplies tap positions by it.
     */
    @Override
    public float getScale() { return matrix[kDrawingMatrix]; }

    /**
     * Needs mApplication, which is set only when the application context implements
     * IReaderApplication.
     */
    @Override
    @NonNull
    public RectF getSystemTapArea() {
        return mApplication.getSystemTapArea();
    }

    /**
     * Writes the four window values x0, y0, x1, y1 into src starting at dstOffset, so src needs
     * four slots from there.
     */
    @Override
    public void getTexCoord(@NonNull float[] src, int dstOffset) {
        System.arraycopy(mTexCoord, 0, src, dstOffset, 4);
    }

    /**
     * A centre spine decides alone; otherwise true when either the left or right spine has an
     * animation. False while the current slot is empty.
     */
    @Override
    public boolean hasAnimation() {
        boolean rc = false;
        do {
            IPageData pageData = getPageData()[idxCurrent];
            if (!(pageData instanceof ISvPageData)) break;
            ISvPageData svPageData = (ISvPageData)pageData;
            ISpine spineCenter = svPageData.getSvPage().getCenterSpine();
            if (spineCenter != null) {
                rc = spineCenter.hasAnimation();
                break;
            }
            ISpine spineLeft = svPageData.getSvPage().getLeftSpine();
            if ( spineLeft != null ) rc = spineLeft.hasAnimation();
            ISpine spineRight = svPageData.getSvPage().getRightSpine();
            if ( spineRight != null ) rc |= spineRight.hasAnimation();
        } while (false);
        return rc;
    }

    /**
     *
     * Zooms in on double tap. With fit-to-page enabled, the page viewport is fitted to the screen,
     * otherwise the page is zoomed by 2 around the touched point.
     *
     * @param motionEvent - touch position from the upper-left corner (that is zero coordinate) to the point of user touched in `actual pixel` unit.
     *
     */
    @Override
    public void initByDoubleTap(MotionEvent motionEvent) {
        // Without a package or with fit-to-page off, any previous zoom is discarded and the page
        // is zoomed 2x around the touch; begin, scale and end run in one go so the result is
        // committed to the base matrix at once.
        if ((mEpubPackage == null) || !mEpubPackage.getSetting().useFitToPage()) {
            // 1. set matrix
            Matrix.setIdentityM(matrix, kBaseMatrix);
            Matrix.setIdentityM(matrix, kTentativeMatrix);
            // Touch position over screen size gives the 0..1 focus scale() expects; x 270 on a
            // width of 1080 gives 0.25.
            float focusX = motionEvent.getX() / mWidth;
            float focusY = motionEvent.getY() / mHeight;
            scaleBegin(2.0f, focusX, focusY);
            scale(2.0f, focusX, focusY);
            scaleEnd(2.0f, focusX, focusY);
        } else {
            do {
                ISvPageData pageData = getCurrentSvPageData();
                if (pageData == null) break;
                IEpubViewport viewport = pageData.getViewport();
                RectF center = viewport.getCenterViewport();
                // A single centred page is fitted by height, a spread below by width; the zoom
                // centres on the screen and goes through scale(), so it is clamped to 4x, and a
                // factor of 1 or less leaves the view unzoomed.
                if (center != null) {
                    Logger.log("Center:{%.2f %.2f %.2f %.2f}", center.left, center.top, center.right, center.bottom);
                    // 1. Set matrix.
                    Matrix.setIdentityM(matrix, kBaseMatrix);
                    Matrix.setIdentityM(matrix, kTentativeMatrix);

                    // Usable height is capped at 1.6 times the width. Example: width 1000 and
                    // height 2000 give 1600, and a viewport 800 high then gives factor 2.
                    float screenH = mHeight > mWidth * 1.6f ? mWidth * 1.6f : mHeight;
                    float f = screenH / (center.bottom - center.top);
                    if (f > 1.0f) {
                        scaleBegin(f, 0.5f, 0.5f);
                        scale(f, 0.5f, 0.5f);
                        scaleEnd(f, 0.5f, 0.5f);
                    }
                } else {
                    // Usable width is capped at 1.6 times the height, mirroring the single-page
                    // case.
                    float screenW = mWidth > mHeight * 1.6f ? mHeight * 1.6f : mWidth;
                    float leftEdge = 0.0f;
                    RectF left = viewport.getLeftViewport();
                    if (left != null) {
                        Logger.log("Left:{%.2f %.2f %.2f %.2f}", left.left, left.top, left.right, left.bottom);
                        leftEdge = left.left;
                    }
                    float rightEdge = 0.0f;
                    RectF right = viewport.getRightViewport();
                    if (right != null) {
                        Logger.log("Right:{%.2f %.2f %.2f %.2f}", right.left, right.top, right.right, right.bottom);
                        rightEdge = right.right;
                    }
                    // An edge of exactly 0 counts as absent; with both absent nothing is zoomed.
                    if (leftEdge == 0.0f && rightEdge == 0.0f) break;
                    // A missing edge is derived: without a left viewport the left edge mirrors the
                    // right one across screenW, and without a right one the right edge lies half a
                    // screen beyond the left edge. Example: screenW 1600, left edge 200 and no
                    // right viewport give right edge 1000 and factor 2.
                    if (leftEdge == 0.0f) leftEdge = screenW - rightEdge;
                    if (rightEdge == 0.0f) rightEdge = screenW / 2.0f + leftEdge;
                    float f = screenW / (rightEdge - leftEdge);
                    if (f > 1.0f) {
                        scaleBegin(f, 0.5f, 0.5f);
                        scale(f, 0.5f, 0.5f);
                        scaleEnd(f, 0.5f, 0.5f);
                    }
                }
            } while (false);
        }
    }

    /**
     * Creates and keeps the horizontal OMF renderer bound to this context; it has to exist before
     * that effect becomes active.
     */
    @Override
    public SvOmfHorizontalRenderer initOmfHorizontalRenderer() {
        mSvOmfHorizontalRenderer = SvOmfHorizontalRenderer.newInstance(mContext, this);
        return mSvOmfHorizontalRenderer;
    }

    /**
     * Creates and keeps the vertical OMF renderer bound to this context; it has to exist before
     * that effect becomes active.
     */
    @Override
    public SvOmfVerticalRenderer initOmfVerticalRenderer() {
        mSvOmfVerticalRenderer = SvOmfVerticalRenderer.newInstance(mContext, this);
        return mSvOmfVerticalRenderer;
    }

    /**
     * Stores the size and commits any pending page option, which rebuilds the pages when the
     * option changed.
     */
    @Override
    public void initScreenSize(float w, float h) {
        mWidth = w;
        mHeight = h;
        applyPageOption();
    }

    /**
     * Reloads from svPage's lower CFI through cleanup(), but only when its id differs from the
     * current one. The lambda receives whether that happened and the CFI shown before, the lower
     * top CFI or, if empty, the higher one; every OMF renderer that exists is then asked to show
     * the current page top.
     */
    @Override
    public void jump(
            @NonNull ISvPage svPage,
            @Nullable ISvDrawingContext.IJumpLambda jumpLambda
    ) {
        String cfi = null;
        boolean changed = false;
        IEpubPageInfo cur = getCurrentSvPageData();
        if (cur != null) {
            cfi = cur.getLowerPageTopCfi();
            if (TextUtils.isEmpty(cfi)) cfi = cur.getHigherPageTopCfi();
        }
        if (mCurrentPageId != svPage.getPageId()) {
            changed = true;
            mStartCfi = svPage.getLowerCfi();
            cleanup();
        }
        // call back region.
        if (jumpLambda != null) jumpLambda.onCompleted(changed, cfi, svPage);
        if (mSvOmfVerticalRenderer != null) mSvOmfVerticalRenderer.showCurrentPageTop(this);
        if (mSvOmfHorizontalRenderer != null) mSvOmfHorizontalRenderer.showCurrentPageTop(this);
    }

    /**
     * Marks through the factory and updates every loaded slot; unlike forceUpdatePages() no render
     * is requested.
     */
    @Override
    public void mark(ISpine spine, boolean marked) {
        mPageDataFactory.mark(spine, marked);
        for (ISvPageData pageData : mPageData) {
            if (pageData != null) pageData.update();
        }
    }

    /**
     * Only the OMF effects move position here; the other effects ignore the call.
     */
    @Override
    public void nextPosition(boolean bForward) {
        switch (mPageTransitionEffect) {
            case kOmfHorizontal:
                mSvOmfHorizontalRenderer.nextPosition(this, bForward);
                break;
            case kOmfVertical:
                mSvOmfVerticalRenderer.nextPosition(this, bForward);
                break;
        }
    }

    /**
     * This and the following event methods forward to mEventCallback, which
     * applyPageTransitionEffect() and onSurfaceCreated() set to the active OMF renderer and clear
     * for the other effects, so for those effects they return false.
     */
    @Override
    public boolean onDoubleTap(float x, float y) {
        if (mEventCallback != null) return mEventCallback.onDoubleTap(this, x, y);
        return false;
    }

    @Override
    public boolean onDown(float down, float y) {
        if (mEventCallback != null) return mEventCallback.onDown(this, down, y);
        return false;
    }

    @Override
    public boolean onFling(float velocityX, float velocityY, float e1x, float e1y) {
        if (mEventCallback != null) return mEventCallback.onFling(this, velocityX, velocityY, e1x, e1y);
        return false;
    }

    @Override
    public boolean onScale(float scaleFactor, float detectorx, float detectory) {
        if (mEventCallback != null) return mEventCallback.onScale(this, scaleFactor, detectorx, detectory);
        return false;
    }

    @Override
    public boolean onScaleBegin(float scaleFactor, float detectorx, float detectory) {
        if (mEventCallback != null) return mEventCallback.onScaleBegin(this, scaleFactor, detectorx, detectory);
        return false;
    }

    @Override
    public boolean onScaleEnd(float scaleFactor, float detectorx, float detectory) {
        if (mEventCallback != null) return mEventCallback.onScaleEnd(this, scaleFactor, detectorx, detectory);
        return false;
    }

    @Override
    public boolean onScroll(float velocityX, float velocityY) {
        if (mEventCallback != null) return mEventCallback.onScroll(this, velocityX, velocityY);
        return false;
    }

    @Override
    public boolean onScrollUp(float velocityX, float velocityY) {
        if (mEventCallback != null) return mEventCallback.onScrollUp(this, velocityX, velocityY);
        return false;
    }

    /**
     * Drops readiness and all layout state, so the next applyChangePageData() reloads the pages.
     */
    @Override
    public void onStop() {
        bReady = false;
        cleanup();
    }

    /**
     * Re-binds the event callback for the current effect after the drawing surface is created,
     * re-initialising the OMF renderer in use.
     */
    @Override
    public void onSurfaceCreated() {
        int mode = getPageTransitionEffect();
        switch (mode) {
            // same for all non-OMF modes.
            case kSlide:
            case kPeel:
            case kFlip:
            case kFade:
                setEventCallback(null);
                break;
            case kOmfHorizontal:
                mSvOmfHorizontalRenderer.init();
                setEventCallback(mSvOmfHorizontalRenderer);
                break;
            case kOmfVertical:
                mSvOmfVerticalRenderer.init();
                setEventCallback(mSvOmfVerticalRenderer);
                break;
            default:
                break;
        }
    }

    /**
     * For the non-OMF effects the tap is mapped into page coordinates under the current zoom and
     * handed to the first tap area containing it, and the page data is updated after a hit. OMF
     * effects give the tap to their renderer.
     */
    @Override
    public boolean onTap(float tapX, float tapY, @NonNull ISvDrawingContext.ICallback callback) {
        ISvPageData pageData = getCurrentSvPageData();
        if (pageData == null) return false;
        switch (getPageTransitionEffect()) {
            case kSlide:
            case kPeel:
            case kFlip:
            case kFade: {
                // Example: width 1000, window origin 0.25 and scale 0.5 turn a tap at 400 into 250
                // + 200 = 450.
                float baseX = (mTexCoord[0]) * getScreenWidth();
                float baseY = (mTexCoord[1]) * getScreenHeight();

                tapX = baseX + (tapX * getScale());
                tapY = baseY + (tapY * getScale());

                for (ISvArea a : pageData.getSvTapAreas()) {
                    if (a.contains(tapX, tapY)) {
                        boolean bResult = a.onTap(tapX, tapY, callback);
                        getCurrentSvPageData().update();
                        return bResult;
                    }
                }
                return false;
            }
            case kOmfHorizontal:
                return mSvOmfHorizontalRenderer.onTap(this, tapX, tapY, callback);
            case kOmfVertical:
                return mSvOmfVerticalRenderer.onTap(this, tapX, tapY, callback);
            default:
                return false;
        }
    }

    /**
     * This and requestRender() forward to the callback and do nothing without one.
     */
    @Override
    public void postPageTurnCompleted(int method) {
        if (mCallback != null) mCallback.onPageTurnCompleted(method);
    }

    @Override
    public void requestRender() {
        if (mCallback != null) mCallback.requestRender();
    }

    /**
     * Clears the pending positions; applyPosition() moves them into now and down.
     */
    @Override
    synchronized public void resetPosition() { tNow[0] = tNow[1] = tDown[0] = tDown[1] = 0f; }

    /**
     * Reset tex coord, tentative and base matrices.
     */
    @Override
    public void resetTexCoord() {
        // onPageTurnCompleted(4) is reported only when the view was zoomed before the reset and a
        // callback exists.
        if (getScale() != 1.0f && mCallback != null ) {
            mCallback.onPageTurnCompleted(4);
        }
        Matrix.setIdentityM(matrix, kTentativeMatrix);
        Matrix.setIdentityM(matrix, kBaseMatrix);
        updateDrawingMatrix();
    }

    /**
     * Restores the status of media players saved by saveMediaPlayerStatus().
     *
     * @param mediaplayerStatus - JSONObject containing the status of previous media-players.
     */
    @Override
    public void restoreMediaPlayerStatus(@Nullable JSONObject mediaplayerStatus) {
        do {
            try {
                if (mediaplayerStatus != null) {
                    mMediaPlayerStatus = mediaplayerStatus;
                    Logger.log("restoreMediaPlayerStatus: %s", mediaplayerStatus.toString(2));
                } else {
                    Logger.log("restoreMediaPlayerStatus: null");
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
            // The snapshot is stored whether or not formatting it for the log failed;
            // setupMediaPlayers() consumes it at the next page setup.
            mMediaPlayerStatus = mediaplayerStatus;
        } while (false);
    }

    /**
     * Saves and returns the status of media player. i.e, which media-player was playing
     * when this method is called.
     *
     * @return JSONObject containg the status of current media-players.
     */
    @Override
    @Nullable
    public JSONObject saveMediaPlayerStatus() {
        // Null without a player manager.
        JSONObject status = null;
        if (mMediaPlayerManager != null) {
            status = mMediaPlayerManager.saveStatus();
        }
        return status;
    }

    /**
     * Normalises the pinch focus to 0..1 of the screen and applies one scale step; the focus
     * becomes the screen centre when the application ignores focus in quick zooming and the
     * detector reports an anchored double-tap scale.
     */
    @Override
    public void scalingApplyGesture(ScaleGestureDetector detector) {
        Logger.log("scalingApplyGesture( ScaleGestureDetector )");
        float fx = detector.getFocusX() / mWidth;
        float fy = detector.getFocusY() / mHeight;
        if (
            mApplication.ignoreFocusInQuickZooming() &&
            detector instanceof IMyScaleGestureDetectorExt &&
            ((IMyScaleGestureDetectorExt)detector).inAnchoredScaleModeDoubleTap()
        ) {
            // fx, fy 0.5 = middle of the screen
            fx = fy = 0.5f;
        }
        scale(detector.getScaleFactor(), fx, fy);
    }

    /**
     * Same focus rules as scalingApplyGesture(); commits the pinch through scaleEnd().
     */
    @Override
    public void scalingDone(ScaleGestureDetector detector) {
        Logger.log("scalingDone( ScaleGestureDetector )");
        float fx = detector.getFocusX() / mWidth;
        float fy = detector.getFocusY() / mHeight;
        if (
            mApplication.ignoreFocusInQuickZooming() &&
            detector instanceof IMyScaleGestureDetectorExt &&
            ((IMyScaleGestureDetectorExt)detector).inAnchoredScaleModeDoubleTap()
        ) {
            // fx, fy 0.5 = middle of the screen
            fx = fy = 0.5f;
        }
        scaleEnd(detector.getScaleFactor(), fx, fy);
    }

    /**
     * Same focus rules as scalingApplyGesture(); starts the pinch through scaleBegin().
     */
    @Override
    public void scalingInitPivot(ScaleGestureDetector detector) {
        Logger.log("scalingInitPivot( ScaleGestureDetector )");
        float fx = detector.getFocusX() / mWidth;
        float fy = detector.getFocusY() / mHeight;
        if (
            mApplication.ignoreFocusInQuickZooming() &&
            detector instanceof IMyScaleGestureDetectorExt &&
            ((IMyScaleGestureDetectorExt)detector).inAnchoredScaleModeDoubleTap()
        ) {
            // fx, fy 0.5 = middle of the screen
            fx = fy = 0.5f;
        }
        scaleBegin(detector.getScaleFactor(), fx, fy);
    }

    /**
     * Moves the committed view: scroll is bounded by base span times the room left on each side,
     * any pinch in progress is dropped, and the base is translated by base span times scroll.
     * Example: span 0.5 and window 0.25 to 0.75 limit scrollX to -0.125..0.125, and 0.125 moves
     * the origin to 0.3125.
     */
    @Override
    synchronized public void scroll(float scrollX, float scrollY) {
        float maxScrollX = -matrix[kBaseMatrix] * mTexCoord[0];
        float minScrollX = matrix[kBaseMatrix] * (1 - mTexCoord[2]);

        float maxScrollY = -matrix[kBaseMatrix] * mTexCoord[1];
        float minScrollY = matrix[kBaseMatrix] * (1 - mTexCoord[3]);
        // The upper y bound is also capped at 1.
        minScrollY = minScrollY > 1.0f ? 1.0f : minScrollY;

        if (scrollX < maxScrollX) scrollX = maxScrollX;
        if (scrollX > minScrollX) scrollX = minScrollX;
        if (scrollY < maxScrollY) scrollY = maxScrollY;
        if (scrollY > minScrollY) scrollY = minScrollY;

        Matrix.setIdentityM(matrix, kTentativeMatrix);
        Matrix.translateM(matrix, kBaseMatrix, scrollX, scrollY, 0.0f);

        updateDrawingMatrix();
    }

    /**
     * A null, empty or different CFI triggers cleanup(); repeating the current non-empty start CFI
     * keeps the loaded pages.
     */
    @Override
    public void setCfi(@Nullable String cfi) {
        if (TextUtils.isEmpty(cfi) || !cfi.equals(mStartCfi)) {
            mStartCfi = cfi;
            cleanup();
        }
    }

    /**
     * Pending position; applyPosition() copies it into the live array.
     */
    @Override
    synchronized public void setDown(float[] val) { tDown[0] = val[0]; tDown[1] = val[1]; }

    /**
     * epubPackage must not be null, since it is logged and asked for its direction before the null
     * check. The page option chosen by updateSettings() is committed right away, and the factory
     * receives the package last.
     */
    @Override
    public void setEpubPackage(IEpubPackage epubPackage) {
        Logger.log("##### setEpubPackage %s", epubPackage.toString());
        mEpubPackage = epubPackage;
        setPageDirection(mEpubPackage.getDirection());
        applyPageDirection();
        if (mEpubPackage != null) {
            updateSettings(mEpubPackage.getSetting());
            applyPageOption();
        }
        mPageDataFactory.setEpubPackage(epubPackage);
    }

    /**
     * method to be called from event handler.
     *
     * @param ipStart - start point of the interpolator which will be newly created.
     * @param ipGoal - end point of the interpolator which will be newly created.
     * @param duration - duration of the interpolator which will be newly created.
     * @param decidedAttitude - attitude interpolator decided.
     * @param decidedDirection - direction interpolator decided.
     *
     */
    @Override
    public void setInterpolatorValues(
            float[] ipStart, float ipGoal[],
            long duration,
            int decidedAttitude,
            int decidedDirection
    ) {
        do {
            // With attitude 1, direction 1 on the last page reports onPageTurnCompleted(2) and
            // direction 2 on the first page reports 3; the values are stored either way.
            if (decidedAttitude == 1) {
                ISvPageData pageData = getCurrentSvPageData();
                if (pageData == null) break;
                switch(decidedDirection) {
                    case 1:
                        if (pageData.isLastPage()) {
                            // notify reaching the last page.
                            if (mCallback != null) {
                                mCallback.onPageTurnCompleted(2);
                            }
                        }
                        break;
                    case 2:
                        if (pageData.isFirstPage()) {
                            // notify reaching the first page.
                            if (mCallback != null) {
                                mCallback.onPageTurnCompleted(3);
                            }
                        }
                        break;
                }
            }
        } while (false);
        // Pending values are written under the lock applyInterpolatorValues() takes, and the flag
        // is set last.
        synchronized (this) {
            tIpStart[0] = ipStart[0]; tIpStart[1] = ipStart[1];
            tIpGoal[0] = ipGoal[0]; tIpGoal[1] = ipGoal[1];
            tDuration = duration;
            tDecidedOperationAttitude = decidedAttitude;
            tDecidedOperationDirection = decidedDirection;
            bSetInterpolatorValues = true;
        }
    }

    @Override
    synchronized public void setNow(float[] val) { tNow[0] = val[0]; tNow[1] = val[1]; }

    /**
     * Pending operation values, copied into operation by applyOperation().
     */
    @Override
    synchronized public void setOperationAttitude(int attitude) { tOperationAttitude = attitude; }

    @Override
    synchronized public void setOperationDirection(int direction) { tOperationDirection = direction; }

    /**
     * Pending effect; applyPageTransitionEffect() may still turn horizontal OMF into vertical OMF
     * in landscape.
     */
    @Override
    synchronized public void setPageTransitionEffect(int m) {
        tPageTransitionEffect = m;
    }

    /**
     * Builds the spine list for the current page option; bInSetup drops nested calls made while it
     * runs. On success the refresh flag makes the next applyChangePageData() reload pages and
     * media players.
     */
    @Override
    public void setupSpineList() {
        if (!bInSetup) {
            bInSetup = true;
            // Not ready while the list is being built, and stays false without a package.
            bReady = false;
            if (mEpubPackage != null) {
                // bReady becomes true only if initSpineList() returns normally. An exception is
                // logged and leaves bReady false.
                try {
                    mEpubPackage.initSpineList(getPageOption());
                    bRefreshPageData = true; // trigger to setupMediaPlayers();
                    bReady = true;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            bInSetup = false;
        }
    }

    /**
     * Maps the page-transition setting to an effect, derives the page option from the effect and
     * the screen shape, and stores both as pending values. Returns true when the renderer needs a
     * reset: the option changed, or an OMF effect is entered, left or swapped.
     */
    @Override
    public boolean updateSettings(IEpubSetting setting) {
        setting.getPageTransition();
        int tEffect;
        // Setting values: 0 and 5 flip, 2 peel, 4 fade, 1 and 3 slide or an OMF effect, anything
        // else slide.
        switch (setting.getPageTransition()) {
            case 0:
                tEffect = kFlip;
                break;
            case 1:
            case 3:
                // With OMF view on, a non-portrait device forces vertical OMF; otherwise OMF
                // option 0 gives horizontal, 1 vertical and any other value slide.
                if (setting.getOmfView()) {
                    if (bDetectScreenOrientationForOmfOptionMode && deviceOrientation() != kPortrait) {
                        tEffect = kOmfVertical;
                    } else switch (setting.getOmfOptionMode()) {
                        case 0:
                            tEffect = kOmfHorizontal;
                            break;
                        case 1:
                            tEffect = kOmfVertical;
                            break;
                        default:
                            tEffect = kSlide;
                            break;
                    }
                } else {
                    tEffect = kSlide;
                }
                break;
            case 2:
                tEffect = kPeel;
                break;
            case 4:
                tEffect = kFade;
                break;
            case 5:
                tEffect = kFlip;
                break;
            default:
                tEffect = kSlide;
                break;
        }
        // 1. detect what's happen.
        boolean bRelayout = false, bResetRenderer;
        // Compared against the live effect, not the pending one.
        if ((tEffect == kOmfHorizontal &&
                getPageTransitionEffect() != kOmfHorizontal) ||
            (tEffect == kOmfVertical &&
                getPageTransitionEffect() != kOmfVertical)) bRelayout = true;
        if ((getPageTransitionEffect() == kOmfHorizontal &&
                tEffect != kOmfHorizontal) ||
            (getPageTransitionEffect() == kOmfVertical &&
                tEffect != kOmfVertical)) bRelayout = true;
        // 2. apply new settings temporary
        setPageTransitionEffect(tEffect);
        // 3. switch page's size ( if it should be changed )
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // -1 stays when no WindowManager is available, which makes width <= height hold below.
        int widthPixels = -1, heightPixels = -1;
        if (wm != null) {
            // API 30 and later read the current window bounds, older releases the default display
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R /* 30 */) {
                Rect bounds = wm.getCurrentWindowMetrics().getBounds();
                widthPixels = bounds.width();
                heightPixels = bounds.height();
            } else {
                Point screenSize = new Point();
                wm.getDefaultDisplay().getSize(screenSize);
                widthPixels = screenSize.x;
                heightPixels = screenSize.y;
            }
        }
        int nextPageOption = getPageOption();
        // non-OMF modes follow the spread of the package.
        if (tEffect == kSlide ||
            tEffect == kPeel ||
            tEffect == kFlip ||
            tEffect == kFade
        ) {
            // Example: 1080 x 1920 with auto spread gives spread off and 1920 x 1080 gives on;
            // portrait spread is on only when width is below height, and a missing package counts
            // as auto.
            switch (mEpubPackage != null ? mEpubPackage.getSpread() : IEpubBookInfo.kSpreadAuto ) {
                case IEpubBookInfo.kSpreadAuto:
                    nextPageOption = widthPixels <= heightPixels ? ISpineList.kSpreadOff : ISpineList.kSpreadOn;
                    break;
                case IEpubBookInfo.kSpreadLandscape:
                    nextPageOption = widthPixels <= heightPixels ? ISpineList.kSpreadOff : ISpineList.kSpreadOn;
                    break;
                case IEpubBookInfo.kSpreadPortrait:
                    nextPageOption = widthPixels >= heightPixels ? ISpineList.kSpreadOff : ISpineList.kSpreadOn;
                    break;
                case IEpubBookInfo.kSpreadBoth:
                    nextPageOption = ISpineList.kSpreadOn;
                    break;
                case IEpubBookInfo.kSpreadNone:
                    nextPageOption = ISpineList.kSpreadOff;
                    break;
                default:
                    break;
            }
        } else
        if (tEffect == kOmfVertical) {
            nextPageOption = ISpineList.kOmfVertical;
        } else
        if (tEffect == kOmfHorizontal) {
            nextPageOption = ISpineList.kOmfHorizontal;
        }
        // 4. apply option
        if (getPageOption() != nextPageOption) {
            // Only pending until applyPageOption() runs.
            setPageOption(nextPageOption); // cleanup is needed.
            bResetRenderer = true;
        } else {
            bResetRenderer = bRelayout;
        }
        // A render is requested in every case so the pending values get applied in the next cycle.
        requestRender();
        return bResetRenderer;
    }

    /**
     * CFI lookup in the current spine list; null without a package or list.
     */
    @Override
    @Nullable
    public ISvPage getPage(String cfi) {
        ISvPage page = null;
        do {
            if (mEpubPackage == null) break;
            ISpineList spineList = mEpubPackage.getSpineList(mPageOption);
            if (spineList == null) break;
            page = spineList.getSvPageByCfi(cfi);
        } while (false);
        return page;
    }

    /**
     * Nothing happens when the package, the list or a spine for the CFI is missing.
     */
    @Override
    public void mark(String cfi, boolean marked) {
        do {
            if (mEpubPackage == null) break;
            ISpineList spineList = mEpubPackage.getSpineList(mPageOption);
            if (spineList == null) break;
            ISpine spine = spineList.getSpineByCFI(cfi);
            if (spine == null) break;
            mark(spine, marked);
        } while (false);
    }

    /**
     * A URI without a scheme is taken as a path as is; one with a scheme has its path mapped by
     * getLocalPath(). The first spine whose base path plus href matches, ignoring case, gives the
     * page; for example path OEBPS/text/p1.xhtml matches base path OEBPS/text/ with href p1.xhtml.
     */
    @Override
    @Nullable
    public ISvPage getPage(Uri uri) {
        Logger.log("getPage(%s)", (uri != null) ? uri.toString() : "(null)");
        ISvPage page = null;
        do {
            if (uri == null) break;
            if (mEpubPackage == null) break;
            String requestPath = TextUtils.isEmpty(uri.getScheme()) ? uri.getPath() :
                    mEpubPackage.getLocalPath(uri.getPath());
            if (TextUtils.isEmpty(requestPath)) break;
            ISpineList spineList = mEpubPackage.getSpineList(mPageOption);
            if (spineList == null) break;
            Iterator<ISpine> itr = spineList.iterator();
            while ( itr.hasNext() ) {
                ISpine spine = itr.next();
                IMedia media = spine.getMedia();
                String mediaPath = media.getBasePath() + media.getHref();
                if (requestPath.equalsIgnoreCase(mediaPath)) {
                    page = spineList.getSvPageBySpineIndex(spine.getSpineIndex());
                    break;
                }
            }
        } while (false);
        return page;
    }

    /**
     * Pending only; applyPageOption() commits it.
     */
    private void setPageOption(int mode) {
        tPageOption = mode;
    }

    @Override
    public void applyPageDirection() {
        mPageDirection = tPageDirection;
    }

    @Override
    public float getBookmarkSize() { return 10.0f; }

    @Override
    public long getCurrentTick() { return currentTick; }

    @Override
    public int getDecidedOperationAttitude() { return mDecidedOperationAttitude; }

    @Override
    public int getDecidedOperationDirection() { return mDecidedOperationDirection; }

    @Override
    public float getDensity() { return mDensity; }

    /**
     * These getters return the live arrays, not copies, so writes through them change this
     * context's state.
     */
    @Override
    public float[] getDown() { return down; }

    @Override
    public long getDuration() { return duration; }

    @Override
    public float[] getGoalPos() { return ipGoal; }

    @Override
    public float[] getNow() { return now; }

    @Override
    public SvOmfHorizontalRenderer getOmfHorizontalRenderer() { return mSvOmfHorizontalRenderer; }

    @Override
    public SvOmfVerticalRenderer getOmfVerticalRenderer() { return mSvOmfVerticalRenderer; }

    @Override
    public IPageRenderer.IOperation getOperation() { return operation; }

    /**
     * Live slot array; renderers see the slot changes made by applyChangePageData().
     */
    @Override
    @NonNull
    public IPageData[] getPageData() { return mPageData; }

    @Override
    public IPageDataFactory getPageDataFactory() { return mPageDataFactory; }

    @Override
    public int getPageDirection() { return mPageDirection; }

    @Override
    public int getPageOption() {
        return mPageOption;
    }

    @Override
    @NonNull
    public IPageTexture[] getPageTextures() { return mPageTextures; }

    @Override
    public int getPageTransitionEffect() { return mPageTransitionEffect; }

    @Override
    @Nullable
    public float[] getPvMatrix() { return mPV; }

    @Override
    public float getScreenHeight() { return mHeight; }

    @Override
    public float getScreenWidth() { return mWidth; }

    @Override
    public float[] getStartPos() { return ipStart; }

    @Override
    public boolean isReady() { return bReady; }

    /**
     * Set by cleanup() and stays set until setRequestResetRenderer(false) is called.
     */
    @Override
    public boolean isRequestResetRenderer() { return bResetRenderer;}

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setCallback(ISvDrawingContext.ICallback callback) { mCallback = callback; }

    /**
     * Frame time read back by frameChange() through getCurrentTick() and passed to tap areas.
     */
    @Override
    public void setCurrentTick(long tick) { currentTick = tick; }

    @Override
    public void setEventCallback(ISvDrawingContext.IEventCallback callback) { mEventCallback = callback; }

    @Override
    public void setPageDirection(int direction) { tPageDirection = direction; }

    @Override
    public void setRequestResetRenderer(boolean val) {
        bResetRenderer = val;
    }

    /**
     * Records a turn for applyChangePageData(); shift(1, false) slides the window forward by one,
     * shift(0, true) reloads all three slots from mStartCfi.
     */
    @Override
    public void shift(int pageChangeRequest, boolean bRefreshPages) {
        mPageChangeRequest = pageChangeRequest;
        bRefreshPageData = bRefreshPages;
    }

    /**
     * Attitude and direction holder handed to renderers; the outer class writes its fields
     * directly in applyOperation().
     */
    static public class Operation implements IPageRenderer.IOperation {
        private int mAttitude;
        private int mDirection;

        @Override
        public int attitude() {
            return mAttitude;
        }

        @Override
        public int direction() {
            return mDirection;
        }
    }

}
