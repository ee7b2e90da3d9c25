/*
 * Animates a 2-D point from a start position to a goal position over a fixed duration, easing it
 * with one of two cosine curves. setInitialPosition arms an animation and clears both completion
 * flags. The caller then polls getPosition with the elapsed time, which interpolates the point and
 * reports it to an optional IResult. When the application context is a ReaderApplication, it also
 * reports the point to that application. Completion is latched over two calls: the call whose time
 * passes the duration marks it pending, and the next call sets it complete.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.animation.TimeInterpolator;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.ReaderApplication;

public class AccDecPositionInterpolator implements IPositionInterpolator {
    /**
     * Curve selectors for setInitialPosition; getPosition treats 0 as the decelerating curve and
     * every other value as the accelerate-decelerate curve.
     */
    public static final int kDec = 0;
    public static final int kAccDec = 1;

    private float[] mStartPosition = { 0.0f, 0.0f };
    private float[] mGoalPosition = { 0.0f, 0.0f };
    @NonNull
    private TimeInterpolator mAccDecInterpolator;
    @NonNull
    private TimeInterpolator mDecInterpolator;
    @Nullable
    private Context mContext;

    private long mDuration;
    private boolean bCompleted;
    private boolean bPreComp;
    private int mCurve;

    private AccDecPositionInterpolator(@Nullable Context context) {
        mContext = context;
        mAccDecInterpolator = new AccDecInterpolator();
        mDecInterpolator = new DecInterpolator();
        // Starts completed, so isCompleted reports true until setInitialPosition arms an
        // animation.
        bCompleted = true;
        bPreComp = false;
    }

    public static AccDecPositionInterpolator newInstance(@Nullable Context context) {
        return new AccDecPositionInterpolator(context);
    }

    public static class DecInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Sine ease-out from 0 to 1: input 0 gives cos(-π/2)=0, 0.5 gives cos(-π/4)≈0.707, and
            // 1 gives cos(0)=1.
            return (float)(Math.cos((input - 1.0f) * Math.PI * 0.5f));
        }
    }

    public static class AccDecInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Cosine ease-in-out from 0 to 1: input 0 gives 0.5+cos(π)/2=0, 0.5 gives 0.5, and 1
            // gives 0.5+cos(2π)/2=1.
            return 0.5f + (float)(Math.cos((input + 1.0f) * Math.PI)/2.0f);
        }
    }

    public boolean getPosition(long elapsedTime, @Nullable IResult result) {
        // Completion lags by one call: a bPreComp set on an earlier call becomes bCompleted here,
        // so the call that first clamps t still returns false after reporting the goal position.
        if (!bCompleted && bPreComp) {
            bCompleted = true;
        }

        if (mStartPosition != null && mGoalPosition != null) {
            // A zero duration gives NaN for zero elapsed time and infinity otherwise, and both are
            // clamped to 1 and mark completion pending. A t of exactly 1.0 does not set bPreComp;
            // only a later, larger t does.
            float t = (float) elapsedTime / mDuration;
            if (t > 1.0f || Float.isNaN(t)) {
                bPreComp = true;
                t = 1.0f;
            }

            if ( t < 0.0f ) {
                t = 0.0f;
            }
            float progression;
            switch (mCurve) {
                case 0:
                    progression = mDecInterpolator.getInterpolation(t);
                    break;
                default:
                    progression = mAccDecInterpolator.getInterpolation(t);
            }

            // Linear blend along the curve; e.g. start (0,0), goal (100,50) and kDec at t=0.5 give
            // progression 0.707 and the point (70.7, 35.4).
            float posX = mStartPosition[0] + progression*(mGoalPosition[0] - mStartPosition[0]);
            float posY = mStartPosition[1] + progression*(mGoalPosition[1] - mStartPosition[1]);

            if (result != null)
                result.onPosition(posX, posY);

            if (mContext != null && mContext.getApplicationContext() instanceof ReaderApplication) {
                ReaderApplication app = (ReaderApplication) mContext.getApplicationContext();
                app.onChangeInterpolatorStatus(bCompleted, t, posX, posY, mStartPosition[0], mStartPosition[1], mGoalPosition[0], mGoalPosition[1] );
            }
        } else {
            // Null start or goal arrays end the animation at once and report zeroed coordinates.
            bCompleted = true;
            bPreComp = true;
            if (mContext !=null&& mContext.getApplicationContext() instanceof ReaderApplication) {
                ReaderApplication app = (ReaderApplication) mContext.getApplicationContext();
                app.onChangeInterpolatorStatus(bCompleted, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f );
            }
        }

        return bCompleted;
    }


    public void setInitialPosition(float[] startPosition, float[] goalPosition, long duration, int curve) {
        // The arrays are kept by reference, so changes the caller makes to them afterwards affect
        // later positions.
        mStartPosition = startPosition;
        mGoalPosition = goalPosition;
        mDuration = duration;
        bCompleted = false;
        bPreComp = false;
        mCurve = curve;
    }

    public void setInitialPosition(float[] startPosition, float[] goalPosition, long duration) {
        // Defaults to the decelerating curve.
        setInitialPosition(startPosition, goalPosition, duration, kDec);
    }

    public boolean isCompleted() {
        return bCompleted;
    }
}
