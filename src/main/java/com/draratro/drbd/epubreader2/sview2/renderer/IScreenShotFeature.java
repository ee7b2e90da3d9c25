package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.Bitmap;

/**
 * Takes a picture of the next frame drawn. process runs at the end of each frame on the GL thread
 * and reads the frame when a screenshot was asked for.
 */
public interface IScreenShotFeature {
    interface IScreenShotCallback {
        void onScreenShot(Bitmap bitmap);
    }

    void takeAScreenShot(IScreenShotCallback callback);

    void process(int vpWidth, int vpHeight);

    void close();
}
