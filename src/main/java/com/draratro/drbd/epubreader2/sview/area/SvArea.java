package com.draratro.drbd.epubreader2.sview.area;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview.ISvDrawingContext;

import java.util.Locale;

import app.opengl.Texture;
import logging.Logger;

/**
 * Base of the sview areas: a rectangle (RectF's fields) with the tap feedback animation, which
 * runs 400 ms from 1 down to 0 after each tap. It has no texture unless a subclass makes one.
 */
public class SvArea extends RectF implements ISvArea {
    private static final float kDuration = 400f;

    private long mTappedTick;
    private float mAnimation = 0f;
    @Nullable
    private Texture mTexture;

    /** Subclasses make the area's texture here (on the GL thread); null for none. */
    @Nullable
    protected Texture createTexture() {
        return null;
    }

    @Nullable
    @Override
    public Texture getTexture() {
        if (mTexture == null) {
            mTexture = createTexture();
        }
        return mTexture;
    }

    @Override
    public boolean setTick(long time) {
        float delta = time - mTappedTick;
        mAnimation = 1f - delta / kDuration;
        return !(mAnimation < 0);
    }

    /** Records the tap time for the feedback animation; subclasses add their action. */
    @Override
    public boolean onTap(float x, float y, @NonNull ISvDrawingContext.ICallback callback) {
        mTappedTick = System.currentTimeMillis();
        Logger.debug("onTap() tapped at: %d", mTappedTick);
        return false;
    }

    @Override
    public float getAnimation() {
        return mAnimation;
    }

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

    @Override
    public String toString() {
        return String.format(Locale.US, "SvArea(%s)", super.toString());
    }
}
