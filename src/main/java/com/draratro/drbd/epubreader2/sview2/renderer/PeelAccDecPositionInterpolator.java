/*
 * Acceleration-deceleration position interpolator that also remembers a turn direction.
 * setInitialPosition passes start, end and duration to the parent, then stores the direction that
 * direction() later returns.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;

import androidx.annotation.NonNull;

class PeelAccDecPositionInterpolator extends AccDecPositionInterpolator implements IPeelPositionInterpolator {
    private int mDirection;

    /**
     * The constructor is private, so instances come only from newInstance.
     */
    private PeelAccDecPositionInterpolator(Context context) {
        super(context);
    }

    public static PeelAccDecPositionInterpolator newInstance(@NonNull Context context) {
        return new PeelAccDecPositionInterpolator(context);
    }

    @Override
    public void setInitialPosition(@IRootRenderer.Direction int direction, float[] start, float[] end, long durationMsec) {
        super.setInitialPosition(start, end, durationMsec);
        mDirection = direction;
    }

    @Override
    public @IRootRenderer.Direction int direction() {
        return mDirection;
    }
}
