package com.draratro.drbd.epubreader2.sview.area;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview.ISvDrawingContext;

import app.opengl.Texture;

/**
 * A tappable area of a page of the first fixed-layout reader (sview), in the page texture's pixel
 * coordinates: a link, an audio element or a bookmark corner.
 */
public interface ISvArea {
    /**
     * Texture drawn over the area; null for areas that show nothing.
     */
    @Nullable
    Texture getTexture();

    /**
     * Moves the tap feedback animation to the given time (milliseconds).
     *
     * @return true while the animation runs
     */
    boolean setTick(long time);

    boolean contains(float x, float y);

    /**
     * Runs the area's action for a tap at (x, y).
     *
     * @param callback the drawing context's callback, which plays sounds and follows links
     * @return true when the tap was handled
     */
    boolean onTap(float x, float y, @NonNull ISvDrawingContext.ICallback callback);

    /**
     * Starts at 1 on a tap and falls toward 0 as setTick advances; a negative value means the
     * animation has finished.
     */
    float getAnimation();

    float getBottom();

    float getLeft();

    float getRight();

    float getTop();
}
