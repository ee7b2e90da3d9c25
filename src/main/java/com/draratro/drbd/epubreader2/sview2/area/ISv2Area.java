package com.draratro.drbd.epubreader2.sview2.area;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

import app.opengl.Texture;

/**
 * Interface of an area on screen
 *
 * An area means a rectangle on the screen that may response to a single tap notification with callback
 * (by a listener implementation).
 * Abstract example of implementation: a sound area, a link area which includes image etc.
 */

public interface ISv2Area {
    /**
     * Receives the result of a tap on an area; which method fires depends on the concrete area.
     * Callers may pass null, and areas then skip the call.
     */
    interface ITapCallback {
        /**
         * Scenario: tap on an image-link which leads current page to jump to a file inside the epub
         *
         * @param path path of the file to jump to.
         */
        void onInternalLinkTapped(String path);

        /**
         * Scenario: tap on an image-link which leads current page to open an external file (url)
         *
         * @param path path of the file to open.
         */
        void onExternalLinkTapped(String path);

        /**
         * Scenario: tap on a sound area, the sound should be played next
         *
         * @param audioElement audio element of sound area
         */
        void playSound(IAudioElement audioElement);

        /**
         * Scenario: tap on bookmark
         *
         * @param data optional data of the page, which was set as a bookmark
         */
        void tapBookmark(ISv2PageData data);
    }

    /**
     * Get the texture representation of this area
     *
     * @return not all areas should have a texture, but an image-area should have
     */
    @Nullable
    Texture getTexture();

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
    boolean setTick(long time);

    /**
     * Check if a tap on screen coordinates (x, y) find this area (x, y are in opengl pixel coordinate system)
     *
     * @param x horizontal coordinate of the tap
     * @param y vertical coordinate of the tap
     * @return true if the point lies inside this area
     */
    boolean contains(float x, float y);

    /**
     * Respond to a tap at screen coordinates (x, y)
     *
     * @param x horizontal coordinate of the tap
     * @param y vertical coordinate of the tap
     * @param callback mostly page view which call back to do further work (like paging animation etc.)
     */
    boolean onTap(float x, float y, @Nullable ITapCallback callback);

    /**
     * Starts at 1 on a tap and falls toward 0 as setTick advances; a negative value means the
     * animation has finished.
     */
    float getAnimation();

    /**
     * Edges are in the same OpenGL pixel space as the tap coordinates given to contains and onTap.
     */
    float getBottom();

    float getLeft();

    float getRight();

    float getTop();
}
