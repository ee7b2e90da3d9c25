/*
 * A FrameLayout that stacks an EpubView with a BookmarkView overlay and passes nearly every reader
 * call straight to the EpubView. The constructor adds the page view first and the overlay second,
 * so the overlay draws on top, and then gives the overlay to the page view. The wrapper keeps its
 * own state only for overlay drawing: the loaded package, whether bookmarks are shown, and the
 * page scale factor and pinch offsets. Each setter of that state redraws the overlay. BookmarkView
 * reads the current page info from EpubView in onDraw and draws dog-ear bitmaps inside the
 * bookmark tap areas, while BookmarkCallback wraps a caller's bookmark callback so the overlay
 * redraws after a bookmark is set or cleared.
 */
package com.draratro.drbd.epubreader2;

import logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;
import com.draratro.drbd.epubreader2.taparea.IEpubTapAreaBookmark;

import java.util.List;

import org.chromium.content.browser.RenderCoordinates;

public class EpubViewEx extends FrameLayout implements IEpubView2, IZoomableDisplay {

    /**
     * Starts true and is read by BookmarkView.onDraw together with the package's
     * shouldDrawBookmark setting; both must be true for any dog-ear to be drawn.
     */
    private boolean bShowBookmark = true;
    /**
     * Created in the constructor except in edit mode, where it stays null; only getCurrentIndex
     * and notifyCmdCompleted check for null before using it.
     */
    private EpubView mEpubView;
    @Nullable
    private BookmarkView mBookmarkView;
    /**
     * Set by load and read by the overlay for settings and reading direction; while it is null,
     * onDraw skips bookmarks and labels the rendering mode as JavaScript.
     */
    @Nullable
    private IEpubPackage mEpubPackage;
    /**
     * A value of 1.0 means unzoomed; any other value makes onDraw shift bookmark rectangles by the
     * pinch offsets and then scale them.
     */
    private float mPageScaleFactor = 1.0f;
    /**
     * Pinch offsets in the same units as tap-area coordinates, subtracted before the scale factor
     * is applied.
     */
    private float mPinchViewportOffsetX = 0.0f;
    private float mPinchViewportOffsetY = 0.0f;

    @Override
    public void applySetting(IEpubSetting setting, @Nullable ISettingCallback callback, int mode) {
        mEpubView.applySetting(setting, callback, mode);
    }

    @Override
    public int calcNextIndex(int startIndex) {
        return mEpubView.calcNextIndex(startIndex);
    }

    @Override
    public int calcPrevIndex(int startIndex) {
        return mEpubView.calcPrevIndex(startIndex);
    }

    @Override
    public void cancelSearch() {
        mEpubView.cancelSearch();
    }

    @Override
    public void captureOnTheFly() {
        mEpubView.captureOnTheFly();
    }

    @Override
    public void clearSelection() {
        mEpubView.clearSelection();
    }

    @Override
    public void deleteMarkup(IEpubMarkup markup, @Nullable IDeleteMarkupLambda callback) {
        mEpubView.deleteMarkup(markup, callback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void forceReloadMarkupStore(@Nullable IForceReloadMarkupStoreLambda callback) {
        mEpubView.forceReloadMarkupStore(callback);
    }

    @Override
    @Nullable
    public Bitmap getBitmap() {
        return mEpubView.getBitmap();
    }

    /**
     * Returns the start index of the current page, or -1 when the page view is missing or has no
     * current page info, so callers get a value even before a page is loaded.
     */
    public int getCurrentIndex() {
        if (mEpubView != null && mEpubView.getCurrentPageInfo() != null)
            return mEpubView.getCurrentPageInfo().getStartIndex();
        return -1;
    }

    @Override
    @Nullable
    public IEpubPageInfo getCurrentPageInfo() {
        return mEpubView.getCurrentPageInfo();
    }

    @Override
    @Nullable
    public IPageData getPageData(int index) {
        return mEpubView.getPageData(index);
    }

    @Override
    @Nullable
    public IPageDataProvider getPageDataProvider() {
        return mEpubView.getPageDataProvider();
    }

    @Override
    public RenderCoordinates getRenderCoordinates() {
        return mEpubView.getRenderCoordinates();
    }

    @Override
    public void getSearchKeyword(ISelectedTextLambda callback) {
        mEpubView.getSearchKeyword(callback);
    }

    @Override
    public void getSelectedText(@NonNull ISelectedTextLambda callback) {
        mEpubView.getSelectedText(callback);
    }

    /**
     * View.invalidate must run on the UI thread, so the overlay is invalidated directly only when
     * the caller is on the main looper's thread; from any other thread the invalidate is posted to
     * this view's message queue.
     */
    public void invalidateBookmarkView() {
        if (mBookmarkView != null) {
            if (Thread.currentThread().equals(getContext().getMainLooper().getThread()))
                mBookmarkView.invalidate();
            else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mBookmarkView.invalidate();
                    }
                });
            }
        }
    }

    @Override
    public boolean isSelectorActivated() {
        return mEpubView.isSelectorActivated();
    }

    @Override
    public boolean isZoomState() {
        return mEpubView.isZoomState();
    }

    @Override
    public void jumpToCfi(String cfi, IPageChangedCallback callback) {
        mEpubView.jumpToCfi(cfi, callback);
    }

    @Override
    public void jumpToPage(int index, IPageChangedCallback callback) {
        mEpubView.jumpToPage(index, callback);
    }

    @Override
    public void jumpToUrl(String url, IPageChangedCallback callback) {
        mEpubView.jumpToUrl(url, callback);
    }

    @Override
    public void load(IEpubPackage epubPackage, String startPage, IPageChangedCallback callback) {
        // Stored before delegating, so that the overlay can read the package's settings and
        // direction as soon as the page view reports a page.
        mEpubPackage = epubPackage;
        mEpubView.load(epubPackage, startPage, callback);
    }

    @Override
    public void moveTo(int position, boolean forward, IPageChangedCallback callback) {
        mEpubView.moveTo(position, forward, callback);
    }

    @Override
    public void nextPage(IPageChangedCallback callback) {
        mEpubView.nextPage(callback);
    }

    @Override
    public void notifyCmdCompleted() {
        if (mEpubView != null) {
            mEpubView.notifyCmdCompleted();
        }
    }

    @Override
    public void onDestroy() {
        mEpubView.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Logs the key and returns false without calling super or the page view, so key presses are
       // reported as not handled here.
       Logger.debug("onKeyDown(%s, %s)", KeyEvent.keyCodeToString(keyCode), event.toString());

        return false;
    }

    @Override
    public void onPause() {
        mEpubView.onPause();
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcel) {
        Logger.debug("onRestoreInstanceState");
        super.onRestoreInstanceState(parcel);
    }

    @Override
    public void onResume() {
        mEpubView.onResume();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Logger.debug("onSaveInstanceState");
        return super.onSaveInstanceState();
    }

    @Override
    public void onStop() {
        mEpubView.onStop();
    }

    @Override
    public void prevPage(IPageChangedCallback callback) {
        mEpubView.prevPage(callback);
    }

    @Override
    public void resetPageDataProvider() {
        mEpubView.resetPageDataProvider();
    }

    @Override
    public void resetZoom() {
        mEpubView.resetZoom();
    }

    @Override
    public int search(String keyword, int index, int length, int method, String url, ISearchCallback callback) {
        return mEpubView.search(keyword, index, length, method, url, callback);
    }

    @Override
    public void setBookmark(IEpubBookmark bookmark, boolean bSet, @Nullable ISetBookmarkCallback callback) {
        // The caller's callback may be null; it is wrapped so that the overlay is redrawn as soon
        // as the page view reports the bookmark result.
        mEpubView.setBookmark(bookmark, bSet, new BookmarkCallback(callback));
    }

    @Override
    public void setCallback(ICallback callback) {
        mEpubView.setCallback(callback);
    }

    @Override
    public void setCaptureDelay(long delay1, long delay2) {
        mEpubView.setCaptureDelay(delay1, delay2);
    }

    @Override
    public void setDebugMonitor(IDebugMonitor debugMonitor) {
        mEpubView.setDebugMonitor(debugMonitor);
    }

    @Override
    public void setHighlight() {
        mEpubView.setHighlight();
    }

    @Override
    public void setPageManagement(boolean enabled) {
        mEpubView.setPageManagement(enabled);
    }

    @Override
    public void setPageScaleFactor(float pageScaleFactor) {
        // Kept only for overlay drawing and not forwarded to the page view; the redraw moves the
        // dog-ears to match the new zoom.
        mPageScaleFactor = pageScaleFactor;
        if (mBookmarkView != null) {
            mBookmarkView.invalidate();
        }
    }

    @Override
    public void setPageScaleFactorEx(float pageScaleFactor, float viewLeft, float viewTop, float offsetX, float offsetY) {
        mEpubView.setPageScaleFactorEx(pageScaleFactor, viewLeft, viewTop, offsetX, offsetY);
    }


    @Override
    public void setPinchViewportOffset(float offsetX, float offsetY) {
        // Like the scale factor, these offsets feed only the overlay's rectangle math in onDraw.
        mPinchViewportOffsetX = offsetX;
        mPinchViewportOffsetY = offsetY;
        if (mBookmarkView != null) {
            mBookmarkView.invalidate();
        }
    }

    @Override
    public void setSearchResult(IEpubSearchResult[] results) {
        mEpubView.setSearchResult(results);
    }

    @Override
    public void showBookmark(boolean showBookmark) {
        // Redraws only when the flag actually changes. Invalidate only schedules the draw, so
        // onDraw reads the value assigned just below.
        if (bShowBookmark != showBookmark) {
            if (mBookmarkView != null) mBookmarkView.invalidate();
        }
        bShowBookmark = showBookmark;
    }

    @Override
    public void unsetHighlight() {
        mEpubView.unsetHighlight();
    }

    @Override
    public void updateDebugMonitor(int index) {
        mEpubView.updateDebugMonitor(index);
    }

    public EpubViewEx(Context context) {
        // Passes null attributes, so the page view is also built without XML attributes.
        this(context, null);
    }

    public EpubViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In a layout editor preview no child views are created, and both child fields stay null.
        if (isInEditMode()) return;

        mEpubView = new EpubView(context, attrs);
        mBookmarkView = new BookmarkView(context);
        // Children added later draw on top, so this order places the bookmark overlay above the
        // page content.
        addView(mEpubView);
        addView(mBookmarkView);
        // Gives the page view a reference to the overlay.
        mEpubView.setBookmarkView(mBookmarkView);
    }

    /**
     *  Overlay that draws the bookmark dog-ears above the page view.
     */
    public class BookmarkView extends View {
        /**
         * Set only when the application context is a ReaderApplication; onDraw uses it to test the
         * kModeMark flag.
         */
        @Nullable
        private ReaderApplication mApplication;
        /**
         * mPaintA draws both the mode label and the dog-ear bitmaps; mPaintTapArea outlines tap
         * areas.
         */
        private Paint mPaintA, mPaintTapArea;
        /**
         * Reused by every draw, so onDraw sets these rectangles instead of allocating new ones.
         */
        private RectF leftRect, rightRect;
        private Bitmap mLeftDogEar, mRightDogEar;

        public BookmarkView(Context context) {
            super(context);
            leftRect = new RectF();
            rightRect = new RectF();
            if (context.getApplicationContext() instanceof ReaderApplication)
                mApplication = (ReaderApplication)context.getApplicationContext();
            mPaintA = new Paint();
            mPaintTapArea = new Paint();
            // Decoded here. onDetachedFromWindow recycles both and onAttachedToWindow decodes
            // them again.
            mLeftDogEar = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_dogear_left);
            mRightDogEar = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_dogear_right);
        }

        /**
         * Outlines every tap area of the current page with a green three-pixel stroke, scaling
         * each coordinate by the display density; for example, a left edge of 20 on a density-2.0
         * screen is drawn at 40 pixels.
         */
        private void drawTapArea(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;

            mPaintTapArea.setColor(Color.parseColor("#00FF00"));
            mPaintTapArea.setStyle(Paint.Style.STROKE);
            mPaintTapArea.setStrokeWidth(3);
            IEpubPageInfo pageInfo = mEpubView.getCurrentPageInfo();
            if (pageInfo != null) {
                List<IEpubTapArea> tapAreaList = pageInfo.getTapAreas();
                if (tapAreaList != null) {
                    for (IEpubTapArea tapArea : tapAreaList) {
                        canvas.drawRect(
                                tapArea.getLeft() * density,
                                tapArea.getTop() * density,
                                tapArea.getRight() * density,
                                tapArea.getBottom() * density,
                                mPaintTapArea);
                    }
                }
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Decodes a fresh bitmap when a previous detach recycled it, so a view that is
            // reattached never draws a recycled bitmap.
            if (mLeftDogEar == null || mLeftDogEar.isRecycled())
                mLeftDogEar = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_dogear_left);
            if (mRightDogEar == null || mRightDogEar.isRecycled())
                mRightDogEar = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_dogear_right);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            Logger.debug("onDetachedFromWindow -- finalize bitmaps");

            // The isRecycled checks prevent recycling the same bitmap twice when the view is
            // detached more than once.
            if (mLeftDogEar != null && !mLeftDogEar.isRecycled()) {
                mLeftDogEar.recycle();
            }
            if (mRightDogEar != null && !mRightDogEar.isRecycled()) {
                mRightDogEar.recycle();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {

            // Tap-area coordinates are multiplied by the display density to get pixels, the same
            // conversion drawTapArea uses.
            float density = getResources().getDisplayMetrics().density;

            // When the application's kModeMark bit is set, the rendering path chosen by the
            // package setting is written near the top-left corner.
            if (mApplication != null && (mApplication.getExtFlags() & ReaderApplication.kModeMark) != 0) {
                if (mEpubPackage != null && mEpubPackage.getSetting().useGL())
                    canvas.drawText("OpenGL", 10, 10, mPaintA);
                else
                    canvas.drawText("JavaScript", 10, 10, mPaintA);
            }

            // All three conditions are needed: the view-level flag, a loaded package, and the
            // package setting.
            if (bShowBookmark && mEpubPackage != null && mEpubPackage.getSetting().shouldDrawBookmark()) {
                IEpubPageInfo pageInfo = mEpubView.getCurrentPageInfo();
                if (pageInfo != null) {
                    List<IEpubTapArea> tapArea = pageInfo.getTapAreas();
                    // A page with no tap-area list ends the whole draw early, after the optional
                    // mode label.
                    if (tapArea == null) return;
                    for (IEpubTapArea tap : tapArea) {
                        // Only bookmark tap areas get a dog-ear; other tap areas are skipped.
                        if (tap instanceof IEpubTapAreaBookmark) {
                            IEpubTapAreaBookmark bmk = (IEpubTapAreaBookmark) tap;
                            float left = bmk.getLeft();
                            float top = bmk.getTop();
                            float right = bmk.getRight();
                            float bottom = bmk.getBottom();

                            // Maps page coordinates into the zoomed viewport. For example, left
                            // 100, offset X 20 and scale 1.5 give (100 - 20) * 1.5 = 120, which is
                            // then multiplied by density.
                            if (mPageScaleFactor != 1.0f) {
                                left = (left - mPinchViewportOffsetX) * mPageScaleFactor;
                                top = (top - mPinchViewportOffsetY) * mPageScaleFactor;
                                right = (right - mPinchViewportOffsetX) * mPageScaleFactor;
                                bottom = (bottom - mPinchViewportOffsetY) * mPageScaleFactor;
                            }

                            // which dog-ears the current page has: 1 = left, 2 = right, 3 = both
                            boolean bLeftBookmark = false;
                            boolean bRightBookmark = false;
                            // Any value other than the three constants leaves both flags false, so
                            // this tap area draws nothing.
                            switch (pageInfo.getBookmarkPosition()) {
                                case IEpubPageInfo.kBookmarkBoth:
                                    bLeftBookmark = true;
                                    bRightBookmark = true;
                                    break;
                                case IEpubPageInfo.kBookmarkLeft:
                                    bLeftBookmark = true;
                                    break;
                                case IEpubPageInfo.kBookmarkRight:
                                    bRightBookmark = true;
                                    break;
                            }
                            // The bitmap depends on the tap area's position, the page view type
                            // and the book direction. In LTR, position 0 with view type 1 draws
                            // the left dog-ear when the left flag is set, while view type 0 or
                            // position 1 draws the right one; RTL swaps left and right.
                            switch (bmk.getPosition()) {
                                case 0:
                                    // View types other than 0 and 1 draw nothing, and so does any
                                    // direction other than kLTR or kRTL.
                                    switch (pageInfo.getViewType()) {
                                        case 1: {
                                            int direction = mEpubPackage.getDirection();
                                            if (direction == IEpubBookInfo.kLTR) {
                                                if (bLeftBookmark) {
                                                    leftRect.set(
                                                            left * density, top * density,
                                                            right * density, bottom * density);
                                                    // A null source rectangle draws the whole bitmap,
                                                    // stretched to fill the density-scaled tap
                                                    // rectangle.
                                                    canvas.drawBitmap(mLeftDogEar, null, leftRect, mPaintA);
                                                }
                                            } else if (direction == IEpubBookInfo.kRTL) {
                                                if (bRightBookmark) {
                                                    rightRect.set(
                                                            left * density, top * density,
                                                            right * density, bottom * density);
                                                    canvas.drawBitmap(mRightDogEar, null, rightRect, mPaintA);
                                                }
                                            }
                                            break;
                                        }
                                        case 0: {
                                            int direction = mEpubPackage.getDirection();
                                            if (direction == IEpubBookInfo.kLTR) {
                                                if (bRightBookmark) {
                                                    rightRect.set(
                                                            left * density, top * density,
                                                            right * density, bottom * density);
                                                    canvas.drawBitmap(mRightDogEar, null, rightRect, mPaintA);
                                                }
                                            } else if (direction == IEpubBookInfo.kRTL) {
                                                if (bLeftBookmark) {
                                                    leftRect.set(
                                                            left * density, top * density,
                                                            right * density, bottom * density);
                                                    canvas.drawBitmap(mLeftDogEar, null, leftRect, mPaintA);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                // Position 1 makes the same choice as position 0 with view type 0,
                                // whatever the page's view type; any other position draws nothing.
                                case 1: {
                                    int direction = mEpubPackage.getDirection();
                                    if (direction == IEpubBookInfo.kLTR) {
                                        if (bRightBookmark) {
                                            rightRect.set(
                                                    left * density, top * density,
                                                    right * density, bottom * density);
                                            canvas.drawBitmap(mRightDogEar, null, rightRect, mPaintA);
                                        }
                                    } else if (direction == IEpubBookInfo.kRTL) {
                                        if (bLeftBookmark) {
                                            leftRect.set(
                                                    left * density, top * density,
                                                    right * density, bottom * density);
                                            canvas.drawBitmap(mLeftDogEar, null, leftRect, mPaintA);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Passed to the page view in place of the caller's bookmark callback, so every bookmark change
     * ends with an overlay refresh.
     */
    public class BookmarkCallback implements ISetBookmarkCallback {
        private ISetBookmarkCallback mCallback;

        public BookmarkCallback(@Nullable ISetBookmarkCallback callback) {
            mCallback = callback;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onCompleted(boolean exist) {
            // The wrapped callback is optional. The caller is notified first, and then a layout
            // pass is requested and the overlay is redrawn, since the page's bookmark state may
            // have changed.
            if (mCallback != null) mCallback.onCompleted(exist);
            requestLayout();
            if (mBookmarkView != null) {
                mBookmarkView.invalidate();
            }
        }
    }
}
