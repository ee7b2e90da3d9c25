package com.draratro.drbd.epubreader2.sview2.area;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import app.opengl.Texture;

import java.util.Locale;

import logging.Logger;

/**
 * Default implementation of ISv2Area
 *
 * This area has no texture of its own.
 * So this class is mostly a base class for child classes like
 * an image area which needs a texture to render
 */

public class Sv2Area extends RectF implements ISv2Area {
    /**
     * Stays 0 until the first onTap, so setTick before any tap sees a huge delta and returns
     * false.
     */
    private long mTappedTick;         // when this area was touched by user
    private float mAnimation = 0f;    // animation 0 is finally state, 1 the beginning
    @Nullable
    private Texture mTexture;  // gl texture, could be null for SvArea

    // total animation time in millisecond
    private static final float kDuration = 400f;

    /**
     * Sub classes override this method to create a texture when it gets called
     *
     * @return gl texture representing the area, could be null if nothing to render
     */
    @Nullable
    public Texture createTexture() {
        return null;
    }

    @Override
    @Nullable
    public Texture getTexture() {
        // Created lazily. A null result is not cached, so areas without a texture call
        // createTexture again on every call.
        if (null == mTexture) {
            mTexture = createTexture();
        }
        return mTexture;
    }


    /**
     * Update animation tick to the current time.
     *
     * some areas (e.g. bookmark area) may have animation feedback when it is tapped
     *
     * if animation of this area if finished, it will return false and normally caller
     * could do cleaning job for this area
     *
     * @param time given time millisecond (usually current time) where the animation goes reach to
     * @return if this area still in animation then return true
     * return false if the animation is finished at the given time.
     */
    @Override
    public boolean setTick(long time) {
        float delta = time - mTappedTick;   // time elapsed since the last tap

        // Example: tapped at 1000 ms, setTick(1200) gives 0.5 and setTick(1400) gives 0. A time
        // before the tap gives a value above 1.
        mAnimation = 1f - delta / kDuration;

        // Still true at exactly 0; false only once past the 400 ms duration.
        return !(mAnimation < 0);
    }


    @Override
    /**
     * Respond to a tap at screen coordinates (x, y)
     *
     * @param x in OpenGl coordinate
     * @param y in OpenGl coordinate
     * @param listener mostly page view which call back to do further work (like paging animation etc.)
     */
    public boolean onTap(float x, float y, ITapCallback listener) {
        // Subclasses that call super.onTap get the tap time recorded here, which starts the
        // setTick animation.
        mTappedTick = System.currentTimeMillis();
        Logger.debug("onTap() tapped at: %d", mTappedTick);

        return false; // sub classes override this to handle the tap
    }


    @Override
    public String toString() {
        return String.format(Locale.US, "SvArea(%s)", super.toString());
    }

    /**
     * Getter of mAnimation
     *
     * @return value from 1f to 0f, negative value means animation is finished
     */
    @Override
    public float getAnimation() {
        return mAnimation;
    }

    /**
     * Bounds are RectF's public fields. contains(x, y) is met by RectF.contains: left and top
     * edges count as inside, right and bottom do not, and an empty rect matches nothing.
     */
    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getTop() {
        return top;
    }
}
