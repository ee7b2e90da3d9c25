package com.draratro.drbd.epubreader2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.media.IRdkMediaControllerView;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayer;
import com.draratro.drbd.epubreader2.media.IRdkMediaPlayerManager;
import com.draratro.drbd.epubreader2.media.RdkMediaControllerView;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;
import com.draratro.drbd.epubreader2.taparea.IEpubTapAreaAudio;

import java.util.List;

/**
 * Overlay View on EpubWebView. Places media controller views over the audio tap areas.
 */
public class EpubOverlayUxView extends ViewGroup implements IEpubOverlayUxView {

    private static final int WC = LayoutParams.WRAP_CONTENT;
    private static final int MP = LayoutParams.MATCH_PARENT;

    private @Nullable List<IEpubTapArea> mTapAreaList;
    private @Nullable ReaderApplication mReaderApplication;
    private @Nullable IRdkMediaPlayerManager mMediaPlayerManager;
    private Paint mPaint;
    private boolean bShowMediaController = true;

    private int mLastPageIndex = -1;

    private float mPageScaleFactor = 1.0f;
    private float mPinchViewportOffsetX = 0.0f;
    private float mPinchViewportOffsetY = 0.0f;

    /**
     * Constructor.
     *
     * @param context A Context object to use.
     */
    public EpubOverlayUxView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context A Context object to use.
     * @param attrs   An AttributeSet.
     */
    public EpubOverlayUxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context appContext = getContext().getApplicationContext();
        if (appContext instanceof ReaderApplication) {
            mReaderApplication = (ReaderApplication) appContext;
            mMediaPlayerManager = mReaderApplication.getMediaPlayerManager();
        }
        mPaint = new Paint();
    }

    /**
     * Applies a zoom scale factor and notifies the lambda when done.
     *
     * @param zsf     A ZoomScaleFactor object.
     * @param apply   A lambda instance to notify when all applications associated with this method are completed.
     */
    @Override
    public void applyZoomScaleFactor(ZoomScaleFactor zsf, @Nullable IScaleLambda apply) {
        // This overlay has no scale of its own to apply, so completion is reported at once.
        if (apply != null)
            apply.onCompleted(zsf);
    }

    /* (non-Javadoc)
     * @see android.view.View#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Without a ReaderApplication there are no extension flags to read, so only the children
        // are drawn.
        if (mReaderApplication == null)
            return;

        // Debug drawing of the tap areas, enabled by an extension flag.
        if ((mReaderApplication.getExtFlags() & 2) != 0) {
            if (mTapAreaList != null && bShowMediaController) {
                float density = getResources().getDisplayMetrics().density;
                for (IEpubTapArea tap : mTapAreaList) {
                    float left = tap.getLeft();
                    float top = tap.getTop();
                    float right = tap.getRight();
                    float bottom = tap.getBottom();
                    if (mPageScaleFactor != 1.0f) {
                        left = mPageScaleFactor * (left - mPinchViewportOffsetX);
                        top = mPageScaleFactor * (top - mPinchViewportOffsetY);
                        right = mPageScaleFactor * (right - mPinchViewportOffsetX);
                        bottom = mPageScaleFactor * (bottom - mPinchViewportOffsetY);
                    }
                    mPaint.setColor(Color.parseColor("#880000FF"));
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(left * density, top * density, right * density, bottom * density, mPaint);
                    mPaint.setColor(Color.parseColor("#440000FF"));
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(left * density, top * density, right * density, bottom * density, mPaint);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        int nCount = getChildCount();
        float density = getContext().getResources().getDisplayMetrics().density;

        for (int i = 0; i < nCount; i++) {
            View view = getChildAt(i);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof LayoutParams) {
                Rect rct = ((LayoutParams) lp).getRect();
                float left = rct.left;
                float top = rct.top;
                float right = rct.right;
                float bottom = rct.bottom;
                if (mPageScaleFactor != 1.0f) {
                    // Rects are kept in unscaled page units. Each edge is shifted by the pinch
                    // offset, multiplied by the page scale, then converted to pixels by density.
                    // For example, scale 2, offset X 10, left 30 and density 1.5 give 2 * (30 -
                    // 10) = 40, so 60 px. At a scale of exactly 1.0 the offset is not applied,
                    // even if it is non-zero.
                    left = mPageScaleFactor * (left - mPinchViewportOffsetX);
                    top = mPageScaleFactor * (top - mPinchViewportOffsetY);
                    right = mPageScaleFactor * (right - mPinchViewportOffsetX);
                    bottom = mPageScaleFactor * (bottom - mPinchViewportOffsetY);
                }
                // Truncation to int can shrink the laid-out box by up to one pixel relative to the
                // measured size from onMeasure.
                int l2 = (int) (left * density);
                int t2 = (int) (top * density);
                int r2 = (int) (right * density);
                int b2 = (int) (bottom * density);
                view.layout(l2, t2, r2, b2);
            }

        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given specs are used directly as this view's size.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        int nCount = getChildCount();
        float density = getContext().getResources().getDisplayMetrics().density;

        for (int i = 0; i < nCount; i++) {
            View view = getChildAt(i);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof LayoutParams) {
                Rect rct = ((LayoutParams) lp).getRect();
                float left = rct.left;
                float top = rct.top;
                float right = rct.right;
                float bottom = rct.bottom;
                if (mPageScaleFactor != 1.0f) {
                    // This must stay the same as the transform in onLayout and dispatchDraw.
                    // Otherwise a child is measured at one size and laid out or drawn at another.
                    left = mPageScaleFactor * (left - mPinchViewportOffsetX);
                    top = mPageScaleFactor * (top - mPinchViewportOffsetY);
                    right = mPageScaleFactor * (right - mPinchViewportOffsetX);
                    bottom = mPageScaleFactor * (bottom - mPinchViewportOffsetY);
                }
                // The child is forced to exactly the transformed rect size. The MATCH_PARENT given
                // in its LayoutParams is never used for sizing.
                int realWidth = (int) ((right - left) * density);
                int widthSpec = MeasureSpec
                        .makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
                int realHeight = (int) ((bottom - top) * density);
                int heightSpec = MeasureSpec.makeMeasureSpec(realHeight,
                        MeasureSpec.EXACTLY);
                view.measure(widthSpec, heightSpec);
            }
        }
    }

    /**
     * set Tap Area List to Overlay View.
     *
     * @param epub        epub package.
     * @param page_index  current page index.
     * @param tapAreaList List of tap areas.
     */
    @Override
    public void setTapAreaList(@Nullable IEpubPackage epub, int page_index, @Nullable List<IEpubTapArea> tapAreaList) {

        if (epub == null || tapAreaList == null) {
            // Only the child views are dropped; mTapAreaList keeps its previous value for debug
            // drawing.
            removeAllViews();
        } else {
            // Set Tap Area List.
            this.mTapAreaList = tapAreaList;
            // Rebuild the controller views only when the page changed.
            if (page_index != mLastPageIndex) {
                // Remove all Views.
                removeAllViews();
                bShowMediaController = true;
                for (IEpubTapArea tap : tapAreaList) {
                    if (tap instanceof IEpubTapAreaAudio) {
                        IEpubTapAreaAudio tapAudio = (IEpubTapAreaAudio) tap;
                        // Without a media player manager no players or controller views are
                        // created. This happens when the application context is not a
                        // ReaderApplication.
                        if (tapAudio.getHref() != null && mMediaPlayerManager != null) {
                            String id = tapAudio.getId();
                            if (id != null) {
                                // Players are looked up by tap-area id and created only when
                                // absent, so one player per id is shared across page rebuilds. A
                                // player is created even when the tap area shows no controls.
                                IRdkMediaPlayer mediaPlayer = mMediaPlayerManager.get(id);
                                if (mediaPlayer == null) {
                                    mediaPlayer = mMediaPlayerManager.create(getContext(), epub, tapAudio);
                                }
                                if (tapAudio.hasControls()) {
                                    RdkMediaControllerView view1 = new RdkMediaControllerView(getContext());
                                    view1.setMediaPlayer(mediaPlayer);
                                    float left = tap.getLeft();
                                    float top = tap.getTop();
                                    float right = tap.getRight();
                                    float bottom = tap.getBottom();
                                    // set MediaControllerView to IEpubTapAreaAudio Object.
                                    tapAudio.setAudioControllerView(view1);
                                    LayoutParams layoutParams = new LayoutParams(MP, MP);
                                    // Fractional tap-area coordinates are truncated here, so the
                                    // stored rect can be up to one unit smaller than the tap area.
                                    layoutParams.setRect((int) left, (int) top, (int) right, (int) bottom);
                                    addView(view1, layoutParams);
                                }
                            }
                        }
                    }
                }
            } else {
                // On the same page the existing views are kept and only made visible again. Any
                // earlier hide is undone.
                showMediaControllerViews(true);
            }
        }
        // The clearing path, where epub or the list is null, resets the index so that a later
        // call with any index rebuilds the views.
        mLastPageIndex = (epub == null || tapAreaList == null) ? -1 : page_index;
    }

    /**
     * Shows or hides the media controller views.
     *
     * @param bShow visibility true or false.
     */
    @Override
    public void showMediaControllerViews(boolean bShow) {
        bShowMediaController = bShow;
        int nCount = getChildCount();
        for(int i=0; i < nCount; i++) {
            View v = getChildAt(i);
            if (v instanceof IRdkMediaControllerView) {
                // INVISIBLE rather than GONE keeps the children in layout, so showing them again
                // needs no re-measure.
                v.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
            }
        }
        // dispatchDraw reads bShowMediaController, so the debug rectangles must be redrawn to
        // follow the new visibility.
        invalidate();
    }

    /**
     * Public interface implementation.
     *     <p>AudioControlView is reset index.</p>
     *
     * @hide
     */
    @Override
    public void resetAudioControlIndex() {
        mLastPageIndex = -1;
    }

    @Override
    public void setPageScaleFactor(float pageScaleFactor) {
        // This does not request a new layout. Children move only on the next measure and layout
        // pass.
        mPageScaleFactor = pageScaleFactor;
    }

    @Override
    public void setPinchViewportOffset(float x, float y) {
        mPinchViewportOffsetX = x;
        mPinchViewportOffsetY = y;
    }

    /* (non-Javadoc)
     * @see com.draratro.drbd.epubreader2.IEpubOverlayUxView#onScaleBegin(com.draratro.drbd.epubreader2.ZoomScaleFactor)
     */
    @Override
    public void onScaleBegin(ZoomScaleFactor factor) {
    }

    /* (non-Javadoc)
     * @see com.draratro.drbd.epubreader2.IEpubOverlayUxView#onScale(com.draratro.drbd.epubreader2.ZoomScaleFactor)
     */
    @Override
    public void onScale(ZoomScaleFactor factor) {
    }

    /* (non-Javadoc)
     * @see com.draratro.drbd.epubreader2.IEpubOverlayUxView#onScaleEnd(com.draratro.drbd.epubreader2.ZoomScaleFactor)
     */
    @Override
    public void onScaleEnd(ZoomScaleFactor factor) {
    }

    /**
     * A class for Layout of the View.
     *
     * @hide
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        // Rectangular area of the View.
        private Rect mRect;

        /**
         * Constructor.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            init();
        }

        /**
         * Constructor.
         *
         * @param context Context object.
         * @param attrs   AttributeSet object.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Constructor.
         *
         * @param width  View width.
         * @param height View height.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            init();
        }

        /**
         * Initializes the object.
         */
        private void init() {
            // Every constructor allocates the rect, so getRect never returns null.
            mRect = new Rect();
        }

        /**
         * Gets rectangular area.
         *
         * @return Rect object.
         */
        public Rect getRect() {
            return mRect;
        }

        /**
         * Sets rectangular area.
         *
         * @param left   The X coordinate of the left side of he rectangle.
         * @param top    The Y coordinate of the top side of the rectangle.
         * @param right  The X coordinate of the right side of the rectangle.
         * @param bottom The Y coordinate of the bottom side of the rectangle.
         */
        public void setRect(int left, int top, int right, int bottom) {
            mRect.set(left, top, right, bottom);
        }
    }

}
