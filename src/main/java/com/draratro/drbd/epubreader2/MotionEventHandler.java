/*
 * Each touch event goes through onTouchEvent, which resets the per-gesture flags on ACTION_DOWN,
 * copies the down event, and feeds the velocity tracker. It then passes the event to the scale
 * detector, unless scaling is left to the listener, and to the GestureDetector, whose two inner
 * listeners forward to mListener. The platform GestureDetector reports no scroll or fling once it
 * has seen a long press, so dispatchLongPressMotion rebuilds those from raw moves and the tracked
 * velocity. At the end of the gesture, onTouchEvent sends the up callbacks and clears the scroll
 * and long-press flags.
 */
package com.draratro.drbd.epubreader2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns touch events into the gestures of IMotionEventHandler.IListener: down, single and double
 * tap, scroll and fling, the end of a scroll (onScrollUp, when the finger lifts without a fling),
 * and after a long press the long-press variants (scroll, fling, up). A listener that is also a
 * ScaleGestureDetector.OnScaleGestureListener gets the pinch (and quick scale) gestures, unless
 * the handler was made to leave scaling to the listener.
 */
public class MotionEventHandler implements IMotionEventHandler {
    @Nullable
    private IListener mListener;
    private final GestureDetector mGestureDetector;
    private final AnchoredScaleGestureDetector mScaleGestureDetector;
    private final boolean bScaleByListener;

    /**
     * Multiplies both fling velocities before they reach the listener; the setter keeps it at
     * least 1.
     */
    private int mFlingSensitivityFactor = 1;
    /**
     * Set by ACTION_POINTER_DOWN and cleared only by the next ACTION_DOWN, so it still reads true
     * after the fingers lift.
     */
    private boolean bMultiTouch = false;
    private boolean bScrolling = false;
    /**
     * Set in onFling, which runs on ACTION_UP before the up callbacks are chosen, so a flung
     * gesture gets no scroll-up or long-press-up call.
     */
    private boolean bFlung = false;
    private boolean bLongPressed = false;
    /**
     * A private copy from MotionEvent.obtain, recycled when the next gesture starts; it stands in
     * for a null start event and is the start passed to the up callbacks.
     */
    @Nullable
    private MotionEvent mDownEvent;
    /**
     * The touch slop squared, so distances compare without a square root: a slop of 8 gives 64.
     */
    private final int mTouchSlopSquare;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    @Nullable
    private VelocityTracker mVelocityTracker;
    /**
     * The previous position during a long-press drag, from which each scroll distance is measured.
     */
    private float mLastX;
    private float mLastY;

    /**
     * ScaleGestureDetector that tells whether the scale comes from a quick scale (double tap and
     * drag), in which the focus stays at the tap.
     */
    private static class AnchoredScaleGestureDetector extends ScaleGestureDetector implements IMyScaleGestureDetectorExt {
        private boolean bAnchored = false;

        AnchoredScaleGestureDetector(Context context, OnScaleGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each new first or extra finger starts a new gesture that is not known to be anchored
            // until onScaleBegin says so.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                bAnchored = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                bAnchored = false;
            }
            return super.onTouchEvent(event);
        }

        void setAnchored(boolean anchored) {
            bAnchored = anchored;
        }

        @Override
        public boolean inAnchoredScaleModeDoubleTap() {
            // Anchoring counts only while a scale is running, so a finished quick scale reads
            // false.
            return bAnchored && isInProgress();
        }
    }

    private final ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            ScaleGestureDetector.OnScaleGestureListener l = scaleListener();
            // With no scale listener this returns false from onScale, and from onScaleBegin, so no
            // scaling reaches the listener.
            return l != null && l.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            // One pointer while scaling means the quick scale gesture.
            mScaleGestureDetector.setAnchored(!bMultiTouch);
            ScaleGestureDetector.OnScaleGestureListener l = scaleListener();
            return l != null && l.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            ScaleGestureDetector.OnScaleGestureListener l = scaleListener();
            if (l != null) {
                l.onScaleEnd(detector);
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // The listener's answer becomes part of the handled result that onTouchEvent returns.
            return mListener != null && mListener.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            return mListener != null && mListener.onSingleTap(e);
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            return mListener != null && mListener.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Scroll is dropped while a pinch runs, so pinching does not also pan the content.
            if (mListener == null || isScaleInProgress()) {
                return false;
            }
            // The platform may pass a null first event; the stored down copy takes its place, and
            // with neither the scroll is dropped.
            MotionEvent start = e1 != null ? e1 : mDownEvent;
            if (start == null) {
                return false;
            }
            // Marks the gesture as a scroll so that ACTION_UP reports onScrollUp or
            // onLongPressScrollUp.
            bScrolling = true;
            if (bLongPressed) {
                return mListener.onLongPressScroll(start, e2, distanceX, distanceY);
            }
            return mListener.onScroll(start, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            if (mListener == null || isScaleInProgress()) {
                return false;
            }
            MotionEvent start = e1 != null ? e1 : mDownEvent;
            if (start == null) {
                return false;
            }
            bFlung = true;
            // For example, factor 2 turns a 1500 px/s fling into 3000 px/s.
            float vx = velocityX * mFlingSensitivityFactor;
            float vy = velocityY * mFlingSensitivityFactor;
            if (bLongPressed) {
                return mListener.onLongPressFling(start, e2, vx, vy);
            }
            return mListener.onFling(start, e2, vx, vy);
        }

        @Override
        public void onLongPress(@NonNull MotionEvent e) {
            // From here on, onTouchEvent also routes moves through dispatchLongPressMotion, and
            // onScroll and onFling call the long-press variants.
            bLongPressed = true;
            if (mListener != null) {
                mListener.onLongPress(e);
            }
        }
    };

    private MotionEventHandler(Context context, boolean scaleByListener) {
        bScaleByListener = scaleByListener;
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mScaleGestureDetector = new AnchoredScaleGestureDetector(context, mScaleListener);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Scaled values follow the screen density, so thresholds are the same physical size on
        // every device.
        mTouchSlopSquare = vc.getScaledTouchSlop() * vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public static MotionEventHandler newInstance(Context context) {
        return new MotionEventHandler(context, false);
    }

    /**
     * @param scaleByListener true when the listener runs its own ScaleGestureDetector, so the
     *                        handler passes no scale gestures
     */
    public static MotionEventHandler newInstance(Context context, boolean scaleByListener) {
        return new MotionEventHandler(context, scaleByListener);
    }

    @Nullable
    private ScaleGestureDetector.OnScaleGestureListener scaleListener() {
        // Scale events reach the listener only if it implements the scale interface and the
        // handler was not told to leave scaling to it.
        if (!bScaleByListener && mListener instanceof ScaleGestureDetector.OnScaleGestureListener) {
            return (ScaleGestureDetector.OnScaleGestureListener) mListener;
        }
        return null;
    }

    private boolean dispatchLongPressMotion(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        if (action == MotionEvent.ACTION_MOVE) {
            // Before the drag starts, moves within the slop are ignored: with slop 8 (square 64),
            // dx=5 and dy=5 give 50 and are dropped. Once bScrolling is set, every move passes.
            if (!bScrolling && mDownEvent != null) {
                float dx = x - mDownEvent.getX();
                float dy = y - mDownEvent.getY();
                if (dx * dx + dy * dy <= mTouchSlopSquare) {
                    return false;
                }
            }
            // The previous position minus the current one, the same sign as GestureDetector's
            // onScroll; mLastX starts at the down point, so the first distance spans from there.
            float distanceX = mLastX - x;
            float distanceY = mLastY - y;
            mLastX = x;
            mLastY = y;
            // Going through mGestureListener keeps its null and scale checks and, with
            // bLongPressed set, reaches onLongPressScroll.
            return mGestureListener.onScroll(mDownEvent, event, distanceX, distanceY);
        }
        if (action == MotionEvent.ACTION_UP && bScrolling && mVelocityTracker != null) {
            // Velocity is in pixels per second (units of 1000 ms), capped at the platform maximum.
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            float vx = mVelocityTracker.getXVelocity();
            float vy = mVelocityTracker.getYVelocity();
            // Only a release faster than the minimum on either axis is a fling; a slower one ends
            // as a long-press scroll-up.
            if (Math.abs(vx) > mMinFlingVelocity || Math.abs(vy) > mMinFlingVelocity) {
                return mGestureListener.onFling(mDownEvent, event, vx, vy);
            }
        }
        return false;
    }

    @Override
    public void setListener(@Nullable IListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                bMultiTouch = false;
                bScrolling = false;
                bFlung = false;
                bLongPressed = false;
                // The copy of the previous gesture is recycled before it is replaced, so each
                // gesture holds only one.
                if (mDownEvent != null) {
                    mDownEvent.recycle();
                }
                mDownEvent = MotionEvent.obtain(event);
                // One tracker is reused for all gestures and cleared at each new down.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                bMultiTouch = true;
                break;
            default:
                break;
        }

        if (mVelocityTracker != null) {
            // Every event, the down included, goes into the tracker, so the velocity at ACTION_UP
            // covers the whole drag.
            mVelocityTracker.addMovement(event);
        }
        boolean handled = false;
        if (!bScaleByListener) {
            // Scaling runs first, so isScaleInProgress is already current when the GestureDetector
            // callbacks check it.
            handled = mScaleGestureDetector.onTouchEvent(event);
        }
        // The compound OR always runs both detectors, whatever the first returned.
        handled |= mGestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        // During a pinch, long-press moves are not turned into scrolls.
        if (bLongPressed && !isScaleInProgress()) {
            handled |= dispatchLongPressMotion(event);
        }
        // Taps do not end here; they come through the GestureDetector. Only a long press, or a
        // drag that was not flung, gets an up call here.
        if (action == MotionEvent.ACTION_UP && mListener != null && mDownEvent != null && !bFlung) {
            if (bLongPressed) {
                handled |= bScrolling
                        ? mListener.onLongPressScrollUp(mDownEvent, event)
                        : mListener.onLongPressUp(mDownEvent, event);
            } else if (bScrolling) {
                handled |= mListener.onScrollUp(mDownEvent, event);
            }
        }
        // These two flags are cleared only after the up callbacks have read them; bMultiTouch and
        // bFlung stay until the next down.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            bScrolling = false;
            bLongPressed = false;
        }
        return handled;
    }

    @Override
    public boolean isMultiTouch() {
        return bMultiTouch;
    }

    @Override
    public boolean isScaleInProgress() {
        return mScaleGestureDetector.isInProgress();
    }

    @Override
    public boolean isQuickScaleEnabled() {
        return mScaleGestureDetector.isQuickScaleEnabled();
    }

    @Override
    public void setQuickScaleEnabled(boolean enabled) {
        // With quick scale on, a double tap and drag scales with one finger, which onScaleBegin
        // marks as anchored.
        mScaleGestureDetector.setQuickScaleEnabled(enabled);
    }

    @Override
    public void setFlingSensitivityFactor(int factor) {
        // Zero or negative values, such as 0 or -3, become 1, so flings are never cancelled or
        // reversed.
        mFlingSensitivityFactor = factor > 0 ? factor : 1;
    }

    @Override
    public int getFlingSensitivityFactor() {
        return mFlingSensitivityFactor;
    }
}
